/*
 * Base dialog fragment that reports its lifecycle to a host activity implementing
 * VisibilityListener. It calls onFragmentReady once the activity is created and
 * onVisibilityChanged with the visible flag when the view is torn down. It also calls
 * LanguageUtils.applyLocale in onCreate, before any subclass view is inflated.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalneto.cbeebies.utils.LanguageUtils;

public class BaseVisibilityFragment extends DialogFragment {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);

        void onFragmentReady();
    }

    /**
     * Set to true on each attach and reported as is in onDestroyView; it is protected so
     * subclasses can change it.
     */
    protected boolean visible;
    private VisibilityListener visibilityListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (visibilityListener != null) {
            visibilityListener.onFragmentReady();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        visible = true;

        try {
            // An activity that does not implement the interface leaves the listener null, and the
            // callbacks are skipped.
            visibilityListener = (VisibilityListener) getActivity();
        } catch (ClassCastException e) {
            visibilityListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageUtils.applyLocale(getContext());
    }

    @Override
    public void onDestroyView() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visible);
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        visibilityListener = null;
    }
}
