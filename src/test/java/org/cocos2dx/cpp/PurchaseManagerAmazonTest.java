/*
 * Tests PurchaseManagerAmazon against PurchasingService, which answers the registered listener
 * within each call, so NativeLayer.calls and the logs can be checked right after a call without
 * waiting.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class PurchaseManagerAmazonTest extends GameTest {

    /**
     * Each SKU is sold at $0.99; that price reaches the native layer unchanged, while the amount
     * comes through as 0.0 and the currency empty.
     */
    private static void sell(ProductType type, String... skus) {
        for (String sku : skus) {
            PurchasingService.addProduct(sku, "The " + sku, type, "$0.99", "A " + sku + " for the game");
        }
    }

    @Test
    public void queryReportsEachHeldProductThenCompletes() {
        sell(ProductType.CONSUMABLE, "gem", "key");
        PurchaseManagerAmazon.queryItemsAvailableForPurchase(new String[] {"gem", "key", "nothing"});
        // The two infos are compared as a set, since the catalogue is a HashMap with no set order;
        // the unknown nothing gives no info, and the completion comes last.
        assertEquals(3, NativeLayer.calls.size());
        assertEquals(new HashSet<String>(Arrays.asList("onReceivedProductInfo(gem, $0.99, 0.0, )",
                "onReceivedProductInfo(key, $0.99, 0.0, )")), new HashSet<String>(NativeLayer.calls.subList(0, 2)));
        assertEquals("onProductInfoCompleted()", NativeLayer.calls.get(2));
    }

    @Test
    public void anUnpaidPurchaseFailsAndAPaidConsumableIsFulfilledAndDelivered() {
        sell(ProductType.CONSUMABLE, "gem");
        // The first buy fails because nothing was granted; after grant the second succeeds and the
        // consumable is reported FULFILLED.
        PurchaseManagerAmazon.purchaseItem("gem");
        PurchasingService.grant("gem");
        PurchaseManagerAmazon.purchaseItem("gem");
        assertEquals(Arrays.asList("onPurchaseFailed(gem, Purchase did not complete successfully., true)",
                "onProductReceived(gem, true)"), NativeLayer.calls);
        assertEquals(1, logged("PurchasingService", "notifyFulfillment gem FULFILLED"));
    }

    @Test
    public void anEntitlementBoughtBeforeIsRestored() {
        sell(ProductType.ENTITLED, "level");
        PurchasingService.grant("level");
        // The second buy meets the first receipt and gets ALREADY_PURCHASED, which the manager
        // turns into a delivery of level and a finished restore.
        PurchaseManagerAmazon.purchaseItem("level");
        NativeLayer.calls.clear();
        PurchaseManagerAmazon.purchaseItem("level");
        assertEquals(Arrays.asList("onProductReceived(level, false)", "onRestoreCompleted()"), NativeLayer.calls);
    }

    @Test
    public void restoreDeliversEveryReceiptNotCancelledOverAllPages() {
        sell(ProductType.ENTITLED, "a", "b", "c");
        for (String sku : new String[] {"a", "b", "c"}) {
            PurchasingService.grant(sku);
            PurchaseManagerAmazon.purchaseItem(sku);
        }
        // Three receipts span two pages at PAGE_SIZE 2 (a and b, then c), so restore has to follow
        // hasMore to the second page; b is cancelled and is not delivered.
        PurchasingService.cancel("b");
        NativeLayer.calls.clear();
        PurchaseManagerAmazon.restorePurchases();
        assertEquals(Arrays.asList("onProductReceived(a, false)", "onProductReceived(c, false)",
                "onRestoreCompleted()"), NativeLayer.calls);
    }
}
