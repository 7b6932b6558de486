/*
 * A dialog where the user picks a sleep, eat or study activity and a duration in steps of 5
 * minutes, then starts a timer held by TimerManager. Once started, the controls hide and a
 * per-minute countdown replaces them; it closes the dialog at zero. When the dialog opens while
 * TimerManager reports a running timer, onViewCreated resumes the countdown from the remaining
 * time rather than starting a new one. Reset either cancels everything or, with a running timer,
 * dismisses and notifies the host through TimerParentalControlListener. View fields are filled by
 * ButterKnife in onViewCreated and cleared in onDestroyView.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.timer.TimerManager;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

import java.util.List;

public class TimerDialogFragment extends BaseVisibilityFragment {

    /**
     * Implemented by the host activity when it wants to hear that a running timer was cleared from
     * this dialog.
     */
    public interface TimerParentalControlListener {
        void onTimerCleared();
    }

    /**
     * Only the on-screen countdown; the timer's real state lives in TimerManager.
     */
    private CountDownTimer countDownTimer;

    private String source;

    /**
     * Null when the host activity does not implement the interface.
     */
    private TimerParentalControlListener listener;

    private Unbinder unbinder;

    /**
     * Upper bound in minutes for the seek bar, read from resources in onCreate.
     */
    private int maxTimer;

    ImageButton mClose;
    ImageButton mMinus;
    AppCompatSeekBar mSeek;
    AppCompatTextView mCount;
    ImageButton mMore;
    AppCompatTextView mMinutes;
    AppCompatButton mReset;
    AppCompatButton mStart;
    List<AppCompatButton> mActivityButtons;

    /**
     * The flag only decides the analytics source label, "Player" or "Shows".
     */
    public static TimerDialogFragment newInstance(boolean isInPlayer) {
        Bundle args = new Bundle();
        args.putBoolean("key_from_player", isInPlayer);
        TimerDialogFragment fragment = new TimerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops at the first activated button, which is enough because onActivityButtonClick keeps at
     * most one activated.
     */
    private void clearActivityButtons() {
        for (AppCompatButton button : mActivityButtons) {
            if (button.isActivated()) {
                button.setActivated(false);
                break;
            }
        }
    }

    private String getActivityName() {
        for (AppCompatButton button : mActivityButtons) {
            if (button.isActivated()) {
                switch (button.getId()) {
                    case R.id.timer_sleep:
                        return "Sleep";
                    case R.id.timer_eat:
                        return "Eat";
                    case R.id.timer_study:
                        return "Study";
                }
            }
        }
        return null;
    }

    private void setActivityButtonsEnabled(boolean enabled) {
        for (AppCompatButton button : mActivityButtons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Returns 0 when nothing is activated; startTimer only passes this to TimerManager after
     * canStart has confirmed a selection.
     */
    private int getActivityType() {
        for (AppCompatButton button : mActivityButtons) {
            if (button.isActivated()) {
                switch (button.getId()) {
                    case R.id.timer_sleep:
                        return 1;
                    case R.id.timer_eat:
                        return 2;
                    case R.id.timer_study:
                        return 3;
                }
            }
        }
        return 0;
    }

    private boolean hasActivitySelected() {
        for (AppCompatButton button : mActivityButtons) {
            if (button.isActivated()) {
                return true;
            }
        }
        return false;
    }

    private boolean canStart() {
        return mSeek.getProgress() > 0 && hasActivitySelected();
    }

    private void startCountdown(long millis) {
        // A 60000 ms interval ticks once a minute, and the integer division truncates, so 14.5
        // minutes left shows "14 min".
        countDownTimer = new CountDownTimer(millis, 60000) {
            @Override
            public void onTick(long millis) {
                int mins = (int) (millis / 60000);
                showMinutes(mCount, mins);
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }

    private void startTimer(long millis, boolean isResume) {
        // Truncates like the ticks: a resumed timer with 90000 ms left shows "1 min".
        int minutes = (int) (millis / 60000);
        // INVISIBLE keeps the space of the minus and plus buttons so the layout does not shift,
        // while the seek bar is removed with GONE.
        mMinus.setVisibility(View.INVISIBLE);
        mSeek.setVisibility(View.GONE);
        showMinutes(mCount, minutes);
        mCount.setVisibility(View.VISIBLE);
        mMore.setVisibility(View.INVISIBLE);
        mMinutes.setVisibility(View.INVISIBLE);
        setActivityButtonsEnabled(false);
        mStart.setEnabled(false);

        // On resume the timer already exists in TimerManager, so only the on-screen countdown is
        // rebuilt.
        if (!isResume) {
            TimerManager.getInstance().startTimer(getContext(), getActivityType(), minutes);
        }

        startCountdown(millis);
    }

    /**
     * This also cancels the timer in TimerManager and the on-screen countdown, not only the
     * on-screen state.
     */
    private void resetTimerUi() {
        TimerManager.getInstance().cancelTimer(getContext());
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        mSeek.setProgress(0);
        mMinutes.setVisibility(View.VISIBLE);
        mCount.setVisibility(View.GONE);
        mMinus.setVisibility(View.VISIBLE);
        mSeek.setVisibility(View.VISIBLE);
        mMore.setVisibility(View.VISIBLE);
        clearActivityButtons();
        setActivityButtonsEnabled(true);
        mStart.setEnabled(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Dialog dlg = super.onCreateDialog(savedInstance);
        // Closing must go through the close or reset buttons, not a tap outside.
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        if (window != null) {
            // requestFeature has to be called before the dialog's content is set, so it is done
            // here and not in onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dlg;
    }

    /**
     * Tapping the active button turns it off; tapping another first clears the active one, so at
     * most one is ever selected.
     */
    public void onActivityButtonClick(View view) {
        boolean activated = !view.isActivated();
        if (activated) {
            clearActivityButtons();
        }
        view.setActivated(activated);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement the listener, and
        // that case is kept as a null listener.
        try {
            listener = (TimerParentalControlListener) getActivity();
        } catch (ClassCastException ex) {
            listener = null;
        }
    }

    public void onCloseButtonClick() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        maxTimer = getResources().getInteger(R.integer.max_timer);
        // Expects the arguments bundle set by newInstance.
        boolean isInPlayer = getArguments().getBoolean("key_from_player", false);
        source = isInPlayer ? "Player" : "Shows";
        AnalyticsUtils.trackEvent(source, "Opened the Timer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        return inflater.inflate(R.layout.fragment_timer, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsUtils.trackEvent(source, "Closed the Timer");
    }

    @Override
    public void onDestroyView() {
        // Only the on-screen countdown is cancelled, before the views are unbound, so no later
        // tick writes to a cleared view; the TimerManager timer keeps running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void onMinusButtonClick() {
        // Clamped at 0, e.g. progress 3 gives -2 and so 0; the seek bar listener then rounds and
        // shows the value.
        int value = mSeek.getProgress() - 5;
        mSeek.setProgress(value < 0 ? 0 : value);
    }

    public void onMoreButtonClick() {
        int value = mSeek.getProgress() + 5;
        // Clamped at maxTimer; the value still passes through the rounding in the seek bar
        // listener.
        mSeek.setProgress(value > maxTimer ? maxTimer : value);
    }

    public void onResetButtonClick() {
        // A running timer is handled through dismiss() and the listener. Without one, only the dialog's
        // own state is reset.
        if (TimerManager.getInstance().isTimerRunning(getContext())) {
            visible = false;
            dismiss();
            if (listener != null) {
                listener.onTimerCleared();
            }
        } else {
            resetTimerUi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreen(getActivity(), "Timer");
    }

    @SuppressLint("DefaultLocale")
    public void onStartButtonClick() {
        if (canStart()) {
            int minutes = mSeek.getProgress();
            // The L suffix keeps the product a long, e.g. 15 minutes becomes 900000 ms.
            startTimer(minutes * 60000L, false);
            String name = getActivityName();
            if (name != null) {
                AnalyticsUtils.trackEvent(source, "Activated the Timer", String.format("%d / %s", minutes, name));
                AnalyticsUtils.trackTimerActivated(minutes, name, source);
            }
        } else {
            Toast.makeText(getContext(), R.string.timer_invalid, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("DefaultLocale")
    private void showMinutes(AppCompatTextView view, int minutes) {
        view.setText(String.format("%d min", minutes));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Binding must come first, because every view field used below is null until it runs.
        unbinder = ButterKnife.bind(this, view);

        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values are rounded to the nearest multiple of 5: 13 gives 2.6, which gives 15. The
                // nested callback from setProgress receives a multiple of 5, which maps to itself,
                // so the recursion stops.
                int value = Math.round(progress / 5f) * 5;
                seekBar.setProgress(value);
                showMinutes(mMinutes, value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // NOOP
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // NOOP
            }
        });

        // A running timer skips the selection state and resumes with TimerManager's remaining
        // time; otherwise the label shows the seek bar's starting value.
        if (TimerManager.getInstance().isTimerRunning(getContext())) {
            startTimer(TimerManager.getInstance().getRemainingMillis(getContext()), true);
        } else {
            showMinutes(mMinutes, mSeek.getProgress());
        }
    }
}
