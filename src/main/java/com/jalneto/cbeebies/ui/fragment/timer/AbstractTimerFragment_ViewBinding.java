/*
 * Binds AbstractTimerFragment's background image view and routes clicks on the unlock button to
 * onUnlockButtonClick through a debouncing listener. unbind clears the image field and removes the
 * click listener.
 */
package com.jalneto.cbeebies.ui.fragment.timer;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class AbstractTimerFragment_ViewBinding implements Unbinder {

    private AbstractTimerFragment target;

    /**
     * Kept so unbind can remove the click listener it was given.
     */
    private View unlockButton;

    public AbstractTimerFragment_ViewBinding(final AbstractTimerFragment fragment, View source) {

        this.target = fragment;

        fragment.mBackground = Utils.findRequiredViewAsType(source, R.id.timer_lock_background, "field 'mBackground'", ImageView.class);
        unlockButton = Utils.findRequiredView(source, R.id.timer_lock_unlock, "method 'onUnlockButtonClick'");
        // The debouncing listener guards against rapid repeat taps, so a double tap does not open
        // two dialogs.
        unlockButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onUnlockButtonClick();
            }
        });
    }

    @Override
    public void unbind() {

        AbstractTimerFragment target = this.target;
        // A second unbind call fails here, because the target is cleared on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBackground = null;

        unlockButton.setOnClickListener(null);
        unlockButton = null;
    }
}
