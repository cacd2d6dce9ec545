package com.dorvalor.plugin.core;

import android.content.Context;
import android.text.TextUtils;

import com.dorvalor.plugin.config.Config;
import com.dorvalor.plugin.core.manager.SdkManager;
import com.dorvalor.plugin.core.model.ConfigItem;
import com.dorvalor.plugin.core.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the applied config items and counts the actions bound to them.
 */
public class PluginController {
    private static PluginController instance;
    private Context context;
    private Set<ConfigItem> items = Collections.emptySet();

    private PluginController() {
    }

    public static synchronized PluginController getInstance(Context context) {
        if (instance == null) instance = new PluginController();
        // The application context of the latest caller is kept.
        if (context != null) instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized void applyConfig(Config config, Set<ConfigItem> items) {
        this.items = new HashSet<>(items);
    }

    public synchronized void reset() {
        this.items = Collections.emptySet();
    }

    /**
     * Each start brings the cached config up once the daily state is known.
     */
    public void onDailyStateChecked(boolean dateChanged) {
        SdkManager.getInstance().fetchConfig(context);
    }

    /**
     * Each kept item bound to the action adds one to the daily count, stored as "yyyyMMdd-N".
     */
    public synchronized void onAction(String action) {
        SdkManager manager = SdkManager.getInstance();
        for (ConfigItem item : items) {
            if (TextUtils.equals(item.getAction(), action)) {
                manager.setDailyCount(manager.getDailyCount() + 1);
                String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
                SpUtil.putString(context, "dorvalor", "P_IL_O", dateStr + "-" + manager.getDailyCount());
            }
        }
    }
}
