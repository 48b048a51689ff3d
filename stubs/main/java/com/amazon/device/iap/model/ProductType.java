// Stand-in for Amazon's in-app purchasing client: the kinds of product.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED
}
