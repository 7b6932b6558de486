/*
 * Home menu that, when constructed, disables its four buttons, shrinks them to zero scale and
 * grows them back one after another with a single shared ObjectAnimator. Each step retargets the
 * animator, adds a one-shot listener and starts it. That listener removes itself and starts the
 * next button. The last step enables the buttons, clears initializing and lengthens the duration
 * to 1000 ms. A permanent listener added in setupScaleAnimator toggles the buttons at animation
 * start and end only when initializing is false.
 */
package com.jalneto.cbeebies.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;

public class HomeMenuView extends BaseMenuView {

    /**
     * The animation callbacks reach the view through this weak reference. The final step of the
     * entry sequence clears it and sets it to null.
     */
    private WeakReference<HomeMenuView> selfRef = new WeakReference<>(this);
    private ObjectAnimator scaleAnimator;
    /**
     * True for the whole entry sequence, so the permanent listener leaves the enabled state to the
     * sequence until settings has finished.
     */
    private boolean initializing;

    public HomeMenuView(Context context) {
        this(context, null, 0);
    }

    public HomeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            setOrientation(HORIZONTAL);

            // This must be set before the animator exists and starts, otherwise the permanent
            // listener would toggle the buttons during the first runs.
            initializing = true;

            initButtons();

            // The animator must be built before animateShows, which starts it. The buttons are
            // already bound by the superclass constructor.
            setupScaleAnimator();

            // Buttons scale in one after another: shows, games, live stream, settings.
            animateShows();
        }
    }

    private void animateLiveStream() {
        startScaleIn(mLiveStream.mButton, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (selfRef.get() != null) {
                    // The listener removes itself before the next step starts. Otherwise the
                    // shared animator would call it again at the end of every later run and repeat
                    // the chain.
                    selfRef.get().scaleAnimator.removeListener(this);
                    animateSettings();
                }
            }
        });
    }

    private void startScaleIn(ImageButton button, AnimatorListenerAdapter listener) {
        // Each property holder has only an end value of 1, so the animator starts from the
        // button's current scale. Zeroing it here makes each run grow from nothing.
        button.setScaleX(0f);
        button.setScaleY(0f);
        // One animator serves all four buttons, so it is pointed at the next button before each
        // start.
        scaleAnimator.setTarget(button);
        if (listener != null) {
            scaleAnimator.addListener(listener);
        }
        scaleAnimator.start();
    }

    private void resetScale(HomeButton button) {
        button.mButton.setScaleX(0f);
        button.mButton.setScaleY(0f);
    }

    private void animateGames() {
        startScaleIn(mGames.mButton, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (selfRef.get() != null) {
                    selfRef.get().scaleAnimator.removeListener(this);
                    selfRef.get().animateLiveStream();
                }
            }
        });
    }

    private void animateSettings() {
        startScaleIn(mSettings.mButton, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (selfRef.get() != null) {
                    selfRef.get().scaleAnimator.removeListener(this);
                    // Only runs after the entry sequence use the longer 1000 ms duration. The
                    // entry runs keep 500 ms each.
                    selfRef.get().scaleAnimator.setDuration(1000);
                    selfRef.get().setButtonsEnabled(true);
                    selfRef.get().initializing = false;
                    // Runs at the end of the last step, so the reference is dropped only after the
                    // whole chain has finished.
                    selfRef.clear();
                    selfRef = null;
                }
            }
        });
    }

    private void animateShows() {
        startScaleIn(mShows.mButton, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (selfRef.get() != null) {
                    selfRef.get().scaleAnimator.removeListener(this);
                    selfRef.get().animateGames();
                }
            }
        });
    }

    private void setupScaleAnimator() {
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                mShows.mButton,
                PropertyValuesHolder.ofFloat(SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f));
        // Each run waits 500 ms and then grows over 500 ms, so the four-button entry takes about 4
        // s in total: shows 0.5–1 s, games 1.5–2 s, live stream 2.5–3 s and settings 3.5–4 s. The
        // overshoot interpolator briefly scales each button past 1.
        scaleAnimator.setStartDelay(500);
        scaleAnimator.setDuration(500);
        scaleAnimator.setInterpolator(new OvershootInterpolator());
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // During the entry sequence this listener does nothing, and the one-shot listeners
                // drive the enabled state instead.
                if (selfRef.get() != null && !initializing) {
                    selfRef.get().setButtonsEnabled(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (selfRef.get() != null && !initializing) {
                    selfRef.get().setButtonsEnabled(false);
                }
            }
        });
    }

    private void initButtons() {
        // This goes through HomeButton.setEnabled, which never dims, so the hidden buttons keep
        // their alpha while disabled.
        setButtonsEnabled(false);
        resetScale(mShows);
        resetScale(mGames);
        resetScale(mLiveStream);
        resetScale(mSettings);
    }

    private void setButtonsEnabled(boolean enabled) {
        mShows.setEnabled(enabled);
        mGames.setEnabled(enabled);
        mLiveStream.setEnabled(enabled);
        mSettings.setEnabled(enabled);
    }
}
