// Stand-in for Amazon's in-app purchasing client, whose service is the Amazon Appstore (a billing
// service, not rebuilt here). It answers the registered listener at once, and it answers unpaid:
// its catalogue and the SKUs the player may buy stay empty unless a test's own call adds to them.
package com.amazon.device.iap;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchasingService {

    public static final boolean IS_SANDBOX_MODE = true;
    static final int PAGE_SIZE = 2;

    private static PurchasingListener listener;
    private static final Map<String, Product> catalogue = new HashMap<String, Product>();
    private static final Set<String> granted = new HashSet<String>();
    private static final List<Receipt> receipts = new ArrayList<Receipt>();
    private static int nextPage = 0;

    /** A test's call: empties the catalogue, the grants and the receipts. */
    public static void reset() {
        catalogue.clear();
        granted.clear();
        receipts.clear();
    }

    /** A test's call: puts a product in the catalogue. */
    public static void addProduct(String sku, String title, ProductType type, String price,
            String description) {
        catalogue.put(sku, new Product(sku, type, price, title, description));
    }

    /** A test's call: the player pays for this SKU when buying it. */
    public static void grant(String sku) {
        granted.add(sku);
    }

    /** A test's call: the receipts of this SKU are cancelled. */
    public static void cancel(String sku) {
        for (int i = 0; i < receipts.size(); i++) {
            Receipt receipt = receipts.get(i);
            if (receipt.getSku().equals(sku)) {
                receipts.set(i, new Receipt(receipt.getReceiptId(), sku, receipt.getProductType(), true));
            }
        }
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL));
    }

    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<String, Product>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                products.put(sku, catalogue.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        listener.onProductDataResponse(new ProductDataResponse(
                ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
    }

    public static void purchase(String sku) {
        Product product = catalogue.get(sku);
        if (product == null || !granted.contains(sku)) {
            listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
            return;
        }
        if (product.getProductType() == ProductType.ENTITLED) {
            for (Receipt receipt : receipts) {
                if (receipt.getSku().equals(sku) && !receipt.isCanceled()) {
                    listener.onPurchaseResponse(new PurchaseResponse(
                            PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null));
                    return;
                }
            }
        }
        Receipt receipt = new Receipt("receipt-" + (receipts.size() + 1), sku, product.getProductType(), false);
        receipts.add(receipt);
        listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt));
    }

    /** Answers one page of receipts; reset starts again from the first page. */
    public static void getPurchaseUpdates(boolean reset) {
        if (reset) {
            nextPage = 0;
        }
        int from = Math.min(nextPage * PAGE_SIZE, receipts.size());
        int to = Math.min(from + PAGE_SIZE, receipts.size());
        nextPage++;
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                new ArrayList<Receipt>(receipts.subList(from, to)), to < receipts.size()));
    }

    public static void notifyFulfillment(String sku, FulfillmentResult result) {
        Log.i("PurchasingService", "notifyFulfillment " + sku + " " + result);
    }
}
