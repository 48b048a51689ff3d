/*
 * Base of the Robolectric tests here. Before each test it clears the recorded native calls, the
 * Amazon catalogue and the published remote config, routes the Play billing bind intent to a fresh
 * PlayStoreStandIn, and starts AppActivity; after each test it tears down every activity it
 * started. Tests read results from counted log lines and from NativeLayer.calls.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.PlayStoreStandIn;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the game as a player would, with the stores' stand-ins connected and empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected final Application application = RuntimeEnvironment.getApplication();
    protected PlayStoreStandIn playStore;
    protected AppActivity activity;
    private final List<ActivityController<AppActivity>> started = new ArrayList<ActivityController<AppActivity>>();

    @Before
    public void startGame() {
        // These lists and catalogues are static, so they are cleared before the start, or calls
        // and products left by an earlier test would be counted again.
        NativeLayer.calls.clear();
        PurchasingService.reset();
        FirebaseRemoteConfig.publish(null);
        playStore = new PlayStoreStandIn(application);
        // Only a bind with this action and package is routed to playStore; the shadow does not
        // send a bind made with another intent to it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), playStore);
        start(new Intent());
    }

    /**
     * Each controller is kept so endGame can destroy it; a test that starts again leaves the
     * earlier activity alive until then, and activity points to the newest.
     */
    protected void start(Intent intent) {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent);
        started.add(controller);
        activity = controller.setup().get();
    }

    @After
    public void endGame() {
        for (ActivityController<AppActivity> controller : started) {
            // Destroy runs AppActivity.onDestroy, which destroys both purchase managers.
            controller.pause().stop().destroy();
        }
    }

    /** How often tag logged exactly message. */
    protected static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    /** Waits for the native layer to be called with call, from the bridges' own threads too. */
    protected static void awaitCall(String call) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, since some bridges call the
        // native layer from their own threads; the failure message lists the calls seen so far.
        for (int i = 0; i < 500 && !NativeLayer.calls.contains(call); i++) {
            Thread.sleep(10);
        }
        assertTrue(NativeLayer.calls + " lacks " + call, NativeLayer.calls.contains(call));
    }
}
