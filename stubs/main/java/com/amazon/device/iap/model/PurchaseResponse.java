// Stand-in for Amazon's in-app purchasing client: the answer to purchase.
package com.amazon.device.iap.model;

public class PurchaseResponse {

    /**
     * Amazon's also has INVALID_SKU and NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED, ALREADY_PURCHASED }

    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
