// Stand-in for Amazon's in-app purchasing client: how a purchase was fulfilled.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
