package com.jalneto.cbeebies.timer;

import android.content.Context;
import android.content.SharedPreferences;

public class TimerPreferencesManager {

    /**
     * Returns the shared preferences holding the timer settings.
     */

    private static SharedPreferences getPreferences(Context context) {
        // All timer values live in this one private file, so they survive process restarts.
        return context.getSharedPreferences("prefs_timer", Context.MODE_PRIVATE);
    }

    /**
     * Saves all the timer settings.
     *
     * @param context
     *            The context
     * @param type
     *            The timer type.
     * @param minutes
     *            The number of minutes the timer is set for.
     * @param endTime
     *            The time the timer will end at.
     */
    public static void saveTimer(Context context, int type, int minutes, long endTime) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("pref_timer", type);
        editor.putInt("pref_minutes", minutes);
        editor.putLong("pref_end", endTime);
        // apply writes to disk in the background, but the in-memory values update immediately, so
        // reads straight after saveTimer already see the new timer.
        editor.apply();
    }

    /**
     * Returns the time the timer ends at.
     *
     * @param context
     *            The context
     * @return The time in milliseconds.
     */
    public static long getEndTime(Context context) {
        // The default 0 also serves as the "no timer" value, so a missing key and a cleared timer
        // read the same.
        return getPreferences(context).getLong("pref_end", 0);
    }

    /**
     * Returns the timer length in minutes.
     *
     * @param context
     *            The context
     * @return The minute interval.
     */
    public static int getMinutes(Context context) {
        return getPreferences(context).getInt("pref_minutes", 0);
    }

    /**
     * Returns the timer type.
     *
     * @param context
     *            The context
     * @return The timer type.
     */
    public static int getTimerType(Context context) {
        // 0 means no timer is running. TimerManager.isTimerRunning depends on this default.
        return getPreferences(context).getInt("pref_timer", 0);
    }

    /**
     * Clears all saved timer data.
     *
     * @param context
     *            The context.
     */
    public static void clearTimer(Context context) {
        // Zeros are written rather than keys removed, so the reads above give the same defaults
        // either way.
        saveTimer(context, 0, 0, 0);
    }

}
