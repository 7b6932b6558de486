/*
 * Base screen shown while a timer locks the app. It inflates the timer lock layout, binds it in
 * onViewCreated and sets the background image that each subclass chooses. The unlock button opens
 * a parental control dialog. Once that dialog reports it is unlocked, the timer is cancelled and
 * the hosting activity finishes.
 */
package com.jalneto.cbeebies.ui.fragment.timer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.timer.TimerManager;
import com.jalneto.cbeebies.ui.dialog.ParentalControlDialogFragment;
import com.jalneto.cbeebies.ui.fragment.BaseFragment;

import java.lang.ref.WeakReference;

public abstract class AbstractTimerFragment extends BaseFragment {

    ImageView mBackground;

    private Unbinder unbinder;

    /**
     * Subclasses return a drawable resource id; it is read once in onViewCreated, after the views
     * are bound.
     */
    protected abstract int getBackgroundResId(Context context);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_timer_lock, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onViewCreated; the unbinder is set only once onViewCreated
        // has run.
        unbinder.unbind();
    }

    public void onUnlockButtonClick() {

        final WeakReference<AbstractTimerFragment> fragmentRef = new WeakReference<>(this);

        ParentalControlDialogFragment dialog = new ParentalControlDialogFragment();
        dialog.setUnlockedListener(new ParentalControlDialogFragment.OnParentalControlUnlockedListener() {
            @Override
            public void onUnlocked() {

                // The dialog listener reaches the fragment through a weak reference and does
                // nothing if it is gone.
                if (fragmentRef.get() != null){
                    TimerManager.getInstance().cancelTimer(fragmentRef.get().getContext());
                    fragmentRef.get().getActivity().finish();
                }
            }
        });
        // Shown through the child fragment manager, so the dialog is tied to this fragment's
        // lifecycle.
        dialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        mBackground.setImageResource(getBackgroundResId(getContext()));
    }
}
