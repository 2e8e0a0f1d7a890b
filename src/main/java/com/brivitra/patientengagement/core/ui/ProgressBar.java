// A flat horizontal progress bar: the completed part over a background track (the empty color while nothing is done).
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Everything is drawn in onDraw with one reused Paint and RectF, so a redraw allocates nothing.
 */
public class ProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Used for the whole track only while completion is 0; both track colors start as light gray.
     */
    @ColorInt private int emptyBarColor = Color.LTGRAY;
    @ColorInt private int backgroundBarColor = Color.LTGRAY;
    @ColorInt private int completionBarColor = Color.DKGRAY;
    /**
     * Kept between 0 and 1 by setCompletionPercentage; it starts at 0, so a new bar shows the
     * empty color.
     */
    private float completion;

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEmptyBarColor(@ColorInt int color) {
        emptyBarColor = color;
        invalidate();
    }

    public void setBackgroundBarColor(@ColorInt int color) {
        backgroundBarColor = color;
        invalidate();
    }

    public void setCompletionBarColor(@ColorInt int color) {
        completionBarColor = color;
        invalidate();
    }

    /**
     * @param completion the completed fraction, from 0 to 1
     */
    public void setCompletionPercentage(float completion) {
        // Takes a fraction, not a percent: half done is 0.5, while 1.3 is clamped to 1 and -0.2 to
        // 0.
        this.completion = Math.max(0f, Math.min(1f, completion));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the inner height turns both ends into full semicircles.
        float radius = height / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        // The track is drawn first over the whole area inside the padding.
        paint.setColor(completion > 0f ? backgroundBarColor : emptyBarColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (completion > 0f) {
            // Only the right edge moves, so the completed part is painted over the track from the
            // left; a width of 200 with completion 0.25 gives a 50 px bar.
            rect.right = rect.left + width * completion;
            paint.setColor(completionBarColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
