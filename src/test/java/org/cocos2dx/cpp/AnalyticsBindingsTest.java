/*
 * Drives AnalyticsBindings through its static calls as the native layer would, after GameTest has
 * started AppActivity, and reads the outcome from getValue answers, Robolectric's alarm and
 * notification shadows, and counted log lines. getValue serves both config keys and command names
 * such as sendNotification, cancelNotification and fromNotification. The tests cover config
 * defaults and failed fetches, copying a fetched config to user properties, scheduling and
 * cancelling the hint alarm, the hint reopening the game, and screen and event logging.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsBindingsTest extends GameTest {

    /**
     * Publishes a one-key config and fetches with the flag false, so the getValue calls that
     * follow answer from that config.
     */
    private void publishAndFetch(String key, String value) {
        FirebaseRemoteConfig.publish(Collections.singletonMap(key, value));
        AnalyticsBindings.fetchRemote(false);
    }

    /**
     * The earliest alarm still scheduled, or null when none is left, which is how the tests tell
     * that an alarm was removed or never set.
     */
    private ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void withNoConfigTheDefaultsAnswerAndAFailedFetchIsRetriedOnce() {
        // With no config published the defaults answer, and a key with no default gives the empty
        // string rather than null.
        assertEquals("15", AnalyticsBindings.getValue("experiment_alcatraz_iap_times"));
        assertEquals("Special Offer One Time Offer", AnalyticsBindings.getValue("experiment_alcatraz_iap_title"));
        assertEquals("", AnalyticsBindings.getValue("no_such_key"));
        // By this point the start has already logged two failed fetches; one more
        // fetchRemote(false) adds exactly one failure.
        assertEquals(2, logged("AnalyticsBinding", "Fetch Failed"));
        AnalyticsBindings.fetchRemote(false);
        assertEquals(3, logged("AnalyticsBinding", "Fetch Failed"));
    }

    @Test
    public void aPublishedConfigIsActivatedAndCopiedToUserProperties() {
        Map<String, String> config = new HashMap<String, String>();
        config.put("experiment_alcatraz_iap", "0");
        config.put("experiment_alcatraz_buytext", "Buy");
        config.put("experiment_alcatraz_buyfull", "2");
        FirebaseRemoteConfig.publish(config);
        // The flag is true here, unlike in publishAndFetch; one success is logged and the
        // published values are then served by getValue.
        AnalyticsBindings.fetchRemote(true);
        assertEquals(1, logged("AnalyticsBinding", "Fetch Succeeded"));
        assertEquals("Buy", AnalyticsBindings.getValue("experiment_alcatraz_buytext"));
        // Each key is copied as ex_ plus the part after experiment_alcatraz_, so
        // experiment_alcatraz_buytext=Buy becomes ex_buytext=Buy; ex_hints=1 appears too although
        // this config has no such key.
        assertEquals(1, logged("FirebaseAnalytics", "user property ex_buytext=Buy"));
        assertEquals(1, logged("FirebaseAnalytics", "user property ex_iap=0"));
        assertEquals(1, logged("FirebaseAnalytics", "user property ex_hints=1"));
        assertEquals(1, logged("FirebaseAnalytics", "user property ex_buyfull=2"));
    }

    @Test
    public void sendNotificationSchedulesTheHintAndCancelNotificationRemovesIt() {
        // A value of 30 schedules the alarm 30 minutes ahead, 30 * 60 * 1000 = 1,800,000 ms on the
        // elapsed-realtime clock; Robolectric's clock does not move between scheduling and the
        // check, so the exact sum holds.
        publishAndFetch("experiment_alcatraz_notification", "30");
        assertEquals("sent", AnalyticsBindings.getValue("sendNotification"));
        ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60 * 1000, alarm.triggerAtTime);
        // The alarm's PendingIntent targets NotificationPublisher, which posts the hint when the
        // alarm fires.
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Cancelling removes the alarm, so nothing is left scheduled.
        assertEquals("canceled", AnalyticsBindings.getValue("cancelNotification"));
        assertNull(nextAlarm());

        // With 0 the send still answers sent but schedules no alarm.
        publishAndFetch("experiment_alcatraz_notification", "0");
        assertEquals("sent", AnalyticsBindings.getValue("sendNotification"));
        assertNull(nextAlarm());
    }

    @Test
    public void theAlarmPostsTheHintWhichOpensTheGameFromTheNotification() throws Exception {
        // The plain start done by GameTest carries no extra, so this answers 0.
        assertEquals("0", AnalyticsBindings.getValue("fromNotification"));
        publishAndFetch("experiment_alcatraz_notification", "30");
        AnalyticsBindings.getValue("sendNotification");
        // Fires the alarm by hand, then drains the main looper so the broadcast reaches
        // NotificationPublisher before the check.
        nextAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The hint is looked up by the id that the code under test posts it with; the check fails
        // if that id changes.
        Notification hint = shadowOf(notifications).getNotification(123456);
        assertEquals("Claim a free hint!", hint.extras.getString(Notification.EXTRA_TITLE));
        // Starts a second activity from the notification's content intent, as a tap would;
        // AppActivity.onCreate reads its fromNotification extra, which turns the answer to 1.
        start(shadowOf(hint.contentIntent).getSavedIntent());
        assertEquals("1", AnalyticsBindings.getValue("fromNotification"));
    }

    @Test
    public void screensAndEventsReachTheTrackerAndFirebase() {
        // logEvent2 sends a fixed Test/QaTest event; all three hits carry screen=Menu, the screen
        // logged first, while Firebase gets the screen as an event named Screen_ plus the name and
        // an event's action as a bundle entry.
        AnalyticsBindings.logScreen("Menu");
        AnalyticsBindings.logEvent("Level", "Won");
        AnalyticsBindings.logEvent2();
        assertEquals(1, logged("GoogleAnalytics", "YOUR_GA_PROPERTY_ID screen=Menu hit={type=screenview}"));
        assertEquals(1, logged("GoogleAnalytics", "YOUR_GA_PROPERTY_ID screen=Menu hit={action=Won, category=Level, type=event}"));
        assertEquals(1, logged("GoogleAnalytics", "YOUR_GA_PROPERTY_ID screen=Menu hit={action=QaTest, category=Test, type=event}"));
        assertEquals(1, logged("FirebaseAnalytics", "event Screen_Menu Bundle[{}]"));
        assertEquals(1, logged("FirebaseAnalytics", "event Level Bundle[{action=Won}]"));
    }
}
