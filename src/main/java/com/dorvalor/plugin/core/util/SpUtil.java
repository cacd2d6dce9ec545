/*
 * Static wrappers around SharedPreferences, each opening the named file in private mode. A read
 * returns the default when the key is absent. putString uses apply, so later reads in this process
 * see the value at once while the disk write happens later.
 */
package com.dorvalor.plugin.core.util;

import android.content.Context;

/**
 * Reads and writes one SharedPreferences file of the app, in private mode.
 */
public class SpUtil {
    public static String getString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
