// A progress arc (open at the bottom) with the percent in its centre and a caption below it.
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

public class ArcProgress extends View {

    /**
     * Canvas angles run clockwise from the right, so the arc starts at 135 degrees (lower left)
     * and sweeps 270 to 45 degrees (lower right), leaving a 90-degree gap at the bottom.
     */
    private static final float ARC_ANGLE = 270f;
    private static final float START_ANGLE = 135f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidth;
    private float progress;
    @ColorInt private int finishedStrokeColor = Color.DKGRAY;
    @ColorInt private int unfinishedStrokeColor = Color.LTGRAY;
    @Nullable private String bottomText;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp in pixels; for example, density 2.0 gives 16 px.
        strokeWidth = 8 * context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress the percent done, from 0 to 100
     */
    public void setProgress(float progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0; the sweep and the percent text
        // in onDraw rely on this range.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeColor(@ColorInt int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(@ColorInt int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setBottomText(@Nullable String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc fits the largest centred square; for example, a 300×200 view gives size 200,
        // left 50 and top 0.
        float size = Math.min(getWidth(), getHeight());
        // The rectangle is inset by half the stroke so the stroke's outer edge stays inside the
        // square instead of being clipped.
        float inset = strokeWidth / 2f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);

        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcRect, START_ANGLE, ARC_ANGLE, false, arcPaint);
        // Skipped at zero. Otherwise the finished sweep is proportional from the same start, so
        // 40% draws 270 × 0.4 = 108 degrees over the grey track.
        if (progress > 0f) {
            arcPaint.setColor(finishedStrokeColor);
            canvas.drawArc(arcRect, START_ANGLE, ARC_ANGLE * progress / 100f, false, arcPaint);
        }

        textPaint.setTextSize(size / 4f);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centred on the arc's centre.
        float centreY = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        // Math.round shows 42.5 as 43 and 42.4 as 42.
        canvas.drawText(Math.round(progress) + "%", arcRect.centerX(), centreY, textPaint);
        if (bottomText != null) {
            textPaint.setTextSize(size / 10f);
            // The baseline is raised by the descent so the caption's lowest glyph parts rest on
            // the arc's bottom edge, inside the open gap.
            canvas.drawText(bottomText, arcRect.centerX(), arcRect.bottom - textPaint.descent(), textPaint);
        }
    }
}
