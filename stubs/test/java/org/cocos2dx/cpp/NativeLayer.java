// Stand-in for the game's native library, which is not part of this project: a Robolectric shadow
// of PurchaseManager's five native methods that keeps each call, in order, for the tests to read.
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PurchaseManager.class)
public class NativeLayer {

    /** Each call as "name(arguments)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void onProductReceived(String sku, boolean justPurchased) {
        calls.add("onProductReceived(" + sku + ", " + justPurchased + ")");
    }

    @Implementation
    protected static void onPurchaseFailed(String sku, String message, boolean showmsg) {
        calls.add("onPurchaseFailed(" + sku + ", " + message + ", " + showmsg + ")");
    }

    @Implementation
    protected static void onReceivedProductInfo(String id, String displayedPrice, double priceNumber,
            String currencyCode) {
        calls.add("onReceivedProductInfo(" + id + ", " + displayedPrice + ", " + priceNumber + ", "
                + currencyCode + ")");
    }

    @Implementation
    protected static void onProductInfoCompleted() {
        calls.add("onProductInfoCompleted()");
    }

    @Implementation
    protected static void onRestoreCompleted() {
        calls.add("onRestoreCompleted()");
    }
}
