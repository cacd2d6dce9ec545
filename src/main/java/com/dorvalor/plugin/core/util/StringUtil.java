package com.dorvalor.plugin.core.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text helpers.
 */
public class StringUtil {
    /**
     * A fixed, deterministic encoding of the text: Base64 of its UTF-8 bytes, without line breaks.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
