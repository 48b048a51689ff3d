/*
 * Tests the Play billing side of PurchaseManager against the PlayStoreStandIn service bound by
 * GameTest: binding and unbinding, product queries, the purchase flow through onActivityResult and
 * its checks, and restore. The query test waits with awaitCall, as its answers may come from
 * another thread.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PurchaseManagerTest extends GameTest {

    /**
     * Must match the code PurchaseManager passes when it opens the purchase screen, as the first
     * check after purchaseItem shows, or onActivityResult would not route the answer to it.
     */
    private static final int PURCHASE_REQUEST_CODE = 700000;

    /**
     * Answers as the purchase screen would, through AppActivity.onActivityResult, with response
     * code 0, the given purchase data and a fixed signature value.
     */
    private void purchaseScreenAnswers(int resultCode, String purchaseData) {
        activity.onActivityResult(PURCHASE_REQUEST_CODE, resultCode, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
    }

    @Test
    public void initBindsTheBillingServiceAndDestroyUnbindsIt() {
        // Copied so the comparison uses the connections bound at start; the one bound connection
        // must be exactly the one unbound.
        List<ServiceConnection> bound = new ArrayList<ServiceConnection>(shadowOf(application).getBoundServiceConnections());
        assertEquals(1, bound.size());
        PurchaseManager.destroy();
        assertEquals(bound, shadowOf(application).getUnboundServiceConnections());
    }

    @Test
    public void queryReportsEachHeldProductThenCompletes() throws Exception {
        // Prices are given in micros: 990000 / 1,000,000 = 0.99 and 1990000 gives 1.99, reported
        // beside the display price and the currency.
        playStore.addProduct("gem", "$0.99", "USD", 990000);
        playStore.addProduct("key", "1,99 €", "EUR", 1990000);
        PurchaseManager.queryItemsAvailableForPurchase(new String[] {"gem", "key", "nothing"});
        // Nothing is reported for the unknown SKU, only the two products and then the completion.
        awaitCall("onProductInfoCompleted()");
        assertEquals(Arrays.asList("onReceivedProductInfo(gem, $0.99, 0.99, USD)",
                "onReceivedProductInfo(key, 1,99 €, 1.99, EUR)", "onProductInfoCompleted()"), NativeLayer.calls);
    }

    @Test
    public void aPurchaseOpensTheScreenAndEndsAtTheSignatureCheck() throws Exception {
        playStore.addProduct("gem", "$0.99", "USD", 990000);
        PurchaseManager.purchaseItem("gem");
        assertEquals(PURCHASE_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled screen fails with an empty message and false; the answers below with
        // RESULT_OK fail with a message and true.
        purchaseScreenAnswers(Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("onPurchaseFailed(gem, , false)"), NativeLayer.calls);

        NativeLayer.calls.clear();
        purchaseScreenAnswers(Activity.RESULT_OK,
                playStore.own("gem", activity.getPackageName(), playStore.lastDeveloperPayload));
        assertEquals(1, logged("PurchaseManager", "purchase verification failed."));
        purchaseScreenAnswers(Activity.RESULT_OK, playStore.own("gem", activity.getPackageName(), "another game's"));
        assertEquals(1, logged("PurchaseManager", "Invalid purchase data."));
        assertEquals(Collections.nCopies(2, "onPurchaseFailed(gem, Invalid purchase data., true)"), NativeLayer.calls);
    }

    @Test
    public void anUnknownProductFailsAndAnOwnedOneRestores() throws Exception {
        // An unknown SKU fails with the message and the code 4 in brackets; buying a SKU already
        // owned ends in a finished restore instead of a new purchase.
        PurchaseManager.purchaseItem("nothing");
        playStore.addProduct("key", "$1.99", "USD", 1990000);
        playStore.own("key", activity.getPackageName(), "");
        PurchaseManager.purchaseItem("key");
        assertEquals(Arrays.asList(
                "onPurchaseFailed(nothing, Unable to purchase item. Please try again later. (4), true)",
                "onRestoreCompleted()"), NativeLayer.calls);
    }

    @Test
    public void restoreChecksEachOwnedPurchaseThenCompletes() throws Exception {
        PurchaseManager.restorePurchases();
        // With nothing owned, restore completes at once.
        assertEquals(Collections.singletonList("onRestoreCompleted()"), NativeLayer.calls);

        NativeLayer.calls.clear();
        // Owned purchases with an empty payload each fail the data check and are not delivered,
        // yet restore still completes once.
        playStore.own("gem", activity.getPackageName(), "");
        playStore.own("key", activity.getPackageName(), "");
        PurchaseManager.restorePurchases();
        assertEquals(2, logged("PurchaseManager", "Invalid purchase data."));
        assertEquals(Collections.singletonList("onRestoreCompleted()"), NativeLayer.calls);
    }
}
