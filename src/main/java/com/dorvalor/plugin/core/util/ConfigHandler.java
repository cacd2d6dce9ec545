/*
 * Lazily created singleton that hands a config's item set to PluginController. PluginController
 * copies the set, which replaces the items whose actions are counted.
 */
package com.dorvalor.plugin.core.util;

import com.dorvalor.plugin.config.Config;
import com.dorvalor.plugin.core.PluginController;
import com.dorvalor.plugin.core.manager.SdkManager;

/**
 * Applies a config's items.
 */
public class ConfigHandler {
    private static ConfigHandler instance;

    private ConfigHandler() {
    }

    public static synchronized ConfigHandler getInstance() {
        if (instance == null) instance = new ConfigHandler();
        return instance;
    }

    public void handle(Config config) {
        PluginController.getInstance(SdkManager.getInstance().getContext()).applyConfig(config, config.getItems());
    }
}
