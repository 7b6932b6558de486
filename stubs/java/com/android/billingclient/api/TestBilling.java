// Stand-in for the Google Play Billing Library: not part of the library. The one switch a test
// uses to make the billing stand-in answer paid.
package com.android.billingclient.api;

public final class TestBilling {

    private TestBilling() {
    }

    /**
     * Owns a purchase of the given sku with the given developer payload and purchase token:
     * purchase flows end with it and the purchase history lists it. A null sku owns nothing again
     * (unpaid).
     */
    public static void ownPurchase(String sku, String developerPayload, String purchaseToken) {
        BillingClient.ownedPurchase = sku == null
            ? null
            : new Purchase(sku, developerPayload, purchaseToken);
    }
}
