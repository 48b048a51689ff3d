// Stand-in for Google Play's billing service (a billing service, not rebuilt here). It answers
// unpaid: its catalogue and owned purchases stay empty unless a test's own call adds to them, and
// as it holds no Google key, no signature it gives verifies.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreStandIn extends IInAppBillingService.Stub {

    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    /** The developer payload of the last buy intent, which the purchase data carries back. */
    public String lastDeveloperPayload;

    public PlayStoreStandIn(Context context) {
        this.context = context;
    }

    /** A test's call: puts a product in the catalogue. */
    public void addProduct(String sku, String price, String currency, long priceMicros) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("price", price)
                .put("price_currency_code", currency).put("price_amount_micros", priceMicros).toString());
    }

    /** A test's call: the player owns this product; returns its purchase data. */
    public String own(String sku, String packageName, String developerPayload) throws JSONException {
        String token = token(sku);
        owned.put(token, new JSONObject().put("productId", sku).put("packageName", packageName)
                .put("purchaseState", 0).put("developerPayload", developerPayload)
                .put("purchaseToken", token).toString());
        return owned.get(token);
    }

    private static String token(String sku) {
        return "token-" + sku;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        lastDeveloperPayload = developerPayload;
        if (owned.containsKey(token(sku))) {
            return response(7);
        }
        if (!catalogue.containsKey(sku)) {
            return response(4);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
                new ArrayList<String>(Collections.nCopies(owned.size(), "unsigned")));
        return bundle;
    }
}
