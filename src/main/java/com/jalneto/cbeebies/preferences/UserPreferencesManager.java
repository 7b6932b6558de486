package com.jalneto.cbeebies.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalneto.cbeebies.rest.request.MediaRequest;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;
import com.jalneto.cbeebies.rest.response.GetIpResponse;

public class UserPreferencesManager {

    /**
     * Returns the shared preferences holding the user session, location and language.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("prefs_user", Context.MODE_PRIVATE);
    }

    /**
     * Builds a media request from the stored session token, region and language.
     *
     * @param context The context
     * @return The request. A missing session token is sent as null, so the server asks for a new
     * session.
     */
    public static MediaRequest getMediaRequest(Context context) {
        return new MediaRequest(getPreferences(context).getString("pref_session_token", null),
                String.valueOf(getRegion(context)), getLanguage(context));
    }

    /**
     * Saves the session returned by a registration or login.
     *
     * @param context  The context
     * @param response The authentication response.
     * @param guest    Whether the session belongs to a guest user.
     */
    public static void saveAuthentication(Context context, AuthenticationResponse response, boolean guest) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("pref_session_token", response.sessionToken);
        editor.putString("pref_user_token", response.userToken);
        editor.putBoolean("pref_guest", guest);
        editor.apply();
    }

    /**
     * Checks if the stored user is a guest. Nobody registered yet counts as a guest.
     */
    public static boolean isGuestUser(Context context) {
        return getPreferences(context).getBoolean("pref_guest", true);
    }

    /**
     * Checks if a registered (not guest) user is logged in.
     */
    public static boolean isLoggedIn(Context context) {
        return !isGuestUser(context) && getUserToken(context) != null;
    }

    public static String getUserToken(Context context) {
        return getPreferences(context).getString("pref_user_token", null);
    }

    /**
     * Saves whether the user has to sign up. Clearing it also clears the time it became due, so
     * no daily prompt is shown any more.
     */
    public static void setSignUpNeeded(Context context, boolean needed) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("pref_sign_up_needed", needed);
        if (!needed) {
            editor.putLong("pref_sign_up_needed_time", 0);
        }
        editor.apply();
    }

    public static boolean isSignUpNeeded(Context context) {
        return getPreferences(context).getBoolean("pref_sign_up_needed", false);
    }

    /**
     * Saves the time, in milliseconds, sign up was found to be needed.
     */
    public static void setSignUpNeededTime(Context context, long time) {
        getPreferences(context).edit().putLong("pref_sign_up_needed_time", time).apply();
    }

    /**
     * Returns the time sign up was found to be needed, 0 if unset.
     */
    public static long getSignUpNeededTime(Context context) {
        return getPreferences(context).getLong("pref_sign_up_needed_time", 0);
    }

    public static boolean isSignUpNeededTimeUnset(Context context) {
        return getSignUpNeededTime(context) == 0;
    }

    /**
     * Saves the location found for the user's address. The region and language from the server
     * replace the stored ones unless the stored region is the other language of the same region
     * pair (1 and 2, 3 and 4, 5 and 6), which keeps a language picked in the settings.
     *
     * @param context  The context
     * @param response The get-ip response, in region.
     */
    public static void saveLocation(Context context, GetIpResponse response) {
        int region;
        try {
            region = Integer.parseInt(response.countryRegion);
        } catch (NumberFormatException e) {
            region = 0;
        }
        int storedRegion = getRegion(context);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("pref_country_code", response.countryCode);
        if (storedRegion == 0 || (storedRegion + 1) / 2 != (region + 1) / 2) {
            editor.putInt("pref_region", region);
            editor.putString("pref_language", response.countryLanguage);
        }
        editor.apply();
    }

    /**
     * Returns the region number (1 to 6), 0 if no location was saved yet.
     */
    public static int getRegion(Context context) {
        return getPreferences(context).getInt("pref_region", 0);
    }

    /**
     * Returns the ISO 3166 code of the country found for the user's address, null if unknown.
     */
    public static String getCountryCode(Context context) {
        return getPreferences(context).getString("pref_country_code", null);
    }

    /**
     * Returns the language code (en, es or pt) in use, null if none was saved yet.
     */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString("pref_language", null);
    }

    /**
     * Saves the language picked in the settings together with the region that goes with it.
     */
    public static void setLanguage(Context context, String language, int region) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("pref_language", language);
        editor.putInt("pref_region", region);
        editor.apply();
    }

    /**
     * The first setting offers the subscription, so it is hidden for a logged in user or a paid
     * licence.
     */
    public static boolean isFirstSettingHidden(Context context) {
        return isLoggedIn(context) || SubscriptionPreferencesManager.isPayLicensed(context);
    }

}
