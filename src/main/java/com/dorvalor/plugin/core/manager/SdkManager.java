package com.dorvalor.plugin.core.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dorvalor.plugin.config.Config;
import com.dorvalor.plugin.config.ConfigLoader;
import com.dorvalor.plugin.core.ConfigActionReceiver;
import com.dorvalor.plugin.core.PackageActionReceiver;
import com.dorvalor.plugin.core.PluginController;
import com.dorvalor.plugin.core.callback.ConfigCallback;
import com.dorvalor.plugin.core.model.ConfigItem;
import com.dorvalor.plugin.core.util.ConfigCache;
import com.dorvalor.plugin.core.util.ConfigHandler;
import com.dorvalor.plugin.core.util.JsonConfig;
import com.dorvalor.plugin.core.util.SdkUtil;
import com.dorvalor.plugin.core.util.SpUtil;
import com.dorvalor.plugin.core.util.StringUtil;
import com.dorvalor.plugin.core.util.thread.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Singleton holding the application context, the two local receivers, the daily counter and the
 * package whitelist.
 */
public class SdkManager {
    private static SdkManager instance;
    private Context appContext;

    private void setContext(Context context) {
        this.appContext = context;
    }

    public final Context getContext() {
        return this.appContext;
    }

    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver actionReceiver;

    public final void init(Context context) {
        if (context == null) {
            return;
        }
    
        try {
            // The application context is kept rather than the caller's, so the singleton holds no
            // Activity.
            this.appContext = context.getApplicationContext();

            if (!SdkUtil.isDisabled(context)) {
                try {
                    // A receiver left from an earlier init is unregistered first, so repeated init
                    // calls keep only one registered.
                    if (this.packageReceiver != null) {
                        LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.packageReceiver);
                        this.packageReceiver = null;
                    }
                } catch (Throwable ignored) {
                }

                try {
                    this.packageReceiver = new PackageActionReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    String packageName = this.appContext.getPackageName();
                    // The action is derived from the package name written twice, so only
                    // broadcasts built the same way reach this receiver.
                    intentFilter.addAction(StringUtil.encode(packageName + packageName));
                    LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.packageReceiver, intentFilter);
                } catch (Throwable ignored) {
                }

                // The daily state check runs on the executor after 1000 ms, not on the caller's
                // thread.
                TaskExecutor.getInstance().runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.this.refreshDailyState(context);
                    }
                }, 1000);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Stays -1 until refreshDailyState or loadDailyCount has run.
     */
    private int dailyCount = -1;
    private boolean dateChanged;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private String[] whitelist;

    private void refreshDailyState(Context context) {
        boolean needsReset = false;
        this.dateChanged = false;
        // The stored state has the form "date-count", with the date in yyyyMMdd.
        String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String savedState = SpUtil.getString(this.appContext, "dorvalor", "P_IL_O", "");
        // A missing key reads as empty. Empty state, or state from another day, is reset to today
        // with a count of 1.
        if (savedState != null) {
            if (TextUtils.isEmpty(savedState)) {
                needsReset = true;
            } else {
                String[] split = savedState.split("-");
                if (TextUtils.equals(split[0], dateStr)) {
                    try {
                        // Same day: the saved count is restored. A count that cannot be parsed
                        // falls back to 1.
                        this.dailyCount = Integer.parseInt(split[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        this.dailyCount = 1;
                    }
                } else {
                    // The day-change flag is reported to PluginController below and then cleared.
                    this.dateChanged = true;
                    needsReset = true;
                }
            }
        }
        if (needsReset) {
            SpUtil.putString(this.appContext, "dorvalor", "P_IL_O", dateStr + "-" + 1);
            this.dailyCount = 1;
        }
        PluginController.getInstance(context).onDailyStateChecked(this.dateChanged);
        this.dateChanged = false;
    }

    /**
     * Same state handling as refreshDailyState, but it does not notify PluginController.
     */
    private void loadDailyCount() {
        boolean needsReset = false;
        this.dateChanged = false;
        String savedState = SpUtil.getString(this.appContext, "dorvalor", "P_IL_O", "");
        String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (savedState != null) {
            if (TextUtils.isEmpty(savedState)) {
                needsReset = true;
            } else {
                String[] split = savedState.split("-");
                if (TextUtils.equals(split[0], dateStr)) {
                    try {
                        this.dailyCount = Integer.parseInt(split[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        this.dailyCount = 1;
                    }
                } else {
                    this.dateChanged = true;
                    needsReset = true;
                }
            }
        }
        if (needsReset) {
            SpUtil.putString(this.appContext, "dorvalor", "P_IL_O", dateStr + "-" + 1);
            this.dailyCount = 1;
        }
    }

    private void refreshConfig(final Context context) {
        // The receiver first listens with the cached config's actions; a later fetch may replace
        // it.
        registerActionReceiver(ConfigLoader.getInstance(context).getCachedConfig());
        fetchConfig(context);
    }

    boolean started = false;

    /**
     * Only the first non-null config is handled. A null config leaves start open for a later call.
     */
    public final synchronized void start(final Config config) {
        if (!started) {
            if (config != null) {
                started = true;
                ConfigHandler.getInstance().handle(config);
                // The same config is handled again on the main thread after 2 × 60000 = 120000 ms.
                getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConfigHandler.getInstance().handle(config);
                    }
                }, 2L * 60000);
            }
        }
    }

    public final void fetchConfig(final Context context) {
        TaskExecutor.getInstance().run(new Runnable() {
            @Override
            public void run() {
                ConfigLoader loader = ConfigLoader.getInstance(context);
                // Loads only when the loader reports an update is needed; otherwise the cached
                // config stays in use.
                if (loader.needsUpdate()) {
                    loader.load(new ConfigCallback() {
                        @Override
                        public void onConfigLoaded(Config loadedConfig) {
                            // Order: the receiver's actions are updated, the controller is reset,
                            // and then the new items are applied.
                            SdkManager.this.registerActionReceiver(loadedConfig);
                            PluginController.getInstance(SdkManager.this.appContext).reset();
                            Set<ConfigItem> items = loadedConfig.getItems();
                            PluginController.getInstance(SdkManager.this.appContext).applyConfig(loadedConfig, items);
                        }
                    });
                }
            }
        });
    }

    private void registerActionReceiver(final Config config) {
        // Receivers are swapped on the main thread; runOnMain runs inline when the caller is
        // already on it.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> list = null;
                    if (SdkManager.this.appContext != null) {
                        try {
                            if (SdkManager.this.actionReceiver != null) {
                                LocalBroadcastManager.getInstance(SdkManager.this.appContext).unregisterReceiver(SdkManager.this.actionReceiver);
                                SdkManager.this.actionReceiver = null;
                            }
                        } catch (Throwable ignored) {
                        }
                        SdkManager.this.actionReceiver = new ConfigActionReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        // A null config, or one with no actions, registers the new receiver with
                        // no actions in its filter.
                        if (config != null) {
                            list = config.getActions();
                        }
                        if (list != null) {
                            int size = list.size();
                            for (int index = 0; index < size; index++) {
                                intentFilter.addAction(list.get(index));
                            }
                        }
                        LocalBroadcastManager.getInstance(SdkManager.this.appContext).registerReceiver(SdkManager.this.actionReceiver, intentFilter);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public final void saveConfig(final String json) {
        TaskExecutor.getInstance().run(new Runnable() {
            @Override
            public void run() {
                // The stored value is cleared before the cache update and refresh, so it is blank
                // when refresh runs.
                SpUtil.putString(SdkManager.this.appContext, "dorvalor", "P_CE_PE", "");
                ConfigCache.update(json);
                SdkManager.this.refreshConfig(SdkManager.this.appContext);
            }
        });
    }

    public final void setJsonConfig(final String json) {
        TaskExecutor.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    // Invalid JSON is printed and leaves JsonConfig.data as it was.
                    JsonConfig.data = new JSONObject(json);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                instance = new SdkManager();
            }
        }
        return instance;
    }

    public final int getDailyCount() {
        return this.dailyCount;
    }

    public final void setDailyCount(int dailyCount) {
        this.dailyCount = dailyCount;
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread; from any other thread it is posted to the main handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        TaskExecutor.getInstance().run(runnable);
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    private void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    private static void runInBackgroundDelayed(Runnable runnable, long delayMillis) {
        TaskExecutor.getInstance().runDelayed(runnable, delayMillis);
    }

    public final boolean matchesAreaCode() {
        // A missing key reads as defaultCode, so this is false until a matching code is stored.
        int areaCode = SpUtil.getInt(this.appContext, "dorvalor", "area_code", SdkConstants.AreaCode.defaultCode);
        if (areaCode == SdkConstants.AreaCode.matchCode) {
            return true;
        }
        return false;
    }

    public final int getAreaCode() {
        return SpUtil.getInt(this.appContext, "dorvalor", "area_code", SdkConstants.AreaCode.defaultCode);
    }

    public final void setAreaCode(int areaCode) {
        // Does nothing before init has set the context; apply then writes asynchronously.
        if (this.appContext != null) {
            try {
                SharedPreferences.Editor edit = this.appContext.getSharedPreferences("dorvalor", Context.MODE_PRIVATE).edit();
                edit.putInt("area_code", areaCode);
                edit.apply();
            } catch (Exception ignored) {
            } catch (Error ignored) {
            }
        }
    }

    public final void setWhitelist(String[] whitelist) {
        this.whitelist = whitelist;
    }

    public final boolean isWhitelisted(String packageName) {
        // A null whitelist means no package is whitelisted. Matching is exact, and
        // TextUtils.equals tolerates null entries.
        if (this.whitelist == null) {
            return false;
        }
        for (String entry : this.whitelist) {
            if (TextUtils.equals(entry, packageName)) {
                return true;
            }
        }
        return false;
    }

    private static void noop() {
    }

}
