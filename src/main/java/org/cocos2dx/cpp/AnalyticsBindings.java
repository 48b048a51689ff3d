/*
 * Bridges the game to analytics and remote configuration. After init stores the activity,
 * initialize creates the Google Analytics tracker and the Firebase Analytics handle, registers
 * in-code defaults for each experiment key, and starts a remote-config fetch. A successful fetch
 * activates the new values and copies each experiment value into a Firebase user property.
 * getValue serves those values to callers and also acts as a command channel: two reserved keys
 * schedule or cancel a local reminder notification through AlarmManager. logScreen and logEvent
 * send each hit to both analytics back ends and rely on the fields initialize sets.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.freshgames.escapealcatraz.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsBindings {
    /**
     * Context for every SDK call, alarm and intent here; while it is null, initialize does
     * nothing.
     */
    static Activity s_activity = null;
    /**
     * Reported by getValue("fromNotification") as "1" when true and "0" otherwise.
     */
    static boolean fromNotification = false;
    public static AppEventsLogger logger = null;
    static Tracker mTracker;
    /**
     * Tracking ID handed to newTracker in initialize.
     */
    static String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
    private static String TAG = "AnalyticsBinding";
    static FirebaseAnalytics mFirebaseAnalytics;
    static FirebaseRemoteConfig mFirebaseRemoteConfig;


    public static void init(Activity activity) {
        s_activity = activity;
    }

    /**
     * Must follow init; with no activity it returns without creating the tracker, the Firebase
     * handles or the defaults, and the later logging and getValue calls depend on those fields.
     */
    public static void initialize() {
        if (s_activity != null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(s_activity);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(s_activity);
            mTracker = analytics.newTracker(PROPERTY_ID);

            // Defaults are what getString returns until a fetch is activated, and for any key the
            // server doesn't override. All values are strings, so numeric ones such as the
            // notification delay in minutes are parsed by callers.
            Map<String,Object> hm = new HashMap<String,Object>();
            hm.put("experiment_alcatraz_newprice", "0");
            hm.put("experiment_alcatraz_buybutton", "1");
            hm.put("experiment_alcatraz_buyfull", "1");
            hm.put("experiment_alcatraz_buttoncolor", "4");
            hm.put("experiment_alcatraz_fullmenu", "0");
            hm.put("experiment_alcatraz_glow", "1");
            hm.put("experiment_alcatraz_translatenew", "0");
            hm.put("experiment_alcatraz_iap", "1");
            hm.put("experiment_alcatraz_iap_times", "15");
            hm.put("experiment_alcatraz_iap_time", "100000");
            hm.put("experiment_alcatraz_iap_title", "Special Offer One Time Offer");
            hm.put("experiment_alcatraz_iap_subtitle", "Limited Time Offer! Buy Now!");
            hm.put("experiment_alcatraz_iap_cd", "50");
            hm.put("experiment_alcatraz_notification", "0");
            hm.put("experiment_alcatraz_hints", "1");
            hm.put("experiment_alcatraz_locklevel", "0");
            hm.put("experiment_alcatraz_iaplevel", "0");
            hm.put("experiment_alcatraz_buytext", "Unlock");
            hm.put("experiment_alcatraz_paywall_buybutton", "0");
            hm.put("experiment_alcatraz_paywall_buttoncolor", "0");
            hm.put("experiment_alcatraz_paywall_price", "0");
            hm.put("experiment_alcatraz_paywall_nounlock", "0");
            hm.put("experiment_alcatraz_paywall_reverse", "0");
            hm.put("experiment_alcatraz_iap_reverse", "0");
            hm.put("experiment_alcatraz_notification_recur", "0");

            // Built with no options, so the library's default fetch settings apply.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);
            mFirebaseRemoteConfig.setDefaults(hm);

            // Passing true allows one retry if this first fetch fails.
            fetchRemote(true);
        }
    }

    /**
     * Fetches with a 10-second cache expiration and handles the result on a listener bound to the
     * activity. With repeat true, a failure triggers one more call with repeat false, so a single
     * call makes at most two attempts.
     */
    public static void fetchRemote(final Boolean repeat)
    {
        mFirebaseRemoteConfig.fetch(10)
                .addOnCompleteListener(s_activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            Log.d(TAG, "Fetch Succeeded");
                            // The copies below read through getValue, so they see the new values
                            // only because activation happens first.
                            mFirebaseRemoteConfig.activateFetched();
                            // Each experiment key is mirrored under a shorter ex_ property name; a
                            // key left out of this list is still served by getValue but is not set
                            // as a user property.
                            mFirebaseAnalytics.setUserProperty("ex_newprice",getValue("experiment_alcatraz_newprice"));
                            mFirebaseAnalytics.setUserProperty("ex_buybutton",getValue("experiment_alcatraz_buybutton"));
                            mFirebaseAnalytics.setUserProperty("ex_buyfull",getValue("experiment_alcatraz_buyfull"));
                            mFirebaseAnalytics.setUserProperty("ex_buttoncolor",getValue("experiment_alcatraz_buttoncolor"));
                            mFirebaseAnalytics.setUserProperty("ex_fullmenu",getValue("experiment_alcatraz_fullmenu"));
                            mFirebaseAnalytics.setUserProperty("ex_glow",getValue("experiment_alcatraz_glow"));
                            mFirebaseAnalytics.setUserProperty("ex_translate",getValue("experiment_alcatraz_translatenew"));
                            mFirebaseAnalytics.setUserProperty("ex_iap",getValue("experiment_alcatraz_iap"));
                            mFirebaseAnalytics.setUserProperty("ex_iap_times",getValue("experiment_alcatraz_iap_times"));
                            mFirebaseAnalytics.setUserProperty("ex_iap_time",getValue("experiment_alcatraz_iap_time"));
                            mFirebaseAnalytics.setUserProperty("ex_iap_title",getValue("experiment_alcatraz_iap_title"));
                            mFirebaseAnalytics.setUserProperty("ex_iap_subtitle",getValue("experiment_alcatraz_iap_subtitle"));
                            mFirebaseAnalytics.setUserProperty("ex_iap_cd",getValue("experiment_alcatraz_iap_cd"));
                            mFirebaseAnalytics.setUserProperty("ex_notification",getValue("experiment_alcatraz_notification"));
                            mFirebaseAnalytics.setUserProperty("ex_hints",getValue("experiment_alcatraz_hints"));
                            mFirebaseAnalytics.setUserProperty("ex_locklevel",getValue("experiment_alcatraz_locklevel"));
                            mFirebaseAnalytics.setUserProperty("ex_iaplevel",getValue("experiment_alcatraz_iaplevel"));
                            mFirebaseAnalytics.setUserProperty("ex_buytext",getValue("experiment_alcatraz_buytext"));
                            mFirebaseAnalytics.setUserProperty("ex_paywall_buybutton",getValue("experiment_alcatraz_paywall_buybutton"));
                            mFirebaseAnalytics.setUserProperty("ex_paywall_buttoncolor",getValue("experiment_alcatraz_paywall_buttoncolor"));
                            mFirebaseAnalytics.setUserProperty("ex_paywall_price",getValue("experiment_alcatraz_paywall_price"));
                            mFirebaseAnalytics.setUserProperty("ex_paywall_nounlock",getValue("experiment_alcatraz_paywall_nounlock"));
                            mFirebaseAnalytics.setUserProperty("ex_paywall_reverse",getValue("experiment_alcatraz_paywall_reverse"));
                            mFirebaseAnalytics.setUserProperty("ex_iap_reverse",getValue("experiment_alcatraz_iap_reverse"));
                            mFirebaseAnalytics.setUserProperty("ex_notification_recur",getValue("experiment_alcatraz_notification_recur"));
                        } else {

                            Log.d(TAG, "Fetch Failed");
                            // Logs the numeric last-fetch status to help diagnose the failure.
                            Log.d(TAG, String.valueOf(mFirebaseRemoteConfig.getInfo().getLastFetchStatus()));
                            if (repeat) {
                                fetchRemote(false);
                            }
                        }
                    }
                });
    }

    /**
     * Three reserved keys are handled in code before falling back to remote config:
     * "fromNotification" returns the flag, and "sendNotification" and "cancelNotification" act on
     * the reminder alarm and return a fixed status word. Any other key returns the activated or
     * default string.
     */
    public static String getValue(String key)
    {
        String value;
        if(key.equals("fromNotification"))
        {
            if(fromNotification)
            {
                value = "1";
            }
            else
            {
                value = "0";
            }
        }
        else if(key.equals("sendNotification"))
        {
            // A value of "0" disables the reminder; otherwise the value is in minutes, so "5"
            // gives 5 * 60 * 1000 = 300000 ms before the alarm fires. Integer.parseInt throws
            // NumberFormatException for a non-numeric value.
            if(!getValue("experiment_alcatraz_notification").equals("0"))
            {
                scheduleNotification(getNotification("Claim a free hint for your quest to Escape Alcatraz!"), Integer.parseInt(getValue("experiment_alcatraz_notification")) * 60 * 1000, false);
            }
            // Returned whether or not an alarm was scheduled.
            value = "sent";
        }
        else if (key.equals("cancelNotification"))
        {
            // A non-numeric value still throws here, because the delay is parsed before
            // scheduleNotification checks the cancel flag.
            scheduleNotification(getNotification("Claim a free hint for your quest to Escape Alcatraz!"), Integer.parseInt(getValue("experiment_alcatraz_notification")) * 60 * 1000, true);
            value = "canceled";
        }
        else
        {
            // Returns the activated remote value, or else the default registered in initialize.
            value = mFirebaseRemoteConfig.getString(key);
        }


        Log.d(TAG,"Remote value " + key + " is " + value);
        return value;
    }

    /**
     * Sends a Google Analytics screen view and a parameterless Firebase event whose name is
     * "Screen_" plus the screen name, so "Menu" becomes "Screen_Menu".
     */
    public static void logScreen(String screenName)
    {
        Log.d(TAG,"Log screen: "+screenName);
        //Google Analytics
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //Firebase Analytics
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("Screen_"+screenName,params);
    }

    /**
     * The category becomes the Firebase event name and the action becomes its "action" parameter,
     * matching the Google Analytics category/action pair.
     */
    public static void logEvent(String category,String action)
    {
        Log.d(TAG,"Log event: "+category+", "+action);
        //Google Analytics
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        //Firebase Analytics
        Bundle params = new Bundle();
        params.putString("action",action);
        mFirebaseAnalytics.logEvent(category,params);
    }

    /**
     * Sends a fixed Test/QaTest event to Google Analytics only.
     */
    public static void logEvent2()
    {
        //Google Analytics
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Test").setAction("QaTest").build());
    }



    /**
     * Builds a broadcast to NotificationPublisher carrying the notification and a fixed ID. It
     * then cancels any pending alarm for it and, unless cancel is set, arms a new one delay ms
     * from now.
     */
    private static void scheduleNotification(Notification notification, int delay, boolean cancel) {

        Intent notificationIntent = new Intent(s_activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 123456);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // Request code 0 and the same target class make each call match the same PendingIntent, so
        // cancel removes the previous reminder; FLAG_UPDATE_CURRENT replaces its extras with this
        // notification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(s_activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed realtime counts from boot, including sleep, and matches the WAKEUP alarm type
        // below, which wakes the device when the alarm is due.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager)s_activity.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps at most one reminder pending across repeated sendNotification
        // calls.
        alarmManager.cancel(pendingIntent);
        if(cancel == false) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
    }

    /**
     * Returns null below Jelly Bean. On newer versions it builds a non-ongoing notification with
     * default sound, lights and vibration.
     */
    private static Notification getNotification(String content) {
        Notification notif = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(s_activity);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
            builder.setContentTitle("Claim a free hint!");
            builder.setContentText(content);
            builder.setOngoing(false);
            builder.setSmallIcon(R.drawable.icon);
            // Tapping the notification opens AppActivity with a fromNotification extra set to
            // true.
            Intent i = new Intent(s_activity, AppActivity.class);
            i.putExtra("fromNotification",true);
            PendingIntent ii = PendingIntent.getActivity(s_activity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(ii);
            Log.d(TAG,"NEW notification");
            notif = builder.build();
        }
        return notif;
    }
}
