// Stand-in for the Google Play Billing Library: an owned purchase.
package com.android.billingclient.api;

/**
 * Unlike the library's Purchase, built from plain fields, not JSON and signature.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String purchaseToken;

    Purchase(String sku, String developerPayload, String purchaseToken) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
