package com.jalneto.cbeebies.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Checks if the timer has expired and starts the timer activity if so.
 */
public class TimerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Runs on the main thread each time the timer alarm fires while a receiver is registered. A
     * timer that was cleared or has not yet run out shows nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Show the timer if it has run out
        TimerManager.getInstance().showTimerIfExpired(context);
    }
}
