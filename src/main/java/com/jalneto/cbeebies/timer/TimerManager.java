package com.jalneto.cbeebies.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalneto.cbeebies.ui.activity.TimerActivity;

public class TimerManager {

    private static TimerManager instance;

    private TimerManager() {
        // Empty private constructor.
    }

    /**
     * Singleton fetch.
     *
     * @return The instance of the timer manager.
     */
    public static synchronized TimerManager getInstance() {
        // The lock on getInstance keeps two threads from each creating an instance.
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    /**
     * Schedules an alarm that sends the timer broadcast at the end time.
     *
     * @param context
     *            The context
     * @param endTime
     *            The timer end time.
     */
    private void scheduleAlarm(Context context, long endTime) {
        // The action must match the IntentFilter in BaseTimerActivity.onResume, or the alarm
        // reaches no registered receiver.
        Intent intent = new Intent("TimerBroadcastReceiver");
        // A fixed request code and intent give back the same PendingIntent each time, so each new
        // alarm replaces the previous one and only one timer alarm is ever pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds, like System.currentTimeMillis, and wakes the
        // device when it fires.
        manager.set(AlarmManager.RTC_WAKEUP, endTime, pendingIntent);
    }

    /**
     * Returns the time remaining until the timer completes.
     *
     * @param context
     *            The context.
     * @return The time left in milliseconds, if a timer is running. If not running, it returns a negative value.
     */
    public long getRemainingMillis(Context context) {
        // With no timer saved the end time is 0, so the result is minus the current time, which is
        // always negative.
        return TimerPreferencesManager.getEndTime(context) - System.currentTimeMillis();
    }

    /**
     * Starts a timer of a certain type. Saves the end time and timer settings, and schedules an alarm that goes off
     * when the timer runs out.
     *
     * @param context
     *            The context
     * @param timerType
     *            The timer type.
     * @param timeInMins
     *            The time to set the timer for in minutes.
     */
    public void startTimer(Context context, int timerType, int timeInMins) {
        // Work out end time and save the timer settings
        long endTime = System.currentTimeMillis() + (timeInMins * 60 * 1000);
        // endTime above is computed in int arithmetic before widening. For example, 30 minutes
        // gives 1,800,000 ms, while 35,792 minutes or more overflows int.
        TimerPreferencesManager.saveTimer(context, timerType, timeInMins, endTime);

        // Schedule an alert to go off at the end time.
        scheduleAlarm(context, endTime);
    }

    /**
     * Starts the timer activity if the timer has expired.
     */
    public boolean showTimerIfExpired(Context context) {
        // The timer activity is started only when the timer is running and its end time has
        // passed.
        boolean expired = isExpired(context);
        if (expired) {
            // Run out, need to start the activity.
            TimerActivity.start(context, TimerPreferencesManager.getTimerType(context));
        }
        // HomeActivity.onCreate skips the authentication prompt when this returns true.
        return expired;
    }

    /**
     * Checks if the timer has run out. Note it also returns false if a timer is not running.
     *
     * @param context
     *            The context
     * @return True if the timer is running and has run out, false otherwise.
     */
    public boolean isExpired(Context context) {
        long endTime = TimerPreferencesManager.getEndTime(context);
        // The running check is needed because a cleared timer stores end time 0, which is always
        // in the past. At exactly the end time the timer does not count as expired yet.
        return isTimerRunning(context) && endTime < System.currentTimeMillis();
    }

    /**
     * Checks whether a timer is currently running.
     *
     * @param context
     *            The context.
     * @return True if a timer is running, false otherwise.
     */
    public boolean isTimerRunning(Context context) {
        // Type 0 is the "no timer" value written by clearTimer. A timer saved with type 0
        // therefore never counts as running.
        return TimerPreferencesManager.getTimerType(context) != 0;
    }

    /**
     * Cancels the timer by resetting all the timer values.
     *
     * @param context
     *            The context.
     */
    public void cancelTimer(Context context) {
        // The pending alarm is left in place. When it fires, isExpired sees type 0 and nothing is
        // shown.
        TimerPreferencesManager.clearTimer(context);
    }

    /**
     * Reschedules the timer alert for the saved end time.
     *
     * @param context
     *            The context
     */
    public void rescheduleAlarm(Context context) {
        // If no timer is saved, the end time is 0, which is in the past. The alarm then fires at
        // once, and since the type is 0 nothing is shown.
        scheduleAlarm(context, TimerPreferencesManager.getEndTime(context));
    }
}
