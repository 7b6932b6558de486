/*
 * Timer screen, launched with a timer type, that shows the fragment for that type and ignores
 * Back. The type read in onCreate drives both the analytics name, sent with the stored minutes,
 * and the choice of fragment. Types 0 and 1 give Sleep, 2 gives Eat, 3 gives Study, and any other
 * value falls back to Sleep.
 */
package com.jalneto.cbeebies.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalneto.cbeebies.timer.TimerPreferencesManager;
import com.jalneto.cbeebies.ui.fragment.timer.TimerEatFragment;
import com.jalneto.cbeebies.ui.fragment.timer.TimerSleepFragment;
import com.jalneto.cbeebies.ui.fragment.timer.TimerStudyFragment;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

public class TimerActivity extends BaseActivity {

    private void trackTimerType() {
        // Reads timerType through getTimerName, so it must run after onCreate has set that field.
        AnalyticsUtils.trackTimer(TimerPreferencesManager.getMinutes(this), getTimerName());
    }

    private static final String KEY_TIMER_TYPE = "key_timer";

    public static void start(Context context, int timerType) {
        Intent intent = new Intent(context, TimerActivity.class);
        intent.putExtra(KEY_TIMER_TYPE, timerType);
        context.startActivity(intent);
    }

    private int timerType;

    private String getTimerName(){
        String timerName = "Sleep";
        switch (timerType) {
            case 0:
            case 1:
                timerName = "Sleep";
                break;
            case 2:
                timerName = "Eat";
                break;
            case 3:
                timerName = "Study";
                break;
        }
        return timerName;
    }

    private Fragment createTimerFragment() {
        switch (timerType) {
            case 0:
            case 1:
                return new TimerSleepFragment();
            case 2:
                return new TimerEatFragment();
            case 3:
                return new TimerStudyFragment();
            default:
                return new TimerSleepFragment();
        }
    }

    /**
     * The empty body swallows Back, so the Back key cannot leave the timer.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timerType = getIntent().getIntExtra(KEY_TIMER_TYPE, 0);
        trackTimerType();
        // The fragment is added only on a fresh start, and after recreation the restored one
        // stays. Tracking, above, still runs again.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Uses android.R.id.content, so no layout is inflated and the fragment fills the
            // window's content area.
            fragmentTransaction.add(android.R.id.content, createTimerFragment());
            fragmentTransaction.commit();
        }
    }

}
