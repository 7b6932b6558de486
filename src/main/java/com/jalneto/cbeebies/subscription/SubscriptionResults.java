/*
 * Collects the steps that end a subscription attempt: it shows result dialogs the user cannot
 * dismiss without a button, writes the paid-license flag through the preferences manager, logs
 * analytics and reports an integer code to an optional listener. The codes used here are 0 from
 * markSubscribed, 1 from clearSubscription, 2 from markSubscribedAndTrack and 3 from notifyFailed.
 * The three nested interfaces are the callback types that the billing and promo-code managers use
 * to report back to their callers.
 */
package com.jalneto.cbeebies.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

public class SubscriptionResults {

    public interface SubscriptionEventListener {
        void onSubscriptionEvent(int key);
    }

    public interface PromoCodeEventListener {
        void onPromoCodeResult(int key, String promoCode, String pin);
    }

    public interface SubscriptionPricesListener {
        void onPricesLoaded(String price);
    }

    /**
     * Back press and outside touches are both disabled, so the dialog closes only through a
     * button. A negativeResId of 0 means no negative button is added, and negativeListener is then
     * ignored.
     */
    private static void showResultDialog(
        Activity activity,
        int titleResId,
        int messageResId,
        int positiveResId,
        DialogInterface.OnClickListener positiveListener,
        int negativeResId,
        DialogInterface.OnClickListener negativeListener
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveResId, positiveListener);
        if (negativeResId != 0) {
            builder.setNegativeButton(negativeResId, negativeListener);
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a single OK button; it passes 0 as the negative resource so no second button appears.
     */
    public static void showPurchaseSuccessDialog(Activity activity, DialogInterface.OnClickListener okListener) {
        showResultDialog(
            activity,
            R.string.purchase_title_successful,
            R.string.purchase_message_successful,
            android.R.string.ok,
            okListener,
            0,
            null
        );
    }

    /**
     * Shows both buttons with the failure texts, and each click goes to its own listener.
     */
    public static void showPurchaseFailedDialog(Activity activity, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showResultDialog(
            activity,
            R.string.purchase_title_failed,
            R.string.purchase_message_failed,
            R.string.purchase_positive_button_failed,
            okListener,
            R.string.purchase_negative_button_failed,
            cancelListener
        );
    }

    /**
     * The license flag is cleared before code 1 is sent, so a listener that reads the flag already
     * sees it revoked.
     */
    public static void clearSubscription(Context context, SubscriptionEventListener eventListener) {
        SubscriptionPreferencesManager.setPayLicense(context, false);

        if (eventListener != null) {
            eventListener.onSubscriptionEvent(1);
        }
    }

    /**
     * The source string is only the label passed to the confirmation analytics event. The flag is
     * set before code 0 is sent.
     */
    public static void markSubscribed(
        Context context,
        String source,
        SubscriptionEventListener eventListener
    ) {
        SubscriptionPreferencesManager.setPayLicense(context, true);
        AnalyticsUtils.logSubscriptionConfirmed(source);

        if (eventListener != null) {
            eventListener.onSubscriptionEvent(0);
        }
    }

    /**
     * Unlike markSubscribed, the purchase analytics event is sent only when trackFacebookEvent is
     * true, and the listener receives code 2.
     */
    public static void markSubscribedAndTrack(
        Context context,
        String planCode,
        boolean trackFacebookEvent,
        SubscriptionEventListener eventListener
    ) {
        SubscriptionPreferencesManager.setPayLicense(context, true);

        if (trackFacebookEvent) {
            AnalyticsUtils.logSubscriptionPurchased(planCode);
        }

        if (eventListener != null) {
            eventListener.onSubscriptionEvent(2);
        }
    }

    /**
     * Sends code 3 when a listener is given and does nothing when eventListener is null.
     */
    public static void notifyFailed(SubscriptionEventListener eventListener, boolean notifyListener) {
        if (eventListener != null) {
            eventListener.onSubscriptionEvent(3);
        }
    }

}
