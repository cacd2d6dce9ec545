/*
 * Robolectric tests of SdkManager driven the way the app drives it: init, saving and caching
 * configs, broadcasts, start, the JSON config, the area code and the whitelist. Work runs on
 * TaskExecutor's single thread and on the main looper, which Robolectric only advances when idled.
 * Tests therefore wait with await, which polls a condition, or settle, which drains queued tasks.
 * State lives in the "dorvalor" preferences and in singletons, so setUp puts the count and the
 * controller's items back each time.
 */
package com.dorvalor.plugin.core.manager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvalor.plugin.config.Config;
import com.dorvalor.plugin.core.PluginController;
import com.dorvalor.plugin.core.util.ConfigCache;
import com.dorvalor.plugin.core.util.JsonConfig;
import com.dorvalor.plugin.core.util.StringUtil;
import com.dorvalor.plugin.core.util.thread.TaskExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's side of the SDK: each job runs from SdkManager.getInstance() as the app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    /**
     * Lists two actions but binds items only to test.PLAY, twice. The two items are distinct
     * objects, so one PLAY broadcast adds 2 to the daily count and IDLE adds nothing.
     */
    private static final String CONFIG =
            "{\"actions\":[\"test.PLAY\",\"test.IDLE\"],\"items\":[{\"action\":\"test.PLAY\"},{\"action\":\"test.PLAY\"}]}";

    private Context context;
    private SharedPreferences prefs;
    private SdkManager sdk;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("dorvalor", Context.MODE_PRIVATE);
        sdk = SdkManager.getInstance();
        // -1 marks the count as unset; the disabled test checks that it stays -1, and the other
        // tests see init replace it.
        sdk.setDailyCount(-1);
        // The singletons live on from one test to the next: no items are left from an earlier test.
        PluginController.getInstance(context).reset();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Waits, idling the main looper, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Five-second deadline; the 20 ms sleep between idles gives the background thread time to
        // run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the background tasks queued so far, and those they queue, finish; then idles the main looper. */
    private static void settle() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        // The outer task runs after everything queued before it, and the inner one is queued
        // behind anything those tasks queued. The latch therefore opens only after both waves have
        // run.
        TaskExecutor.getInstance().run(new Runnable() {
            @Override
            public void run() {
                TaskExecutor.getInstance().run(new Runnable() {
                    @Override
                    public void run() {
                        latch.countDown();
                    }
                });
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    private void initAndAwait(final int count) throws Exception {
        sdk.init(context);
        // Waits until the stored "P_IL_O" reads today's date with this count and the in-memory
        // count agrees, then drains the work still queued.
        await(() -> (today() + "-" + count).equals(prefs.getString("P_IL_O", null)) && sdk.getDailyCount() == count);
        settle();
    }

    private void broadcast(String action) {
        // Local broadcasts are delivered through the main looper, so idling it makes the receivers
        // run before this method returns.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void initStartsOrRestoresTheDailyStateAndLoadsTheCachedConfig() throws Exception {
        // With nothing stored, the day starts at count 1.
        initAndAwait(1);

        ConfigCache.update(CONFIG);
        // Today's stored count of 5 is restored rather than restarted.
        prefs.edit().putString("P_IL_O", today() + "-5").commit();
        sdk.setDailyCount(-1);
        initAndAwait(5);
        // Init loaded the cached CONFIG, so one PLAY adds its two items: 5 + 2 = 7.
        broadcast("test.PLAY");
        assertEquals(7, sdk.getDailyCount());

        // A count stored for another day is dropped, and the new day starts again at 1.
        prefs.edit().putString("P_IL_O", "20000101-9").commit();
        initAndAwait(1);
    }

    @Test
    public void disabledByMetaDataRegistersAndStoresNothing() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putBoolean("dorvalor_disabled", true);
        // Sets the manifest meta-data that SdkUtil.isDisabled reads.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        sdk.init(context);
        // Gives delayed work time to run, so the asserts show that nothing happened rather than
        // nothing yet.
        Thread.sleep(1500);
        settle();
        assertNull(prefs.getString("P_IL_O", null));
        assertEquals(-1, sdk.getDailyCount());
    }

    @Test
    public void savedConfigActionsCountForEachBoundItem() throws Exception {
        initAndAwait(1);
        // Saving applies CONFIG at once, so PLAY takes the count from 1 to 3 and the stored value
        // follows.
        sdk.saveConfig(CONFIG);
        settle();

        broadcast("test.PLAY");
        assertEquals(3, sdk.getDailyCount());
        assertEquals(today() + "-3", prefs.getString("P_IL_O", null));

        // IDLE is listed but bound to no item, and UNLISTED is not listed, so neither changes the
        // count.
        broadcast("test.IDLE");
        broadcast("test.UNLISTED");
        assertEquals(3, sdk.getDailyCount());
    }

    @Test
    public void packageBroadcastLoadsTheCachedConfig() throws Exception {
        initAndAwait(1);
        // Only caching the text applies nothing, so PLAY leaves the count at 1.
        ConfigCache.update(CONFIG);
        broadcast("test.PLAY");
        assertEquals(1, sdk.getDailyCount());

        String packageName = context.getPackageName();
        // The package's own broadcast uses the encoded, doubled package name as its action. It
        // loads the cached config, after which PLAY adds 2: 1 + 2 = 3.
        broadcast(StringUtil.encode(packageName + packageName));
        settle();
        broadcast("test.PLAY");
        assertEquals(3, sdk.getDailyCount());
    }

    @Test
    public void startAppliesTheFirstConfigAndAgainAfterTwoMinutes() throws Exception {
        initAndAwait(1);
        PluginController controller = PluginController.getInstance(context);
        // A null config is ignored, and two configs given in quick succession add 2 in all across
        // the START and LATER actions.
        sdk.start(null);
        sdk.start(new Config("{\"items\":[{\"action\":\"test.START\"}]}"));
        sdk.start(new Config("{\"items\":[{\"action\":\"test.LATER\"}]}"));
        controller.onAction("test.START");
        controller.onAction("test.LATER");
        assertEquals(2, sdk.getDailyCount());

        // Once reset empties the items, advancing the main looper two minutes applies the
        // test.START config again, so START counts once more: 2 + 1 = 3.
        controller.reset();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        controller.onAction("test.START");
        assertEquals(3, sdk.getDailyCount());
    }

    @Test
    public void setJsonConfigKeepsOnlyValidJson() throws Exception {
        sdk.setJsonConfig("{\"level\":3}");
        settle();
        JSONObject data = JsonConfig.data;
        assertEquals(3, data.getInt("level"));

        // Invalid text leaves JsonConfig.data as the very same object the valid text produced.
        sdk.setJsonConfig("not json");
        settle();
        assertSame(data, JsonConfig.data);
    }

    @Test
    public void areaCodeMatchesOnceSet() throws Exception {
        initAndAwait(1);
        // Matching is false until an area code is set; setting matchCode makes it true and reads
        // back.
        assertFalse(sdk.matchesAreaCode());
        sdk.setAreaCode(SdkConstants.AreaCode.matchCode);
        assertTrue(sdk.matchesAreaCode());
        assertEquals(SdkConstants.AreaCode.matchCode, sdk.getAreaCode());
    }

    @Test
    public void whitelistMatchesExactly() {
        // A null whitelist matches nothing, and matching is exact, so a longer name sharing the
        // prefix does not match.
        sdk.setWhitelist(null);
        assertFalse(sdk.isWhitelisted("com.example.app"));
        sdk.setWhitelist(new String[]{"com.example.app"});
        assertTrue(sdk.isWhitelisted("com.example.app"));
        assertFalse(sdk.isWhitelisted("com.example.app2"));
    }
}
