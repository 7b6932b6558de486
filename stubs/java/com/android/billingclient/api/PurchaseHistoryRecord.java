// Stand-in for the Google Play Billing Library: a purchase from the purchase history.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String sku;
    private final String developerPayload;
    private final String purchaseToken;

    PurchaseHistoryRecord(String sku, String developerPayload, String purchaseToken) {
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
