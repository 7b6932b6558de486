// Stand-in for the fenchtose Tooltip library: shows a content view above or below an anchor view,
// with a tip pointing at the anchor, inside a given container; it can cancel itself after a time.
package com.fenchtose.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

public class Tooltip extends ViewGroup {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;

    /** The triangle between the content and the anchor. */
    public static class Tip {
        final int width;
        final int height;
        final int color;

        public Tip(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    private final View anchor;
    private final View content;
    private final int position;
    private final int padding;
    private final Tip tip;
    private final boolean autoAdjust;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tipPath = new Path();
    private final Runnable cancel = this::dismiss;

    private Tooltip(Builder builder) {
        super(builder.context);
        anchor = builder.anchor;
        content = builder.content;
        position = builder.position;
        padding = builder.padding;
        tip = builder.tip;
        autoAdjust = builder.autoAdjust;
        if (tip != null) {
            tipPaint.setColor(tip.color);
        }
        setWillNotDraw(false);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content);
    }

    /** Takes the tooltip and its content out of the container; nothing happens a second time. */
    public void dismiss() {
        removeCallbacks(cancel);
        removeView(content);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChild(content,
            MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * padding), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int[] anchorLocation = new int[2];
        int[] ownLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        getLocationInWindow(ownLocation);
        int anchorLeft = anchorLocation[0] - ownLocation[0];
        int anchorTop = anchorLocation[1] - ownLocation[1];
        int anchorBottom = anchorTop + anchor.getHeight();
        int anchorCentreX = anchorLeft + anchor.getWidth() / 2;

        int tipHeight = tip != null ? tip.height : 0;
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        // Any position other than TOP puts the content below the anchor in this stub, unlike the
        // fenchtose library, which also places it LEFT or RIGHT of the anchor.
        boolean above = position == TOP;
        if (autoAdjust) {
            if (above && anchorTop - padding - tipHeight - height < 0) {
                above = false;
            } else if (!above && anchorBottom + padding + tipHeight + height > getHeight()) {
                above = true;
            }
        }

        int left = anchorCentreX - width / 2;
        if (autoAdjust) {
            left = Math.max(padding, Math.min(left, getWidth() - padding - width));
        }
        int top = above ? anchorTop - padding - tipHeight - height : anchorBottom + padding + tipHeight;
        content.layout(left, top, left + width, top + height);

        tipPath.reset();
        if (tip != null) {
            int base = above ? top + height : top;
            int apex = above ? base + tip.height : base - tip.height;
            tipPath.moveTo(anchorCentreX - tip.width / 2f, base);
            tipPath.lineTo(anchorCentreX + tip.width / 2f, base);
            tipPath.lineTo(anchorCentreX, apex);
            tipPath.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(tipPath, tipPaint);
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int position = TOP;
        private View content;
        private ViewGroup root;
        private int padding;
        private Tip tip;
        private boolean autoAdjust;
        private int autoCancel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View view, int position) {
            this.anchor = view;
            this.position = position;
            return this;
        }

        public Builder content(View view) {
            this.content = view;
            return this;
        }

        public Builder into(ViewGroup root) {
            this.root = root;
            return this;
        }

        public Builder withPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder withTip(Tip tip) {
            this.tip = tip;
            return this;
        }

        /** Lets the tooltip flip to the other side of the anchor and shift to stay in the container. */
        public Builder autoAdjust(boolean autoAdjust) {
            this.autoAdjust = autoAdjust;
            return this;
        }

        /** Dismisses the tooltip this many milliseconds after it is shown; 0 keeps it. */
        public Builder autoCancel(int timeInMilli) {
            this.autoCancel = timeInMilli;
            return this;
        }

        /** Adds the tooltip to the container and returns it. */
        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            root.addView(tooltip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (autoCancel > 0) {
                tooltip.postDelayed(tooltip.cancel, autoCancel);
            }
            return tooltip;
        }
    }
}
