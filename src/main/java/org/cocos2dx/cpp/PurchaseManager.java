/*
 * Drives Google Play in-app billing (version 3 service) for the native game side. init binds the
 * billing service, and every public call does nothing until onServiceConnected stores the binder.
 * Product queries and consumption run on new threads. A purchase starts a buy intent whose result
 * comes back through onActivityResult, and a restore walks pages of owned purchases. Both paths
 * end in receiveProduct, which checks payload, package, state and signature, then consumes SKUs
 * marked consumable before reporting them. Results go out through the static native callbacks, and
 * products holds the last queried details for purchase analytics.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONObject;

public class PurchaseManager {

    /**
     * Sent with each buy request and required to match the developerPayload of any received
     * purchase in receiveProduct; purchases made under a different value fail that check.
     */
    private static final String DEVELOPER_PAYLOAD = "&^*g[q&*()*(&%^&_++aNHUuoaq[";

    private static final int IN_APP_BILLING_VERSION = 3;
    private static final String PURCHASE_TYPE_INAPP = "inapp";
    /**
     * Request code passed to startIntentSenderForResult; onActivityResult ignores any result whose
     * code differs.
     */
    private static final int PURCHASE_REQUEST_CODE = 700000;
    /**
     * SKUs that are consumed right after a verified purchase instead of being reported directly;
     * setProductConsumeable keeps this list free of duplicates.
     */
    private static ArrayList<String> mConsumableSkus = new ArrayList<String>();
    private static final String TAG = "PurchaseManager";

    /**
     * Set only by init and cleared only by destroy; a non-null value is what makes init skip
     * binding again.
     */
    private static Activity mActivity = null;
    /**
     * Assigned asynchronously when the bind completes and cleared on disconnect; every billing
     * call checks it and silently does nothing while it is null.
     */
    private static IInAppBillingService mService = null;
    private static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            Log.d(TAG, "service connected");
        }
    };
    /**
     * SKU of the most recent purchaseItem call, used to name the item in failure callbacks when
     * the purchase data cannot supply one.
     */
    private static String g_lastPurchasedSku = "";
    /**
     * Raw JSON detail strings from the last successful query, replaced wholesale by the query
     * thread and read by receiveProduct for analytics.
     */
    private static ArrayList<String> products = new ArrayList<String>();

    public static void init(Activity activity) {
        Log.d(TAG, "init");
        // Binding happens only on the first call; later calls with another activity are ignored
        // until destroy clears mActivity.
        if (mActivity == null) {
            mActivity = activity;
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Restricting the intent to the Play Store package makes it explicit, which
            // bindService requires on newer Android releases.
            serviceIntent.setPackage("com.android.vending");
            mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    public static void destroy() {
        // Unbinds only once the service has connected; if it never did, mActivity stays set and a
        // later init will not bind again.
        if (mService != null && mActivity != null) {
            mActivity.unbindService(mServiceConn);
            mActivity = null;
        }
    }

    public static void setProductConsumeable(String sku, boolean consumeable) {
        // Idempotent: adding an already marked SKU or removing an unmarked one changes nothing.
        int ind = mConsumableSkus.indexOf(sku);
        if (consumeable && ind < 0) {
            Log.d(TAG, "marking as consumable: " + sku);
            mConsumableSkus.add(sku);
        } else if (!consumeable && ind >= 0) {
            Log.d(TAG, "marking as not consumable: " + sku);
            mConsumableSkus.remove(ind);
        }
    }

    public enum BillingResponse {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        ITEM_ALREADY_OWNED,
        ITEM_NOT_OWNED;

        /**
         * Maps a billing response code to the constant at that ordinal, so the declaration order
         * must stay aligned with the code numbers: 0 is RESULT_OK and 7 is ITEM_ALREADY_OWNED. Any
         * value outside 0 to 8, such as -1 or 12, becomes RESULT_ERROR.
         */
        public static BillingResponse valueOf(int value) {
            BillingResponse[] values = BillingResponse.values();
            return value >= 0 && value < values.length ? values[value] : RESULT_ERROR;
        }
    }

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * Uses the same ordinal mapping for purchaseState: 0 is PURCHASED, 1 CANCELED and 2
         * REFUNDED. Any other value, for example 5, is treated as CANCELED and so never counts as
         * a purchase.
         */
        public static PurchaseState valueOf(int value) {
            PurchaseState[] values = PurchaseState.values();
            return value >= 0 && value < values.length ? values[value] : CANCELED;
        }
    }

    public static void queryItemsAvailableForPurchase(String[] itemIds) {
        if (mService != null && mActivity != null) {
            // Copies the array into a list because the request bundle needs an ArrayList of IDs.
            final ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(itemIds));
            // getSkuDetails is a blocking remote call, so it runs on a new thread, and the native
            // callbacks fire from that thread rather than from the caller's.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle querySkus = new Bundle();
                        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                        Log.d(TAG, "getSkuDetails: " + skuList.toString());
                        Bundle skuDetails = mService.getSkuDetails(IN_APP_BILLING_VERSION,
                                mActivity.getPackageName(), PURCHASE_TYPE_INAPP, querySkus);
                        BillingResponse response = BillingResponse.valueOf(skuDetails.getInt("RESPONSE_CODE"));
                        switch (response) {
                            case RESULT_OK: {
                                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                                // Keeps the same detail strings so receiveProduct can later find
                                // the price of a purchased SKU.
                                products = skuDetails.getStringArrayList("DETAILS_LIST");

                                Log.d(TAG, "items available for purchase:" + responseList.toString());
                                for (String thisResponse : responseList) {
                                    JSONObject object = new JSONObject(thisResponse);
                                    String sku = object.getString("productId");
                                    String priceFormatted = object.getString("price");
                                    String currencyCode = object.getString("price_currency_code");
                                    // Prices arrive in millionths of the currency unit: 990000
                                    // micros gives 0.99.
                                    double priceNumber = object.getDouble("price_amount_micros") / 1000000.0;
                                    onReceivedProductInfo(sku, priceFormatted, priceNumber, currencyCode);
                                }

                                break;
                            }
                            default:
                                Log.d(TAG, "could not query items available for purchase " + response);
                                break;
                        }
                        // Completion is signalled after both success and a failed response code,
                        // but not when the call or JSON parsing throws, because the catch skips
                        // this line.
                        onProductInfoCompleted();
                    } catch (Exception e) {
                        Log.e(TAG, "couldn't query products", e);
                    }
                }
            });
            thread.start();
        }
    }

    public static void purchaseItem(String sku) {
        Log.d(TAG, "purchaseItem() " + sku);
        if (mService != null && mActivity != null) {
            try {
                // Recorded before the request so that later failure paths, including
                // onActivityResult, can name the SKU.
                g_lastPurchasedSku = sku;
                // Runs on the calling thread; the payload sent here must come back unchanged for
                // receiveProduct to accept the purchase.
                Bundle buyIntentBundle = mService.getBuyIntent(IN_APP_BILLING_VERSION,
                        mActivity.getPackageName(), sku, PURCHASE_TYPE_INAPP, DEVELOPER_PAYLOAD);
                BillingResponse response =
                        BillingResponse.valueOf(buyIntentBundle.getInt("RESPONSE_CODE"));
                Log.d(TAG, "purchaseItem response " + response);
                switch (response) {
                    case RESULT_OK:
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // Opens the Play purchase screen; the outcome returns to the activity with
                        // PURCHASE_REQUEST_CODE and must be forwarded to onActivityResult.
                        mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                        break;
                    case RESULT_USER_CANCELED:
                        onPurchaseFailed(sku, "", false);
                        break;
                    case ITEM_ALREADY_OWNED:
                        // An already owned item is delivered by re-reading owned purchases, which
                        // reports it with justPurchased false unless it is consumable.
                        restorePurchases();
                        break;
                    default:
                        onPurchaseFailed(sku, "Unable to purchase item. Please try again later." +
                                " ("+response.ordinal()+")", true);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "couldn't purchase product", e);
                onPurchaseFailed(sku, "Error purchasing item. Please try again later.", true);
            }
        }
    }

    private static void receiveProduct(String purchaseData, String purchaseSignature,
                                       boolean shouldShowErrorMessage) {
        Log.d(TAG, "receiving product");
        String restoringSku = g_lastPurchasedSku;
        try {
            JSONObject jo = new JSONObject(purchaseData);
            String sku = jo.getString("productId");
            String pkgName = jo.getString("packageName");
            PurchaseState purchaseState = PurchaseState.valueOf(jo.getInt("purchaseState"));
            String devPayload = jo.getString("developerPayload");
            String purchaseToken = jo.getString("purchaseToken");

            // verify purchase came from our app and for the user
            if (DEVELOPER_PAYLOAD.equals(devPayload) &&
                    (mActivity == null || mActivity.getPackageName().equals(pkgName))) {
                // Only PURCHASED continues; cancelled or refunded entries fail quietly during a
                // restore, because shouldShowErrorMessage is false there.
                if (purchaseState != PurchaseState.PURCHASED) {
                    Log.e(TAG, "Purchase was cancelled or refunded.");
                    if (shouldShowErrorMessage) {
                        onPurchaseFailed(sku, "", false);
                    }
                } else if (!Security.verifyPurchase(GOOGLE_PUBLIC_KEY, purchaseData, purchaseSignature)) {
                    // The signature is checked against GOOGLE_PUBLIC_KEY only after the state test
                    // passes.
                    Log.e(TAG, "purchase verification failed.");
                    if (shouldShowErrorMessage) {
                        onPurchaseFailed(sku, "Invalid purchase data.", true);
                    }
                } else {
                    // Analytics are logged only for fresh purchases from onActivityResult, not
                    // restores, by finding the SKU's price in products; if no query has filled
                    // products, nothing is logged.
                    if (shouldShowErrorMessage) {
                        Log.d(TAG, products.toString());
                        Log.d(TAG, purchaseData);
                        for (String thisResponse : products) {
                            JSONObject object = new JSONObject(thisResponse);
                            String thisSku = object.getString("productId");
                            String thisPrice = object.getString("price");
                            String thisCurrency = object.getString("price_currency_code");
                            double priceNumber = object.getDouble("price_amount_micros") / 1000000.0;
                            if (thisSku.equals(sku)) {
                                Log.d(TAG, thisSku);
                                Log.d(TAG, thisPrice);
                                Log.d(TAG, thisCurrency);
                                Log.d(TAG, String.valueOf(priceNumber));
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_content_type", "iap");
                                parameters.putString("fb_content_id", thisSku);
                                if (priceNumber % 1 != 0)
                                    AnalyticsBindings.logger.logPurchase(BigDecimal.valueOf(priceNumber), Currency.getInstance(thisCurrency), parameters);
                            }
                        }
                    }
                    // Consumable SKUs are consumed first and reported from the consume thread.
                    // Other SKUs are reported now, with justPurchased equal to whether this is a
                    // fresh purchase.
                    if (mConsumableSkus.contains(sku)) {
                        consumeReceivedProduct(sku, purchaseToken);
                    } else {
                        onProductReceived(sku, shouldShowErrorMessage);
                    }
                }
            } else {
                Log.e(TAG, "Invalid purchase data.");
                if (shouldShowErrorMessage) {
                    onPurchaseFailed(sku, "Invalid purchase data.", true);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse purchase data.", e);
            if (shouldShowErrorMessage) {
                // Uses the last requested SKU because parsing may have failed before sku was read.
                onPurchaseFailed(g_lastPurchasedSku, "Failed to parse purchase data.", true);
            }
        }
    }

    /**
     * Consumes the purchase so it can be bought again, then reports it with justPurchased true,
     * even when reached from a restore; a failed consume reports a visible failure instead.
     */
    private static void consumeReceivedProduct(final String sku, final String purchaseToken) {
        Log.d(TAG, "consuming received product: " + sku);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int responseNum = mService.consumePurchase(IN_APP_BILLING_VERSION,
                            mActivity.getPackageName(), purchaseToken);
                    BillingResponse response = BillingResponse.valueOf(responseNum);
                    if (response != BillingResponse.RESULT_OK) {
                        Log.w(TAG, "Failed to consume product received: " + sku +
                                "(" + response + ")");
                        onPurchaseFailed(sku,
                                "Purchase did not complete.  Please try again.", true);
                    } else {
                        onProductReceived(sku, true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to consume product received: " + sku, e);
                    onPurchaseFailed(sku, "Purchase did not complete.  Please try again.", true);
                }
            }
        });
        thread.start();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PURCHASE_REQUEST_CODE) {
            // A missing RESPONSE_CODE defaults to 0, which is RESULT_OK, leaving the activity
            // result code to decide.
            BillingResponse response = BillingResponse.valueOf(data.getIntExtra("RESPONSE_CODE", 0));
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Three outcomes: when both codes are OK the product is delivered; any other
            // non-cancel result shows an error; a cancel from either side fails silently with an
            // empty message.
            if (resultCode == Activity.RESULT_OK && response == BillingResponse.RESULT_OK) {
                receiveProduct(purchaseData, dataSignature, true);
            } else if (resultCode != Activity.RESULT_CANCELED &&
                    response != BillingResponse.RESULT_USER_CANCELED) {
                onPurchaseFailed(g_lastPurchasedSku,
                        "Purchase did not complete successfully.", true);
            } else {
                onPurchaseFailed(g_lastPurchasedSku, "", false);
            }
        }
    }

    public static void restorePurchases() {
        Log.d(TAG, "restorePurchases()");
        restorePurchases(null);
    }

    /**
     * Fetches one page of owned purchases and recurses with each continuation token.
     * onRestoreCompleted therefore fires once, from the last page or after a bad response or
     * exception. With no service connected it never fires.
     */
    private static void restorePurchases(String continuationToken) {
        if (mService != null && mActivity != null) {
            try {
                Bundle ownedItems = mService.getPurchases(IN_APP_BILLING_VERSION,
                        mActivity.getPackageName(), PURCHASE_TYPE_INAPP,
                        continuationToken);

                BillingResponse response =
                        BillingResponse.valueOf(ownedItems.getInt("RESPONSE_CODE"));
                if (response == BillingResponse.RESULT_OK) {
                    ArrayList<String> signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // The two lists are paired by index, and each entry goes through
                    // receiveProduct with error messages suppressed.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String dataSignature = signatureList.get(i);
                        receiveProduct(purchaseData, dataSignature, false);
                    }
                    String nextContinuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    if (nextContinuationToken != null) {
                        restorePurchases(nextContinuationToken);
                        // Returning skips this level's completion callback, so only the deepest
                        // call signals it.
                        return;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "couldn't restore purchases", e);
            }
            onRestoreCompleted();
        }
    }

    // native-implemented methods
    public static native void onProductReceived(String sku, boolean justPurchased);
    /**
     * Some of these callbacks are invoked from the query and consume threads as well as from the
     * caller's thread.
     */
    public static native void onPurchaseFailed(String sku, String message, boolean showmsg);
    public static native void onReceivedProductInfo(
            String id,
            String displayedPrice,
            double priceNumber,
            String currencyCode);
    public static native void onProductInfoCompleted();
    public static native void onRestoreCompleted();

    // Base64-encoded public key used to verify purchase signatures
    private static final String GOOGLE_PUBLIC_KEY =
    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxNov7HVjgCbWkS8Qxp3cP2Fm5QG7Daz8BWv1K5hk51JKEOlN1v2K9jGnr3kheM11curIzxuAobnnkIURwEIbTF+FetM/kNWUJLYMwvrthHWz2CaGhBfIEgNs/Yvku1gY+89Y/1Qp0U887cYaMi919JD3BE/QKxCD1US+UYfON28jRLNavMgdeEF9KCMEJRUcsfGYqlrWdBSMGzf8deV3JPh6EYe9FKl2V/cm9YoBt50yFImC9kDCs//y/FUUyHSRyL+gC+kyXwAwPRhKX5lR7z4rU8P3OQ/wcKp1G73aMxGNyCQMYAtjAHemD4eiDRBI2V24Of70xBu8XtezX4fVHQIDAQAB";
}
