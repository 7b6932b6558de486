/*
 * Wires TimerDialogFragment to its inflated layout: each view is looked up by id, cast to its
 * field type and stored in the fragment, and clickable views get listeners that call the
 * fragment's handler methods. The three activity buttons get one shared handler and are also
 * collected into the fragment's list. Views with click handlers are also kept in fields here so
 * that unbind can detach their listeners after nulling the fragment's view fields. unbind may run
 * once; a second call throws.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class TimerDialogFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a repeat unbind is detected.
     */
    private TimerDialogFragment target;

    /**
     * Held only so unbind can remove the click listeners set in the constructor.
     */
    private View closeView;
    private View minusView;
    private View moreView;
    private View resetView;
    private View startView;
    private View sleepView;
    private View eatView;
    private View studyView;

    public TimerDialogFragment_ViewBinding(final TimerDialogFragment target, View source) {
        this.target = target;

        View view;

        // findRequiredView throws when the id is missing from the layout, so a layout without any
        // bound view fails at bind time rather than later with a null field.
        view = Utils.findRequiredView(source, R.id.timer_close, "field 'mClose' and method 'onCloseButtonClick'");
        target.mClose = Utils.castView(view, R.id.timer_close, "field 'mClose'", ImageButton.class);
        closeView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so one tap does not, for example,
        // start the timer twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseButtonClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.timer_minus, "field 'mMinus' and method 'onMinusButtonClick'");
        target.mMinus = Utils.castView(view, R.id.timer_minus, "field 'mMinus'", ImageButton.class);
        minusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMinusButtonClick();
            }
        });

        // The seek bar and count text have no click handler, so they are found and cast in one
        // call and not kept here.
        target.mSeek = Utils.findRequiredViewAsType(source, R.id.timer_seek, "field 'mSeek'", AppCompatSeekBar.class);
        target.mCount = Utils.findRequiredViewAsType(source, R.id.timer_count, "field 'mCount'", AppCompatTextView.class);

        view = Utils.findRequiredView(source, R.id.timer_more, "field 'mMore' and method 'onMoreButtonClick'");
        target.mMore = Utils.castView(view, R.id.timer_more, "field 'mMore'", ImageButton.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMoreButtonClick();
            }
        });

        target.mMinutes = Utils.findRequiredViewAsType(source, R.id.timer_minutes, "field 'mMinutes'", AppCompatTextView.class);

        view = Utils.findRequiredView(source, R.id.timer_reset, "field 'mReset' and method 'onResetButtonClick'");
        target.mReset = Utils.castView(view, R.id.timer_reset, "field 'mReset'", AppCompatButton.class);
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onResetButtonClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.timer_start, "field 'mStart' and method 'onStartButtonClick'");
        target.mStart = Utils.castView(view, R.id.timer_start, "field 'mStart'", AppCompatButton.class);
        startView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onStartButtonClick();
            }
        });

        // The activity buttons are bound for clicks only here; their field is filled by the list
        // built at the end of the constructor.
        view = Utils.findRequiredView(source, R.id.timer_sleep, "method 'onActivityButtonClick'");
        sleepView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The clicked view is passed on so the fragment can toggle that button's activated
                // state.
                target.onActivityButtonClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.timer_eat, "method 'onActivityButtonClick'");
        eatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onActivityButtonClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.timer_study, "method 'onActivityButtonClick'");
        studyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onActivityButtonClick(view);
            }
        });

        // The same three views found above, in sleep, eat, study order, become the fragment's
        // mActivityButtons.
        target.mActivityButtons = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.timer_sleep, "field 'mActivityButtons'", AppCompatButton.class),
                Utils.findRequiredViewAsType(source, R.id.timer_eat, "field 'mActivityButtons'", AppCompatButton.class),
                Utils.findRequiredViewAsType(source, R.id.timer_study, "field 'mActivityButtons'", AppCompatButton.class));
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be cleared before the fragment's fields are nulled.
        TimerDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        // Nulling the fragment's fields drops its references to the views once its view is
        // destroyed.
        target.mClose = null;
        target.mMinus = null;
        target.mSeek = null;
        target.mCount = null;
        target.mMore = null;
        target.mMinutes = null;
        target.mReset = null;
        target.mStart = null;
        target.mActivityButtons = null;

        // Removing each listener drops its reference to the fragment held through the final
        // constructor parameter.
        closeView.setOnClickListener(null);
        closeView = null;

        minusView.setOnClickListener(null);
        minusView = null;

        moreView.setOnClickListener(null);
        moreView = null;

        resetView.setOnClickListener(null);
        resetView = null;

        startView.setOnClickListener(null);
        startView = null;

        sleepView.setOnClickListener(null);
        sleepView = null;

        eatView.setOnClickListener(null);
        eatView = null;

        studyView.setOnClickListener(null);
        studyView = null;
    }
}
