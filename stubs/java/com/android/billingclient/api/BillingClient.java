// Stand-in for the Google Play Billing Library (com.android.billingclient): no billing service is
// rebuilt. The client connects at once, lists the requested subscription products with a price,
// owns no purchase and declines every purchase flow, unless a test owns one through TestBilling.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The purchase a test made owned (TestBilling.ownPurchase), or null: unpaid. */
    static Purchase ownedPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, while the real library uses it to bind to the Play
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(-1, "Service disconnected"), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        if ("subs".equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                // Every requested subscription gets the same fixed price in this stub, whatever
                // its SKU, while the real client asks Google Play for each product's details.
                details.add(new SkuDetails(sku, "4.99", "USD"));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(0, ""), details));
    }

    /** Ends in onPurchasesUpdated: OK with the owned purchase, or ERROR with none (unpaid). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = ownedPurchase;
        BillingResult result = purchase != null
            ? new BillingResult(0, "")
            : new BillingResult(6, "Payment declined for " + params.getSkuDetails().getSku());
        List<Purchase> purchases = purchase != null ? Collections.singletonList(purchase) : null;
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        }
        return result;
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        Purchase purchase = ownedPurchase;
        if (connected && purchase != null && "subs".equals(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase.getSku(), purchase.getDeveloperPayload(), purchase.getPurchaseToken()));
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(connected ? 0 : -1, ""), records));
    }
}
