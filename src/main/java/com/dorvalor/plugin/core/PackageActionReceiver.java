package com.dorvalor.plugin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvalor.plugin.core.manager.SdkManager;

/**
 * Receives the package's own broadcast and brings the config up to date.
 */
public class PackageActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The SDK's own application context is used, the one SdkManager.init kept.
        SdkManager.getInstance().fetchConfig(SdkManager.getInstance().getContext());
    }
}
