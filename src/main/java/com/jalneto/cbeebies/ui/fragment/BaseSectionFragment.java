/*
 * Section screens built on the home base. They also look up a MediaLoadFailedListener on the
 * activity, and they require the menu view to be a SectionMenuView, which opens from a button and
 * is tinted with the color the subclass supplies.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jalneto.cbeebies.ui.view.SectionMenuView;

public abstract class BaseSectionFragment extends BaseHomeFragment {
    protected MediaLoadFailedListener mediaLoadFailedListener;

    FrameLayout mSectionMenuShouter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.mediaLoadFailedListener = (MediaLoadFailedListener) getActivity();
        } catch (ClassCastException exception) {
            this.mediaLoadFailedListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.mediaLoadFailedListener = null;
    }

    protected abstract int getSectionColor();

    public void onOpenSectionButtonClick() {
        ((SectionMenuView) mMenuView).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mMenuView and mSectionMenuShouter are bound inside super.onViewCreated, so the casts and
        // calls below must follow it. A layout whose menu_view is not a SectionMenuView fails here
        // with a ClassCastException.
        super.onViewCreated(view, savedInstanceState);

        ((SectionMenuView) mMenuView).setShouter(mSectionMenuShouter);
        mMenuView.setBackgroundColor(getSectionColor());
    }
}
