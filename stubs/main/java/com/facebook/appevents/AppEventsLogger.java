// Stand-in for Facebook's app-events logger, whose service can't be reached and whose SDK needs
// an app id: it logs each purchase.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Log.i("AppEventsLogger", "purchase " + amount + " " + currency + " " + parameters);
    }
}
