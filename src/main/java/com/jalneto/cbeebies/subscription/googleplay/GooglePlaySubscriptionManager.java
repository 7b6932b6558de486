/*
 * Wraps the Play Billing client in one shared instance that buys, restores and prices a
 * subscription. Each public entry point first calls ensureBillingConnected: if a connection has to
 * be opened, the call returns and is re-run from the setup callback, otherwise it goes on at once.
 * A purchase keeps the activity, the listener and the chosen SkuDetails in fields, so that
 * onPurchasesUpdated, which the client calls later, can match the returned purchase and then clear
 * those fields. A restore searches purchase history and, through SubscriptionResults, either
 * confirms the subscription or clears it.
 */
package com.jalneto.cbeebies.subscription.googleplay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.appevents.AppEventsLogger;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.subscription.SubscriptionResults;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class GooglePlaySubscriptionManager implements PurchasesUpdatedListener {

    private interface QuerySkuDetailsListener {
        void onSkuDetails(SkuDetails details);
    }

    /**
     * Created lazily; getInstance is synchronized, so two threads calling it at once still share
     * one instance.
     */
    private static GooglePlaySubscriptionManager instance;

    public static synchronized GooglePlaySubscriptionManager getInstance() {
        if (instance == null) {
            instance = new GooglePlaySubscriptionManager();
        }
        return instance;
    }

    /**
     * Product ids accepted on restore. Their order is the search priority in
     * findActiveHistoryRecord, and the capacity of 9 equals the nine ids added in the constructor.
     */
    private final List<String> productIds = new ArrayList<>(9);

    /**
     * Becomes true only when setup finishes with code 0, and false again on a service disconnect
     * or a call to disconnect(); while it is false, every entry point starts a new connection.
     */
    private boolean connected;
    /**
     * State of the purchase in progress: startPurchaseFlow writes these three fields,
     * onPurchasesUpdated reads them, and resetState clears them.
     */
    private WeakReference<Activity> activityRef;
    private SkuDetails skuDetails;
    private SubscriptionResults.SubscriptionEventListener eventListener;
    /**
     * Built lazily with this object as the purchase listener; disconnect() drops it, so the next
     * call builds a new client.
     */
    private BillingClient billingClient;

    private GooglePlaySubscriptionManager() {
        productIds.add("cbeebies2_monthly");
        productIds.add("cbeebies_subscription");
        productIds.add("new_product_3_month");
        productIds.add("christmas_subscription");
        productIds.add("expired_cards_3_months_promo");
        productIds.add("cbeebies2_trimestral");
        productIds.add("cbeebies2_trimestral2");
        productIds.add("cbeebies2_semestral");
        productIds.add("cbeebies2_anual");
        connected = false;
    }

    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        connected = false;
    }

    public void purchaseSubscription(
        Activity activity,
        SubscriptionResults.SubscriptionEventListener eventListener
    ) {
        // A weak reference, so a pending setup callback does not keep the activity alive; if the
        // activity is gone by then, the retry is skipped and the listener is not called.
        WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);

        boolean waitingConnection = ensureBillingConnected(
            activity,
            () -> {
                if (activityWeakRef.get() != null) {
                    // On this second pass connected is true, so ensureBillingConnected returns
                    // false and the flow reaches startPurchaseFlow.
                    purchaseSubscription(activityWeakRef.get(), eventListener);
                    activityWeakRef.clear();
                }
            },
            eventListener
        );

        if (waitingConnection) {
            return;
        }

        startPurchaseFlow(activity, eventListener);
        activityWeakRef.clear();
    }

    public void restoreSubscriptions(
        Context context,
        SubscriptionResults.SubscriptionEventListener eventListener
    ) {
        // Same connect-then-retry pattern as purchaseSubscription, but it holds a Context.
        WeakReference<Context> contextWeakRef = new WeakReference<>(context);

        boolean waitingConnection = ensureBillingConnected(
            context,
            () -> {
                if (contextWeakRef.get() != null) {
                    restoreSubscriptions(contextWeakRef.get(), eventListener);
                    contextWeakRef.clear();
                }
            },
            eventListener
        );

        if (waitingConnection) {
            return;
        }

        restorePurchases(context, eventListener);
        contextWeakRef.clear();
    }

    public void fetchPrices(
        Context context,
        SubscriptionResults.SubscriptionPricesListener pricesListener
    ) {
        WeakReference<Context> contextWeakRef = new WeakReference<>(context);

        // No event listener is passed, so a lost service connection is not reported to the price
        // caller.
        boolean waitingConnection = ensureBillingConnected(
            context,
            () -> {
                if (contextWeakRef.get() != null) {
                    fetchPrices(contextWeakRef.get(), pricesListener);
                    contextWeakRef.clear();
                }
            },
            null
        );

        if (waitingConnection) {
            return;
        }

        // Only the monthly product is priced; the listener gets null when the query fails or no
        // matching SKU comes back.
        querySkuDetails(
            "cbeebies2_monthly",
            skuDetails -> pricesListener.onPricesLoaded(
                skuDetails != null ? skuDetails.getPrice() : null
            )
        );
        contextWeakRef.clear();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A result that arrives with no stored or live activity is dropped, and the state is
        // cleared without notifying anyone.
        if (activityRef == null || activityRef.get() == null) {
            resetState();
            return;
        }

        // Code 0 means OK and code 1 means the user cancelled; a cancel sends nothing, and any
        // other code reports failure and logs the debug message.
        if (billingResult.getResponseCode() == 0) {
            // A purchase counts only if its SKU equals the product that was launched and it
            // carries the expected payload.
            if (findMatchingPurchase(purchases) != null) {
                onPurchaseSuccess();
            } else {
                SubscriptionResults.notifyFailed(eventListener, true);
            }
        } else if (billingResult.getResponseCode() != 1) {
            SubscriptionResults.notifyFailed(eventListener, true);
            AnalyticsUtils.trackEvent("Paywall", "Payment declined", billingResult.getDebugMessage());
        }

        // Runs after onPurchaseSuccess, which still needs activityRef and skuDetails.
        activityRef.clear();
        resetState();
    }

    // Returns true when a connection is being started; onConnected runs once it succeeds.
    private boolean ensureBillingConnected(
        Context context,
        Runnable onConnected,
        SubscriptionResults.SubscriptionEventListener eventListener
    ) {
        // The client is built once, with the first context passed in, and then reused; pending
        // purchases are enabled and updates come back to onPurchasesUpdated.
        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.enablePendingPurchases();
            builder.setListener(this);
            billingClient = builder.build();
        }

        if (connected) {
            return false;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // onConnected runs only when setup succeeds; any other setup result runs nothing
                // and leaves connected false.
                if (billingResult.getResponseCode() == 0) {
                    connected = true;
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request opens a new connection; the listener captured with this
                // request, if there is one, gets code 3.
                connected = false;
                if (eventListener != null) {
                    SubscriptionResults.notifyFailed(eventListener, false);
                }
            }
        });

        return true;
    }

    /**
     * Needs a connected billingClient. The listener gets the details whose SKU equals productId,
     * or null when the response is not 0, the list is null or nothing matches.
     */
    private void querySkuDetails(String productId, QuerySkuDetailsListener listener) {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(Collections.singletonList(productId));
        builder.setType("subs");

        billingClient.querySkuDetailsAsync(builder.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getSku().equals(productId)) {
                        listener.onSkuDetails(skuDetails);
                        return;
                    }
                }
            }
            listener.onSkuDetails(null);
        });
    }

    private void startPurchaseFlow(
        Activity activity,
        SubscriptionResults.SubscriptionEventListener eventListener
    ) {
        // Stored before the asynchronous query, because onPurchasesUpdated reads them later.
        activityRef = new WeakReference<>(activity);
        this.eventListener = eventListener;

        // Users holding old promo tokens are sold the promo product instead of the monthly one.
        String productId = SubscriptionPreferencesManager.hasOldPromoTokens(activity)
            ? "expired_cards_3_months_promo"
            : "cbeebies2_monthly";

        querySkuDetails(productId, skuDetails -> {
            if (activityRef.get() != null) {
                if (skuDetails != null) {
                    // Kept so that findMatchingPurchase, onPurchaseSuccess and logPurchaseEvent
                    // can use the launched SKU and its price.
                    this.skuDetails = skuDetails;
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(skuDetails);
                    BillingFlowParams params = builder.build();
                    billingClient.launchBillingFlow(activityRef.get(), params);
                }
            } else {
                resetState();
            }
        });
    }

    private void restorePurchases(
        Context context,
        SubscriptionResults.SubscriptionEventListener eventListener
    ) {
        WeakReference<Context> contextWeakRef = new WeakReference<>(context);

        // The history is searched before the response code is checked. On code 0, a match confirms
        // the subscription and no match clears the paid flag. Code 1 does nothing, and any other
        // code reports failure.
        billingClient.queryPurchaseHistoryAsync("subs", (billingResult, purchaseHistoryRecords) -> {
            // If the context has been collected, nothing is reported to the listener.
            if (contextWeakRef.get() == null) {
                return;
            }

            PurchaseHistoryRecord record = findActiveHistoryRecord(purchaseHistoryRecords);
            if (billingResult.getResponseCode() == 0) {
                Context ctx = contextWeakRef.get();
                if (record != null) {
                    handleConfirmedSubscription(ctx, record, eventListener);
                } else {
                    SubscriptionResults.clearSubscription(ctx, eventListener);
                }
            } else if (billingResult.getResponseCode() != 1) {
                SubscriptionResults.notifyFailed(eventListener, false);
            }

            contextWeakRef.clear();
        });
    }

    /**
     * Called from onPurchasesUpdated before its state is cleared, so activityRef and skuDetails
     * are still set. When old promo tokens exist, the second token is kept for sending and the
     * tokens are cleared, so the next purchase is for the monthly product.
     */
    private void onPurchaseSuccess() {
        SubscriptionResults.markSubscribedAndTrack(
            activityRef.get(),
            skuDetails.getSku(),
            true,
            eventListener
        );

        if (SubscriptionPreferencesManager.hasOldPromoTokens(activityRef.get())) {
            String[] promoTokens = SubscriptionPreferencesManager.getOldPromoTokens(activityRef.get());
            SubscriptionPreferencesManager.setOldPromoUserTokenToSend(activityRef.get(), promoTokens[1]);
            SubscriptionPreferencesManager.clearOldPromoTokens(activityRef.get());
        }

        logPurchaseEvent(activityRef.get());
    }

    /**
     * Records a restored subscription in order: analytics event, paid flag with the "Monthly"
     * label, the saved history record, then a possible server registration.
     */
    private void handleConfirmedSubscription(
        Context context,
        PurchaseHistoryRecord record,
        SubscriptionResults.SubscriptionEventListener eventListener
    ) {
        AnalyticsUtils.trackEvent("Paywall", "Confirmed subscription");
        SubscriptionResults.markSubscribed(context, "Monthly", eventListener);

        if (record != null) {
            SubscriptionPreferencesManager.saveSubscriptionRecord(context, record);
        }

        refreshSubscriptionStatus(context);
    }

    private void refreshSubscriptionStatus(Context context) {
        // Registers with the server only when sign-up is flagged as needed and no sign-up time is
        // stored; a successful call stores the current time, so later restores skip this step.
        boolean needsRefresh = UserPreferencesManager.isSignUpNeeded(context)
            && UserPreferencesManager.isSignUpNeededTimeUnset(context);

        if (!needsRefresh) {
            return;
        }

        WeakReference<Context> contextWeakRef = new WeakReference<>(context);
        RestService.getInstance().registerOldUser(
            context,
            success -> {
                if (success && contextWeakRef.get() != null) {
                    UserPreferencesManager.setSignUpNeededTime(
                        contextWeakRef.get(),
                        System.currentTimeMillis()
                    );
                }
            }
        );
    }

    /**
     * Searches in productIds order, with the ids as the outer loop. For example, a cbeebies2_anual
     * record is returned only if none of the eight ids before it has a record whose payload equals
     * the expected constant.
     */
    private PurchaseHistoryRecord findActiveHistoryRecord(List<PurchaseHistoryRecord> records) {
        if (records == null) {
            return null;
        }

        for (String productId : productIds) {
            for (PurchaseHistoryRecord record : records) {
                boolean matches = record.getSku().equals(productId)
                    && record.getDeveloperPayload() != null
                    && record.getDeveloperPayload().equals("QaREHrltT4cr1CShoLoWCLS8as1JivSlbFpMXv6WC2HBYUmxoitXm2SMULLUUjBK");

                if (matches) {
                    return record;
                }
            }
        }
        return null;
    }

    private Purchase findMatchingPurchase(List<Purchase> purchases) {
        // Returns null when no purchase flow has stored skuDetails, and onPurchasesUpdated then
        // reports failure.
        if (skuDetails == null || purchases == null) {
            return null;
        }

        for (Purchase purchase : purchases) {
            boolean matches = purchase.getDeveloperPayload() != null
                && purchase.getDeveloperPayload().equals("QaREHrltT4cr1CShoLoWCLS8as1JivSlbFpMXv6WC2HBYUmxoitXm2SMULLUUjBK")
                && purchase.getSku().equals(skuDetails.getSku());

            if (matches) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Clears only the purchase state; the client and the connected flag are kept.
     */
    private void resetState() {
        activityRef = null;
        skuDetails = null;
        eventListener = null;
    }

    /**
     * The price string is parsed as a double. Any exception from parsing, the currency lookup or
     * logging is caught and printed, so purchase logging cannot stop the code that called it.
     */
    private void logPurchaseEvent(Activity activity) {
        if (skuDetails != null) {
            try {
                double price = Double.valueOf(skuDetails.getPrice());
                String currencyCode = skuDetails.getPriceCurrencyCode();
                AppEventsLogger.newLogger(activity).logPurchase(
                    BigDecimal.valueOf(price),
                    Currency.getInstance(currencyCode)
                );
                logSubscriptionAnalytics(price);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The label is the price followed by " / Monthly"; for example, a price of 4.99 gives "4.99 /
     * Monthly", which is sent with two event names and then logged as a purchase price.
     */
    private void logSubscriptionAnalytics(double price) {
        String priceStr = String.valueOf(price);
        String label = String.format("%s / %s", priceStr, "Monthly");
        AnalyticsUtils.trackEvent("Paywall", "Trial started", label);
        AnalyticsUtils.trackEvent("Paywall", "Payment declined", label);
        AnalyticsUtils.logPurchasePrice(priceStr);
    }

}
