/*
 * Stores and reads config JSON under one key of the "dorvalor" preferences. update writes through
 * SdkManager's kept context, read uses the caller's, and "" means nothing is cached.
 */
package com.dorvalor.plugin.core.util;

import android.content.Context;

import com.dorvalor.plugin.core.manager.SdkManager;

/**
 * Keeps the config's JSON text in the SDK's preferences.
 */
public class ConfigCache {
    private static final String KEY = "config_cache";

    public static void update(String json) {
        SpUtil.putString(SdkManager.getInstance().getContext(), "dorvalor", KEY, json);
    }

    public static String read(Context context) {
        return SpUtil.getString(context, "dorvalor", KEY, "");
    }
}
