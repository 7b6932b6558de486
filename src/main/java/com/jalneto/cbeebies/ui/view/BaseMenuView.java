/*
 * Horizontal menu of four HomeButton views that are inflated from a layout and bound to the public
 * fields by ButterKnife. Callers attach one click listener to all four buttons and then ask which
 * button a clicked view belongs to. The check accepts either the HomeButton wrapper or its inner
 * ImageButton, because HomeButton forwards listeners to both. Touch listeners reach only the
 * settings button.
 */
package com.jalneto.cbeebies.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.jalneto.cbeebies.R;

public class BaseMenuView extends LinearLayout {

    public HomeButton mShows;

    public HomeButton mGames;

    public HomeButton mLiveStream;

    public HomeButton mSettings;

    public BaseMenuView(Context context) {
        this(context, null, 0);
    }

    public BaseMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor preview, inflation and binding are skipped, so the button fields
        // stay null there.
        if (!isInEditMode()) {
            inflate(context, R.layout.layout_home_button, this);
            ButterKnife.bind(this);
        }
    }

    private boolean matchesButton(View view, HomeButton button) {
        return view.equals(button) || view.equals(button.mButton);
    }

    public ImageButton asImageButton(View view) {
        // Any view that is not a HomeButton is cast straight to ImageButton, so passing another
        // view type throws ClassCastException.
        return view instanceof HomeButton ? ((HomeButton) view).mButton : (ImageButton) view;
    }

    public boolean isGamesButton(View view) {
        return matchesButton(view, mGames);
    }

    public boolean isLiveStreamButton(View view) {
        return matchesButton(view, mLiveStream);
    }

    public boolean isSettingsButton(View view) {
        return matchesButton(view, mSettings);
    }

    public boolean isShowsButton(View view) {
        return matchesButton(view, mShows);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is not passed to super, so the menu container itself gets none and only the
        // four buttons react.
        mShows.setOnClickListener(l);
        mGames.setOnClickListener(l);
        mLiveStream.setOnClickListener(l);
        mSettings.setOnClickListener(l);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener l) {
        // Only the settings button receives the touch listener. The other three buttons and the
        // container get none.
        mSettings.setOnTouchListener(l);
    }
}
