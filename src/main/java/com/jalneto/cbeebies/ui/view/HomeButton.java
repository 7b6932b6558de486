/*
 * Wraps an ImageButton in a FrameLayout so that enabled state, click listeners and touch listeners
 * set on the wrapper also reach the inner button. The button's image comes from a custom styled
 * attribute read once at construction. setEnabledAndDim can also fade the inner button when it is
 * disabled.
 */
package com.jalneto.cbeebies.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.jalneto.cbeebies.R;

public class HomeButton extends FrameLayout {

    ImageButton mButton;

    public HomeButton(Context context) {
        this(context, null, 0);
    }

    public HomeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            inflate(context, R.layout.view_home_button, this);
            ButterKnife.bind(this);
            // The frame takes on the inner button's drawable states, such as pressed, so its own
            // background can follow them.
            setAddStatesFromChildren(true);

            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HomeButton, 0, 0);
            try {
                // Index 0 is the first attribute of the HomeButton styleable. A result of 0 means
                // it was not set, and then the image from the inflated layout is kept.
                int resId = a.getResourceId(0, 0);
                if (resId != 0) {
                    mButton.setImageResource(resId);
                }
            } finally {
                // Recycling in finally returns the TypedArray even if setting the image throws.
                a.recycle();
            }
        }
    }

    public void setEnabledAndDim(boolean enabled, boolean dim) {
        super.setEnabled(enabled);
        mButton.setEnabled(enabled);
        if (dim) {
            // Alpha changes only when dim is true: a disabled button drops to 60% opacity and an
            // enabled one returns to full. With dim false, the alpha stays as it was.
            float alpha = enabled ? 1f : .6f;
            mButton.setAlpha(alpha);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Plain setEnabled never touches alpha, so a button dimmed earlier stays dimmed after it
        // is re-enabled this way.
        setEnabledAndDim(enabled, false);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mButton.setOnClickListener(l);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mButton.setOnTouchListener(l);
    }
}
