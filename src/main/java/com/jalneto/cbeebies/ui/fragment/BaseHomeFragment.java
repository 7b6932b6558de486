/*
 * Shared behaviour for screens that hold the section menu. It binds the content frame and the menu
 * view, turns menu clicks into section numbers sent to the host activity, and shows a tooltip over
 * the settings button. The host activity is taken as HomeSectionListener in onAttach and dropped
 * in onDetach, so every callback checks it for null. Touches on the settings button go through
 * scheduleLongPress, which posts a delayed runnable on ACTION_DOWN and cancels it on an early
 * ACTION_UP; if the runnable fires, the tooltip is dismissed and onLongPress is sent. The views
 * exist only between onViewCreated and onDestroyView.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenchtose.tooltip.Tooltip;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.ui.view.BaseMenuView;
import com.jalneto.cbeebies.ui.view.SectionMenuView;
import com.jalneto.cbeebies.utils.LanguageUtils;

public class BaseHomeFragment extends BaseFragment implements View.OnClickListener,
                                                              View.OnTouchListener {
    public interface HomeSectionListener {
        void onSectionSelected(int sectionId);
        void onLongPress();
    }

    /**
     * Inflated on the first showTooltip call and reused by every later tooltip.
     */
    private AppCompatTextView tooltipView;
    private Tooltip tooltip;
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell whether the runnable is still
     * queued.
     */
    private long lastTouchTime;
    private Runnable longPressRunnable;
    private Handler handler;
    private Unbinder unbinder;
    private HomeSectionListener sectionListener;

    FrameLayout mContent;
    public BaseMenuView mMenuView;


    /**
     * Holding the settings button for 2000 ms runs the runnable, and releasing it sooner removes
     * it. Example: DOWN at t and UP at t+800 ms removes the callback, while UP at t+2500 ms does
     * nothing because the runnable has already run. The same runnable instance is both posted and
     * removed, which is what lets removeCallbacks match it.
     */
    private void scheduleLongPress(MotionEvent motionEvent) {
        //lazy initialization
        if (null == this.longPressRunnable) {
            this.longPressRunnable = () -> {
                //the touch was held for 2 seconds
                if (null != tooltip) {
                    tooltip.dismiss();
                }

                if (null != this.sectionListener) {
                    this.sectionListener.onLongPress();
                }
            };
        }

        //lazy initialization
        if (null == this.handler) {
            this.handler = new Handler();
        }

        if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
            //consider as the begin of long press, set time & scheduler
            this.lastTouchTime = System.currentTimeMillis();

            this.handler.postDelayed(this.longPressRunnable, 2000L);

        } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            //released within the 2 seconds period -> cancel the pending long press
            if ((System.currentTimeMillis() - this.lastTouchTime) < 2000L) {
                this.handler.removeCallbacks(this.longPressRunnable);
            }
        }
    }


    /**
     * Only one tooltip is kept: any earlier one is dismissed before a new one is built into
     * mContent above the anchor.
     */
    private void showTooltip(View anchor) {
        if (null != tooltip) {
            tooltip.dismiss();
        }

        if (null == tooltipView) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            tooltipView = (AppCompatTextView) inflater.inflate(R.layout.view_tooltip, mContent, false);
        }

        // The locale is applied before R.string.tooltip is read, so the text is resolved
        // afterwards.
        LanguageUtils.applyLocale(getContext());
        tooltipView.setText(R.string.tooltip);

        // Skipped when the fragment has no context, because getResources and the builder both need
        // one.
        if (null != getContext()) {
            int tipSize = getResources().getDimensionPixelSize(R.dimen.tooltip_triangle_dimension);
            Tooltip.Builder builder = new Tooltip.Builder(getContext());
            builder.anchor(anchor, Tooltip.TOP);
            builder.content(tooltipView);
            builder.into(mContent);
            builder.withPadding(getResources().getDimensionPixelSize(R.dimen.tooltip_padding));
            builder.withTip(new Tooltip.Tip(tipSize, tipSize, Color.WHITE));
            builder.autoAdjust(true);
            builder.autoCancel(1500);

            tooltip = builder.show();
        }

    }


    /**
     * Does nothing while no host listener is attached.
     */
    protected void notifySectionSelected(int sectionId) {
        if (null != this.sectionListener) {
            this.sectionListener.onSectionSelected(sectionId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host activity that does not implement HomeSectionListener leaves the listener null
        // instead of failing.
        try {
            this.sectionListener = (HomeSectionListener) getActivity();
        } catch (ClassCastException exception) {
            this.sectionListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        //section indexes: 0 shows, 1 games, 2 live stream
        if (this.mMenuView.isShowsButton(v)) {
            notifySectionSelected(0);
        } else if (this.mMenuView.isGamesButton(v)) {
            notifySectionSelected(1);
        } else if (this.mMenuView.isLiveStreamButton(v)) {
            notifySectionSelected(2);

            // Only a SectionMenuView has hide(); any other BaseMenuView is left as it is.
            if (this.mMenuView instanceof SectionMenuView) {
                SectionMenuView sectionMenuView = (SectionMenuView) this.mMenuView;
                sectionMenuView.hide();
            }
        } else if (this.mMenuView.isSettingsButton(v)) {
            showTooltip(this.mMenuView.asImageButton(v));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.sectionListener = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so normal click handling on the same touch
        // can still run.
        if ((null != this.mMenuView) &&
            (this.mMenuView.isSettingsButton(v))) {
            scheduleLongPress(event);

        }

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding has to come before the listener calls below, because mMenuView is null until
        // ButterKnife fills it. The unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        this.mMenuView.setOnClickListener(this);
        this.mMenuView.setOnTouchListener(this);
    }
}
