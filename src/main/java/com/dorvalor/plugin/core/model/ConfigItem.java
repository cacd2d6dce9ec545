package com.dorvalor.plugin.core.model;

/**
 * One item of a config, bound to one action.
 */
public class ConfigItem {
    private final String action;

    public ConfigItem(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
