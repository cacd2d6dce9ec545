package com.dorvalor.plugin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the SDK's settings from the app's manifest.
 */
public class SdkUtil {
    /**
     * True when the manifest sets the meta-data "dorvalor_disabled" to true.
     */
    public static boolean isDisabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("dorvalor_disabled", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
