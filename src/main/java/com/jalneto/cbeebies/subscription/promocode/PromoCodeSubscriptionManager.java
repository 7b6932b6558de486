/*
 * Handles promo codes as one shared instance: it shows the failed-purchase dialog, whose positive
 * button opens the promo-code web page, and it sends a code and PIN to the server for validation.
 * Validation turns the server reply into an integer key for PromoCodeEventListener: 0 success, 1
 * wrong PIN, 2 expired, 3 not found, and 4 for everything else, including a failed request. When
 * the device is offline no request is sent; a no-internet dialog is shown instead, and its button
 * finishes the calling activity.
 */
package com.jalneto.cbeebies.subscription.promocode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.response.ValidatePromoCodeResponse;
import com.jalneto.cbeebies.subscription.SubscriptionResults;
import com.jalneto.cbeebies.ui.dialog.NoInternetDialog;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.InternetUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodeSubscriptionManager {

    private static PromoCodeSubscriptionManager instance;

    /**
     * Created lazily; synchronized, so a first call from two threads still creates only one
     * instance.
     */
    public static synchronized PromoCodeSubscriptionManager getInstance() {
        if (instance == null) {
            instance = new PromoCodeSubscriptionManager();
        }
        return instance;
    }

    private PromoCodeSubscriptionManager() {
    }

    // region Interface

    public void openPromoCodeWebsite(Activity parentActivity) {
        // A weak reference, so the dialog's listener does not keep the activity alive; if the
        // activity is gone, the button does nothing.
        WeakReference<Activity> wr = new WeakReference<>(parentActivity);

        // Only the positive button has a listener; the negative one gets null.
        SubscriptionResults.showPurchaseFailedDialog(parentActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (wr.get() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.kidsapp.example/promocode"));
                    // The page is started in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    wr.get().startActivity(intent);
                }
            }
        }, null);
    }

    public void validatePromoCode(final Activity activity, String promoCode, String pin, final SubscriptionResults.PromoCodeEventListener promoListener) {
        // When offline, the listener is never called; the only way out is the dialog button, which
        // finishes the activity.
        if (InternetUtils.isOffline(activity)) {
            NoInternetDialog noInternetDialog = new NoInternetDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            noInternetDialog.show();
            return;
        }

        RestService.getInstance().validatePromoCode(promoCode, pin, new Callback<ValidatePromoCodeResponse>() {
            @Override
            public void onResponse(Call<ValidatePromoCodeResponse> call, Response<ValidatePromoCodeResponse> response) {
                // With no listener, the response is read by nothing and is discarded.
                if (promoListener != null) {
                    // Starts at 4, so a missing body, or a failed reply that none of the flags
                    // below recognizes, is reported as an unknown error.
                    int codeValidationResponse = 4;

                    String promoCode = null;
                    String pin = null;

                    // A null response or body leaves key 4 and a null code and PIN.
                    ValidatePromoCodeResponse apiResponse = (response == null) ? null : response.body();

                    if (apiResponse != null) {
                        boolean success = apiResponse.isSuccess();

                        if (success) {
                            AnalyticsUtils.trackEvent("Promocode", "Successfully activated promo code");
                            codeValidationResponse = 0;
                        } else if (apiResponse.isWrongPin()){
                            codeValidationResponse = 1;
                        } else if (apiResponse.isPromoCodeExpired()) {
                            AnalyticsUtils.trackEvent("Promocode", "Expired Promocode");
                            codeValidationResponse = 2;
                        } else if (apiResponse.isPromoCodeNotFound()) {
                            codeValidationResponse = 3;
                        }

                        // The code and PIN passed on come from the server reply, not from the
                        // request arguments, and they are passed on failure too.
                        promoCode = apiResponse.promoCode;
                        pin = apiResponse.pin;

                        if (!success) {
                            AnalyticsUtils.trackEvent("Promocode", "Error on activate promo code", apiResponse.message);
                        }
                    }

                    promoListener.onPromoCodeResult(codeValidationResponse, promoCode, pin);
                }
            }

            @Override
            public void onFailure(Call<ValidatePromoCodeResponse> call, Throwable t) {
                if (promoListener != null) {
                    // A failed request always reports key 4 with no code or PIN, and the error is
                    // printed even when there is no listener.
                    promoListener.onPromoCodeResult(4, null, null);
                }
                t.printStackTrace();
            }
        });
    }

    // endregion

}
