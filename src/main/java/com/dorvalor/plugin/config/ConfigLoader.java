package com.dorvalor.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.dorvalor.plugin.core.callback.ConfigCallback;
import com.dorvalor.plugin.core.util.ConfigCache;
import com.dorvalor.plugin.core.util.SpUtil;

import org.json.JSONException;

/**
 * Loads the config that ConfigCache keeps.
 */
public class ConfigLoader {
    private static ConfigLoader instance;
    private Context context;
    /**
     * The config loaded last; null until this loader has loaded one.
     */
    private Config loadedConfig;

    private ConfigLoader() {
    }

    public static synchronized ConfigLoader getInstance(Context context) {
        if (instance == null) instance = new ConfigLoader();
        // The application context of the latest caller is kept.
        if (context != null) instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The cached config, or null when there is none or its text is not valid JSON.
     */
    public Config getCachedConfig() {
        String json = ConfigCache.read(context);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Config(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * True while nothing has been loaded since the process started, or while "P_CE_PE" is blank.
     */
    public boolean needsUpdate() {
        return loadedConfig == null || TextUtils.isEmpty(SpUtil.getString(context, "dorvalor", "P_CE_PE", ""));
    }

    public void load(ConfigCallback callback) {
        Config config = getCachedConfig();
        if (config == null) return;
        loadedConfig = config;
        SpUtil.putString(context, "dorvalor", "P_CE_PE", String.valueOf(System.currentTimeMillis()));
        callback.onConfigLoaded(config);
    }
}
