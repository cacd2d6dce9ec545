package com.dorvalor.plugin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvalor.plugin.core.manager.SdkManager;

/**
 * Receives the actions that the config lists and hands them to PluginController.
 */
public class ConfigActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The SDK's own application context is used, the one SdkManager.init kept.
        PluginController.getInstance(SdkManager.getInstance().getContext()).onAction(intent.getAction());
    }
}
