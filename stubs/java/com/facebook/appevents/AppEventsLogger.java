// Stand-in for the Facebook SDK's App Events: nothing is sent. It keeps in memory the application
// id, whether the app is active and the purchases logged, in public static fields a test may read.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static String applicationId;
    public static boolean active;
    /** Each purchase as "amount currencyCode", e.g. "4.99 USD". */
    public static final List<String> loggedPurchases = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        active = true;
    }

    public static void activateApp(Context context, String applicationId) {
        AppEventsLogger.applicationId = applicationId;
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        loggedPurchases.add(purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
