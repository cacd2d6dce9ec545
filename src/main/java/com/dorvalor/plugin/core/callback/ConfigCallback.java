package com.dorvalor.plugin.core.callback;

import com.dorvalor.plugin.config.Config;

/**
 * Told when ConfigLoader has loaded a config.
 */
public interface ConfigCallback {
    void onConfigLoaded(Config config);
}
