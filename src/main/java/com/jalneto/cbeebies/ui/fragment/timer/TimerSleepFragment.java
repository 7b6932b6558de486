/*
 * Timer lock screen for the sleep timer. It takes its background image from LanguageUtils for the
 * current context and records the screen in analytics on every resume.
 */
package com.jalneto.cbeebies.ui.fragment.timer;

import android.content.Context;

import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.LanguageUtils;

public class TimerSleepFragment extends AbstractTimerFragment {

    @Override
    protected int getBackgroundResId(Context context) {
        return LanguageUtils.getSleepTimerImage(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreen(getActivity(), "Timer - Sleep");
    }

}
