/*
 * Section menu that slides down into place above a separate dimming frame, the shouter, which
 * appears together with it. show builds one translation animator on first use and plays it
 * forward, and hide plays the same animator in reverse. The animator's listener flips shown at the
 * end of each run and hides the menu and the shouter after a reverse run. Tapping the shouter
 * calls hide, and the listener uses shouter, so setShouter must be called before show.
 */
package com.jalneto.cbeebies.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.jalneto.cbeebies.R;

import java.lang.ref.WeakReference;

public class SectionMenuView extends BaseMenuView {
    private FrameLayout shouter;
    private ObjectAnimator animator;
    private final WeakReference<SectionMenuView> selfRef = new WeakReference<>(this);
    /**
     * Flipped only when a run ends, so it still holds the previous value while an animation is
     * playing.
     */
    private boolean shown = false;

    public SectionMenuView(Context context) {
        this(context, null, 0);
    }

    public SectionMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // 10 dp of top padding converted to pixels for this screen, for example 30 px at a density
        // of 3.
        setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, dm), 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void hide() {
        // Does nothing before the first show, because the animator has not been created yet.
        if (shown && animator != null) {
            animator.reverse();
        }
    }

    public void show() {
        if (!shown) {
            if (animator == null) {
                // Created on the first show and reused afterwards, both forward for show() and
                // reversed for hide(). It slides down by the menu's own height, measured here
                // because the menu is still gone.
                measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                // Slides from minus the measured height to 0. A menu 120 px tall starts 120 px
                // above its resting place and settles there, briefly overshooting.
                animator = ObjectAnimator.ofFloat(SectionMenuView.this, TRANSLATION_Y, -getMeasuredHeight(), 0);
                animator.setInterpolator(new OvershootInterpolator());
                // Uses the platform's medium animation duration rather than a fixed number of
                // milliseconds.
                animator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (selfRef.get() != null) {
                            // If shown is still true when a run ends, the run was the reverse
                            // started by hide, so both views are removed from layout.
                            if (shown) {
                                shouter.setVisibility(GONE);
                                setVisibility(GONE);
                            }
                            // The flip happens only here, so a run that never reaches its end
                            // leaves shown unchanged.
                            shown = !shown;
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (selfRef.get() != null) {
                            // On a forward run, shown is false, and the views must be visible
                            // before the slide starts or it would not be seen. A reverse run
                            // leaves visibility alone until it ends.
                            if (!shown) {
                                shouter.setVisibility(VISIBLE);
                                setVisibility(VISIBLE);
                            }
                        }
                    }
                });
            }
            animator.start();
        }
    }

    public void setShouter(FrameLayout frame) {
        shouter = frame;
        // The frame gets the black_50 colour as its background, and a tap anywhere on it hides the
        // menu.
        shouter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_50));
        shouter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selfRef.get() != null) {
                    hide();
                }
            }
        });
    }
}
