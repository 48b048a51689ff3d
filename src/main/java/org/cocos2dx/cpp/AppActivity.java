package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * The launcher activity: sets the bridges going for the native game layer, and hands them the
 * activity's life-cycle and results.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AnalyticsBindings puts this extra on the intent of the hint notification.
        AnalyticsBindings.fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        AnalyticsBindings.logger = AppEventsLogger.newLogger(this);
        AnalyticsBindings.init(this);
        AnalyticsBindings.initialize();
        AppChairBinding.init(this);
        AppChairBinding.initialize();
        PurchaseManager.init(this);
        PurchaseManagerAmazon.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PurchaseManagerAmazon.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PurchaseManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PurchaseManager.destroy();
        PurchaseManagerAmazon.destroy();
        super.onDestroy();
    }
}
