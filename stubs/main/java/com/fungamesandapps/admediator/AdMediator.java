// Stand-in for the ad mediation library, an ad service that is not rebuilt here: it shows no ad,
// logs what it was asked to show and for which package, and keeps the time of the last ad.
package com.fungamesandapps.admediator;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

public class AdMediator {

    private static final String TAG = "AdMediator";
    private String packageName;
    private Activity activity;
    private long lastAdTime;

    public void initAdNetworks(String packageName, Activity activity, boolean flag) throws IOException {
        this.packageName = packageName;
        this.activity = activity;
        lastAdTime = SystemClock.elapsedRealtime();
        Log.i(TAG, "initAdNetworks " + packageName + " " + activity);
    }

    public void showInterstitial(boolean exitOnClose) {
        Log.i(TAG, "showInterstitial " + packageName + " exitOnClose=" + exitOnClose);
        // The ad never shows, so it closes at once.
        if (exitOnClose) {
            activity.finish();
        }
    }

    public void showInterstitialMoreApps() {
        Log.i(TAG, "showInterstitialMoreApps " + packageName);
    }

    public void showVideo() {
        Log.i(TAG, "showVideo " + packageName);
    }

    public void setLastAdTime() {
        lastAdTime = SystemClock.elapsedRealtime();
    }

    public int getElapsedSeconds() {
        return (int) ((SystemClock.elapsedRealtime() - lastAdTime) / 1000);
    }
}
