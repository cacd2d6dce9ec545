package com.dorvalor.plugin.core.util;

import org.json.JSONObject;

/**
 * The JSON config that SdkManager.setJsonConfig sets.
 */
public class JsonConfig {
    public static JSONObject data;
}
