/*
 * Drives AppChairBinding's static calls as the native layer would and checks what reached
 * AdMediator through its counted log lines, plus the StrictMode policy, the activity's finishing
 * state, the rate dialog and the elapsed-time count.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;

import com.fungamesandapps.admediator.AdMediator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class AppChairBindingTest extends GameTest {

    @Test
    public void theStartLiftsStrictModeAndSetsUpTheMediator() {
        // A policy that kills on any violation is set first, so the LAX policy read after this
        // second start can only come from the start itself.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyDeath().build());
        start(new Intent());
        assertEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
        assertEquals(1, logged("AdMediator", "initAdNetworks " + activity.getPackageName() + " " + activity));
    }

    @Test
    public void adsReachTheMediatorOnTheUiThread() throws InterruptedException {
        // The calls come from a thread of their own, like the native layer's; nothing reaches the
        // mediator until the main looper runs, which shows each call is handed to the UI thread.
        Thread nativeLayer = new Thread(new Runnable() {
            @Override
            public void run() {
                AppChairBinding.showInterstitial(false);
                AppChairBinding.showInterstitialMoreApps();
                AppChairBinding.showVideo();
            }
        });
        nativeLayer.start();
        nativeLayer.join();
        String game = activity.getPackageName();
        assertEquals(0, logged("AdMediator", "showVideo " + game));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("AdMediator", "showInterstitial " + game + " exitOnClose=false"));
        assertEquals(1, logged("AdMediator", "showInterstitialMoreApps " + game));
        assertEquals(1, logged("AdMediator", "showVideo " + game));
        // With exitOnClose false the activity keeps running; with true, called here on the main
        // thread, it is finishing at once without idling the looper.
        assertFalse(activity.isFinishing());

        AppChairBinding.showInterstitial(true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRateButtonOpensTheGamesStorePage() {
        AppChairBinding.ShowRateDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void elapsedSecondsCountFromTheLastAd() {
        // With no mediator the elapsed time is 0; the mediator is put back so the rest of the test
        // has one.
        AdMediator mediator = AppChairBinding.admediator;
        AppChairBinding.admediator = null;
        assertEquals(0, AppChairBinding.getElapsedSeconds());
        AppChairBinding.admediator = mediator;
        // Ten seconds pass before setLastAdTime and 42 after it, so an answer of 42 shows the
        // count starts at the last ad, not at the start, which would give 52.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppChairBinding.setLastAdTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        assertEquals(42, AppChairBinding.getElapsedSeconds());
    }
}
