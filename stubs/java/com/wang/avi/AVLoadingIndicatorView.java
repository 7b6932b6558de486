// Stand-in for the AVLoadingIndicatorView library: a loading indicator drawn as three dots in the
// indicator colour; show() makes it visible and hide() removes it from the layout.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three still dots at 1/6, 3/6 and 5/6 of the padded width, radius 0.8 times min(width/6,
 * height/2); the library's indicators animate.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width / 6f, height / 2f) * 0.8f;
        float centreY = getPaddingTop() + height / 2f;
        for (int i = 0; i < 3; i++) {
            float centreX = getPaddingLeft() + width * (2 * i + 1) / 6f;
            canvas.drawCircle(centreX, centreY, radius, paint);
        }
    }
}
