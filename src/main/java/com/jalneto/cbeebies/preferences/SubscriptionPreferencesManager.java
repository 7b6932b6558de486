package com.jalneto.cbeebies.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.PurchaseHistoryRecord;

public class SubscriptionPreferencesManager {

    /**
     * Returns the shared preferences holding the subscription, purchase and promo code data.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("prefs_subscription", Context.MODE_PRIVATE);
    }

    /**
     * Saves the purchase record of a confirmed Google Play subscription. Its purchase token and
     * product id are sent with the login and registration requests.
     */
    public static void saveSubscriptionRecord(Context context, PurchaseHistoryRecord record) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("pref_android_token", record.getPurchaseToken());
        editor.putString("pref_subscription_id", record.getSku());
        editor.apply();
    }

    /**
     * Returns the purchase token of the saved subscription record, null if none.
     */
    public static String getAndroidToken(Context context) {
        return getPreferences(context).getString("pref_android_token", null);
    }

    /**
     * Returns the product id of the saved subscription record, null if none.
     */
    public static String getSubscriptionId(Context context) {
        return getPreferences(context).getString("pref_subscription_id", null);
    }

    public static void setPayLicense(Context context, boolean licensed) {
        getPreferences(context).edit().putBoolean("pref_pay_license", licensed).apply();
    }

    public static boolean isPayLicensed(Context context) {
        return getPreferences(context).getBoolean("pref_pay_license", false);
    }

    public static void setPromoCodeToken(Context context, String token) {
        getPreferences(context).edit().putString("pref_promo_code_token", token).apply();
    }

    public static String getPromoCodeToken(Context context) {
        return getPreferences(context).getString("pref_promo_code_token", null);
    }

    public static void setPromoCodePin(Context context, String pin) {
        getPreferences(context).edit().putString("pref_promo_code_pin", pin).apply();
    }

    public static String getPromoCodePin(Context context) {
        return getPreferences(context).getString("pref_promo_code_pin", null);
    }

    /**
     * A saved pin means a validated promo code unlocks the content.
     */
    public static boolean hasPromoCodePin(Context context) {
        return getPromoCodePin(context) != null;
    }

    /**
     * Removes the saved promo code and its pin.
     */
    public static void clearPromoCode(Context context) {
        getPreferences(context).edit()
                .remove("pref_promo_code_token")
                .remove("pref_promo_code_pin")
                .apply();
    }

    /**
     * Saves the campaign and user tokens of an old promo link.
     */
    public static void setOldPromoCredentials(Context context, String campaignToken, String userToken) {
        getPreferences(context).edit()
                .putString("pref_old_promo_campaign_token", campaignToken)
                .putString("pref_old_promo_user_token", userToken)
                .apply();
    }

    public static boolean hasOldPromoTokens(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString("pref_old_promo_campaign_token", null) != null
                && preferences.getString("pref_old_promo_user_token", null) != null;
    }

    /**
     * @return The campaign token at index 0 and the user token at index 1.
     */
    public static String[] getOldPromoTokens(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return new String[] {
                preferences.getString("pref_old_promo_campaign_token", null),
                preferences.getString("pref_old_promo_user_token", null)
        };
    }

    public static void clearOldPromoTokens(Context context) {
        getPreferences(context).edit()
                .remove("pref_old_promo_campaign_token")
                .remove("pref_old_promo_user_token")
                .apply();
    }

    /**
     * Saves the user token of the old promo link whose subscription was then paid.
     */
    public static void setOldPromoUserTokenToSend(Context context, String userToken) {
        getPreferences(context).edit().putString("pref_old_promo_user_token_to_send", userToken).apply();
    }

}
