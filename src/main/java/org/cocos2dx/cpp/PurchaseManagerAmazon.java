/*
 * Provides the same static entry points as PurchaseManager for the Amazon Appstore, using the
 * Amazon IAP PurchasingService and reporting through PurchaseManager's native callbacks. init
 * registers a listener and sets mInitialized, which gates query, purchase and restore. Each of
 * these only sends a request, and the answers arrive later in MyPurchasingListener. Purchases and
 * restored receipts both go through receiveProduct, which marks the receipt fulfilled before
 * reporting it, while g_lastPurchasedSku lets a failed purchase response name its SKU.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PurchaseManagerAmazon {

    private static final String TAG = "PurchaseManager";
    /**
     * Set once init has registered the listener; until then the request methods do nothing.
     */
    private static boolean mInitialized = false;
    private static String g_lastPurchasedSku = "";

    public static void init(Activity activity) {
        Log.d(TAG, "init");
        MyPurchasingListener purchasingListener = new MyPurchasingListener();
        // The listener must be registered before any PurchasingService request, since every
        // response is delivered to it.
        PurchasingService.registerListener(activity.getApplicationContext(), purchasingListener);

        Log.d(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
        mInitialized = true;
    }

    public static void resume() {
        // Requests user data; the response is only logged by onUserDataResponse.
        PurchasingService.getUserData();
    }

    public static void destroy() {

    }

    public static void queryItemsAvailableForPurchase(String[] itemIds) {
        Log.d(TAG, "queryItemsAvailableForPurchase() " + itemIds.length);
        if (mInitialized) {
            Set<String> productSkus = new HashSet<String>();
            // A set is used, so duplicate IDs in the array are sent only once.
            Collections.addAll(productSkus, itemIds);
            PurchasingService.getProductData(productSkus);
        }
    }

    public static void purchaseItem(String sku) {
        Log.d(TAG, "purchaseItem() " + sku);
        if (mInitialized) {
            // Remembered so onPurchaseResponse can name the SKU when the response is a failure.
            g_lastPurchasedSku = sku;
            PurchasingService.purchase(sku);
        }
    }

    public static void restorePurchases() {
        Log.d(TAG, "restorePurchases()");
        if (mInitialized) {
            // true asks for the full purchase history from the start rather than only the changes
            // since the last request.
            PurchasingService.getPurchaseUpdates(true);
        }
    }

    private static void receiveProduct(String sku, ProductType productType, String purchaseToken,
                                       boolean shouldShowErrorMessage) {
        Log.d(TAG, "receiveProduct()" + sku + "," + productType + "," +
                shouldShowErrorMessage);
        // Each delivered receipt is marked fulfilled before the native callback runs.
        PurchasingService.notifyFulfillment(sku, FulfillmentResult.FULFILLED);

        // Consumables always report justPurchased true, even during a restore; other types pass
        // the flag through, so for example a restored entitlement reports false.
        PurchaseManager.onProductReceived(sku,
                productType == ProductType.CONSUMABLE ? true : shouldShowErrorMessage);
    }

    private static class MyPurchasingListener implements PurchasingListener {

        public void onUserDataResponse(UserDataResponse response) {
            Log.d(TAG, "onUserDataResponse");
            // Both branches are empty, so the user data result changes no other state.
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                    break;
            }
        }

        /**
         * Reports each available product's info to the native side, then signals completion.
         */
        public void onProductDataResponse(final ProductDataResponse response) {
            if (response != null) {
                Log.d(TAG, "onProductDataResponse " + response.getRequestStatus());
                switch (response.getRequestStatus()) {
                    case SUCCESSFUL:

                        for (String sku : response.getUnavailableSkus()) {
                            Log.v(TAG, "Unavailable SKU:" + sku);
                        }

                        final Map<String,Product> products = response.getProductData();
                        Log.v(TAG, "product count: " + products.size());
                        for (String key : products.keySet()) {
                            Product product = products.get(key);

                            Log.v(TAG, String.format(
                                    "Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                                    product.getTitle(),
                                    product.getProductType(),
                                    product.getSku(),
                                    product.getPrice(),
                                    product.getDescription()));

                            // Only a formatted price is read here, so the numeric price is passed
                            // as 0 and the currency code as empty.
                            PurchaseManager.onReceivedProductInfo(product.getSku(), product.getPrice(),
                                    0, "");
                        }
                        break;

                    case FAILED:
                    default:
                        Log.v(TAG, "ProductDataRequestStatus: " + "FAILED");
                        break;
                }

                // Signalled after both success and failure, but not for a null response.
                PurchaseManager.onProductInfoCompleted();
            }
        }

        public void onPurchaseResponse(final PurchaseResponse response) {
            Log.d(TAG, "onPurchaseResponse " +
                    (response != null ? response.getRequestStatus() : null));
            if (response != null) {
                switch (response.getRequestStatus()) {
                    case SUCCESSFUL:
                        final Receipt receipt = response.getReceipt();
                        final String sku=receipt.getSku();
                        final ProductType productType= receipt.getProductType();
                        final String purchaseToken = receipt.getReceiptId();
                        receiveProduct(sku, productType, purchaseToken, true);
                        break;

                    case ALREADY_PURCHASED:
                        // the item is already owned, so restore purchases to deliver it
                        restorePurchases();
                        break;
                    default:
                        PurchaseManager.onPurchaseFailed(
                                g_lastPurchasedSku,
                                "Purchase did not complete successfully.",
                                true);
                        break;
                }
                // Cleared after every non-null response, so a later failure with no pending
                // purchase reports an empty SKU.
                g_lastPurchasedSku = "";
            }
        }

        /**
         * Delivers every returned receipt, requests further pages while there are more,
         * and signals restore completion once done or on failure.
         */
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
            Log.d(TAG, "onPurchaseUpdatesResponse");
            // Revoked receipts are only logged here and are skipped below, so they are never
            // delivered.
            for (Receipt receipt : response.getReceipts()) {
                if (receipt.isCanceled())
                    Log.v(TAG, "Revoked Sku:" + receipt.getSku());
            }
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    for (Receipt receipt : response.getReceipts()) {
                        if (receipt.isCanceled()) {
                            continue;
                        }
                        final String sku=receipt.getSku();
                        final ProductType productType= receipt.getProductType();
                        final String purchaseToken = receipt.getReceiptId();
                        receiveProduct(sku, productType, purchaseToken, false);
                    }
                    // With more pages, the next request continues from this point and completion
                    // waits for its response. Without more pages, control falls through into the
                    // FAILED case, which signals completion.
                    if (response.hasMore()) {
                        PurchasingService.getPurchaseUpdates(false);
                        break;
                    }
                case FAILED:
                default:
                    PurchaseManager.onRestoreCompleted();
                    break;
            }

        }
    }
}
