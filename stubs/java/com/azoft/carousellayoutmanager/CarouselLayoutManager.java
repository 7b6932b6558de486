// Stand-in for the azoft CarouselLayoutManager library: lays the items out side by side in one
// horizontal row, the item at the scroll position in the middle, side items drawn under it and
// transformed by the PostLayoutListener; the centred item is reported to the selection listeners.
package com.azoft.carousellayoutmanager;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int HORIZONTAL = 0;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    /** Transforms a laid out child by its distance from the centre, in items (negative: left). */
    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private final int orientation;
    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PostLayoutListener postLayoutListener;
    /** Scroll position in items: the adapter position at the centre, fractional between two. */
    private float scrollPosition;
    private int itemWidth;
    private int reportedCenterPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation) {
        // This stub throws for VERTICAL as well, unlike the azoft library, which also lays out
        // VERTICAL carousels.
        if (orientation != HORIZONTAL) {
            throw new IllegalArgumentException("only HORIZONTAL carousels are laid out");
        }
        this.orientation = orientation;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    /** Pixels to scroll so that the nearest item sits exactly in the middle. */
    public int getOffsetCenterView() {
        return Math.round((Math.round(scrollPosition) - scrollPosition) * itemWidth);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0) {
            throw new IllegalArgumentException("position can't be less than 0: " + position);
        }
        scrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return Math.round((scrollPosition - getPosition(view)) * itemWidth);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(Math.signum(targetPosition - scrollPosition), 0);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            reportedCenterPosition = RecyclerView.NO_POSITION;
            return;
        }
        scrollPosition = Math.max(0, Math.min(scrollPosition, state.getItemCount() - 1));
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0 || itemWidth == 0) {
            return 0;
        }
        float target = scrollPosition + dx / (float) itemWidth;
        int consumed = dx;
        if (target < 0 || target > count - 1) {
            target = Math.max(0, Math.min(target, count - 1));
            consumed = Math.round((target - scrollPosition) * itemWidth);
        }
        scrollPosition = target;
        fill(recycler, count);
        return consumed;
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);

        int center = Math.round(scrollPosition);
        View centerView = recycler.getViewForPosition(center);
        addView(centerView);
        measureChildWithMargins(centerView, 0, 0);
        itemWidth = Math.max(1, getDecoratedMeasuredWidth(centerView));
        layoutItem(centerView, center);

        // Each farther item goes under the nearer ones, so the centre item is drawn on top.
        int sideCount = (int) Math.ceil(getWidth() / 2f / itemWidth) + 1;
        for (int distance = 1; distance <= sideCount; distance++) {
            for (int position : new int[]{center - distance, center + distance}) {
                if (position >= 0 && position < count) {
                    View view = recycler.getViewForPosition(position);
                    addView(view, 0);
                    layoutItem(view, position);
                }
            }
        }

        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }

        reportCenterItem(center);
    }

    private void layoutItem(View view, int position) {
        measureChildWithMargins(view, 0, 0);
        int width = getDecoratedMeasuredWidth(view);
        int height = getDecoratedMeasuredHeight(view);
        int parentCenterX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int parentCenterY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        float diff = position - scrollPosition;
        int left = Math.round(parentCenterX + diff * itemWidth - width / 2f);
        int top = parentCenterY - height / 2;
        layoutDecoratedWithMargins(view, left, top, left + width, top + height);
        if (postLayoutListener != null) {
            postLayoutListener.transformChild(view, diff, orientation);
        }
    }

    /** Listeners hear of a new centre item after the layout pass, when the adapter may change. */
    private void reportCenterItem(int center) {
        if (center == reportedCenterPosition) {
            return;
        }
        reportedCenterPosition = center;
        handler.post(() -> {
            if (center == reportedCenterPosition) {
                for (OnCenterItemSelectionListener listener : new ArrayList<>(selectionListeners)) {
                    listener.onCenterItemChanged(center);
                }
            }
        });
    }
}
