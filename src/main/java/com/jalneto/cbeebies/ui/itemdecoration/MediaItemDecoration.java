/*
 * Spaces out grid items in a RecyclerView. Every item gets a left offset of one divider. Its top
 * offset depends on the item's place within each group of spanCount items, found from the adapter
 * position modulo spanCount.
 */
package com.jalneto.cbeebies.ui.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalneto.cbeebies.R;

public class MediaItemDecoration extends RecyclerView.ItemDecoration {

    private final int dividerSize;
    private final int spanCount;

    public MediaItemDecoration(Context context, int spanCount) {
        dividerSize = context.getResources().getDimensionPixelSize(R.dimen.episode_divider);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With spanCount 3, position 4 gives 1 and gets half a divider on top, and position 5
        // gives 2 and gets a full divider. A position of -1 (no adapter position) gives a negative
        // or zero remainder, which falls into the zero-offset case.
        int relativePosition = position % spanCount;
        int vertical;

        // The first item of a span gets no top offset, the second half of the divider, the rest a full divider.
        if (relativePosition == 1) {
            vertical = dividerSize / 2;
        } else if (relativePosition > 1) {
            vertical = dividerSize;
        } else {
            vertical = 0;
        }
        outRect.set(dividerSize, vertical, 0, 0);
    }
}
