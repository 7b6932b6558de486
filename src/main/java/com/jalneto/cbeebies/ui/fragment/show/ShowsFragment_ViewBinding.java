/*
 * Connects a ShowsFragment to the views of its inflated layout and releases them again. The
 * constructor first binds the base section fragment's views. It then looks up the content frame,
 * progress indicator, list, line image and open-section button by id and type. unbind nulls those
 * five fields before releasing the base bindings.
 */
package com.jalneto.cbeebies.ui.fragment.show;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.ui.fragment.BaseSectionFragment_ViewBinding;
import com.wang.avi.AVLoadingIndicatorView;

public class ShowsFragment_ViewBinding extends BaseSectionFragment_ViewBinding {

    private ShowsFragment target;

    public ShowsFragment_ViewBinding(ShowsFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws when an id is missing or the view has another type, so the
        // layout must contain all five views with these types.
        target.mContent = Utils.findRequiredViewAsType(source, R.id.home_content, "field 'mContent'", FrameLayout.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", AVLoadingIndicatorView.class);
        target.mShows = Utils.findRequiredViewAsType(source, R.id.shows, "field 'mShows'", RecyclerView.class);
        target.mLine = Utils.findRequiredViewAsType(source, R.id.line, "field 'mLine'", ImageView.class);
        target.mOpenSection = Utils.findRequiredViewAsType(source, R.id.open_section, "field 'mOpenSection'", ImageButton.class);
    }

    @Override
    public void unbind() {

        ShowsFragment target = this.target;
        if (target == null) {
            // A second unbind call fails here, because the target is cleared on the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mContent = null;
        target.mProgress = null;
        target.mShows = null;
        target.mLine = null;
        target.mOpenSection = null;

        super.unbind();
    }
}
