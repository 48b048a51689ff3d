/*
 * Forwards game calls to an ad mediation library and a rating dialog, posting each one to the UI
 * thread of the activity stored by init. initialize creates the mediator inside its posted
 * runnable, so it must run before the show and setLastAdTime calls, whose runnables dereference
 * the mediator. Every method does nothing while no activity is set. getElapsedSeconds reads the
 * mediator directly on the caller's thread and returns 0 until the mediator exists.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.StrictMode;

import com.appholdings.ratedlg.CustomRating;
import com.fungamesandapps.admediator.AdMediator;

import java.io.IOException;

public class AppChairBinding {

    static AdMediator admediator = null;
    static Activity s_activity = null;
    static CustomRating rateclass = null;

    public static void init(Activity activity) {
        s_activity = activity;
    }

    public static void initialize() {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // permitAll lifts the StrictMode checks on the UI thread, so ad network setup
                    // can do disk or network work there.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    admediator = new AdMediator();
                    try {
                        // An IOException is printed and swallowed, so initialize never reports a
                        // failure to its caller.
                        admediator.initAdNetworks("com.freshgames.escapealcatraz", s_activity, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void showInterstitial(final boolean fExitOnClose) {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    admediator.showInterstitial(fExitOnClose);
                }
            });
        }
    }

    public static void showInterstitialMoreApps() {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    admediator.showInterstitialMoreApps();
                }
            });
        }
    }

    public static void showVideo() {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    admediator.showVideo();
                }
            });
        }
    }

    public static void ShowRateDialog() {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new dialog object is created on each call, replacing the previous
                    // reference.
                    rateclass = new CustomRating();
                    rateclass.show("com.freshgames.escapealcatraz",s_activity);

                }
            });
        }
    }

    public static int getElapsedSeconds() {
        // Runs on the calling thread, so it can see null before initialize's runnable has
        // executed; in that case it returns 0.
        return admediator == null ? 0 : admediator.getElapsedSeconds();
    }

    public static void setLastAdTime() {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    admediator.setLastAdTime();
                }
            });
        }
    }
}
