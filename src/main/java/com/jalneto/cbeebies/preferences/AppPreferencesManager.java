package com.jalneto.cbeebies.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferencesManager {

    /**
     * Returns the shared preferences holding the app-wide flags.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("prefs_app", Context.MODE_PRIVATE);
    }

    /**
     * Checks if this is the first time the app is opened.
     *
     * @param context The context
     * @return true until setFirstOpen(context, false) has been called.
     */
    public static boolean isFirstOpen(Context context) {
        return getPreferences(context).getBoolean("pref_first_open", true);
    }

    /**
     * Saves whether the next launch counts as the first open.
     *
     * @param context   The context
     * @param firstOpen The new value.
     */
    public static void setFirstOpen(Context context, boolean firstOpen) {
        getPreferences(context).edit().putBoolean("pref_first_open", firstOpen).apply();
    }

}
