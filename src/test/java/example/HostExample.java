/*
 * Runnable example rather than an assertion test, playing two hosts in turn. As Unity, it
 * registers a Shop service and sends one hand-built command. As the app, it initialises
 * SdkManager, saves a config binding example.LEVEL_UP, broadcasts that action and prints the
 * results. Fixed waits stand in for the tests' await and settle, so the printed count depends on
 * the background thread finishing in time.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvalor.plugin.core.manager.SdkManager;
import com.qualerix.unitycallbridge.Command.CallbackBean;
import com.qualerix.unitycallbridge.UnityCallBridge;
import com.qualerix.unitycallbridge.annotation.UnityMethod;
import com.qualerix.unitycallbridge.annotation.UnityParam;
import com.qualerix.unitycallbridge.annotation.UnityService;
import com.qualerix.unitycallbridge.base.IUnityService;
import com.qualerix.unitycallbridge.helper.CommandHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the hosts' part: Unity calling the bridge, and an app driving SdkManager.
 * Run: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @UnityService("Shop")
    public static class ShopService implements IUnityService {
        @UnityMethod("buy")
        public String buy(@UnityParam("item") String item, @UnityParam("count") int count, CallbackBean callback) {
            callback.setParam("bought " + count + " x " + item);
            UnityCallBridge.notifyUnityCall(callback);
            return "ok:" + item;
        }
    }

    @Test
    public void run() throws Exception {
        // As Unity
        UnityCallBridge.registerInstance(new ShopService());
        // Each createParam result is escaped with addEscapes so that it fits inside a JSON string.
        // The callback names the GameObject and method that receive "bought 2 x sword".
        String command = "{\"name\":\"Shop.buy\",\"args\":["
                + "\"" + CommandHelper.addEscapes(UnityCallBridge.createParam("item", "sword")) + "\","
                + "\"" + CommandHelper.addEscapes(UnityCallBridge.createParam("count", "2")) + "\"],"
                + "\"callback\":{\"name\":\"ShopPanel\",\"method\":\"OnBought\"}}";
        // onUnityCall returns the method's result, here "ok:sword"; the callback reply travels
        // separately through notifyUnityCall.
        System.out.println("onUnityCall returned: " + UnityCallBridge.onUnityCall(command));

        // As the app
        Context context = RuntimeEnvironment.getApplication();
        SdkManager sdk = SdkManager.getInstance();
        sdk.init(context);
        // Init's work is queued on the background thread and the main looper, and 1.5 s lets it
        // finish before the config is saved.
        waitFor(1500);
        sdk.saveConfig("{\"actions\":[\"example.LEVEL_UP\"],\"items\":[{\"action\":\"example.LEVEL_UP\"}]}");
        waitFor(500);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("example.LEVEL_UP"));
        waitFor(100);
        // When every step has run, init's 1 plus the one bound item gives 2, and "P_IL_O" shows
        // today's date with that count.
        System.out.println("daily count: " + sdk.getDailyCount());
        System.out.println("P_IL_O: " + context.getSharedPreferences("dorvalor", Context.MODE_PRIVATE).getString("P_IL_O", null));
    }

    /** Lets the SDK's background thread work while the main looper runs. */
    private static void waitFor(long millis) throws InterruptedException {
        // Sleeps in 50 ms steps and idles the main looper after each one. The final idle runs
        // anything posted during the last sleep.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
    }
}
