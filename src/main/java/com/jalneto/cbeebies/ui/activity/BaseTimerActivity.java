package com.jalneto.cbeebies.ui.activity;

import android.content.IntentFilter;

import com.jalneto.cbeebies.timer.TimerBroadcastReceiver;

public class BaseTimerActivity extends BaseActivity {

    /********************************************
     * TIMER.
     ********************************************/

    /**
     * The broadcast receiver that checks whether the timer has timed out when this activity is open
     */
    private TimerBroadcastReceiver timerReceiver;

    /**
     * Must be paired with the registration in onResume. Unregistering a receiver that was never
     * registered throws.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Stop listening for timer end
        unregisterReceiver(timerReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listen for timer end
        timerReceiver = new TimerBroadcastReceiver();
        // A new receiver is made on every resume. The timer broadcast is only caught while an
        // activity of this type is in the foreground.
        registerReceiver(timerReceiver, new IntentFilter("TimerBroadcastReceiver"));
    }
}
