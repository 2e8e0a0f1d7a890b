/*
 * Draws a card shape: a filled rounded rectangle covering the whole view, with a dashed outline
 * drawn over the same rectangle, both with a 16 dp corner radius converted to pixels. None of the
 * four constructors sets up the paints or radius, so they are created lazily on the first onDraw
 * call.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class DashedCardView extends View {
    private Paint _backgroundPaint;
    private Paint _dashedPaint;
    private float _radius;

    public DashedCardView(Context context) {
        super(context);
    }

    public DashedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DashedCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds both paints and the radius together. The dash effect alternates a dash of
     * wp_dashed_length pixels with a gap of wp_dashed_space_length pixels, starting at phase 0,
     * and each dimension is read as a whole pixel size.
     */
    private void init() {
        _radius = UiUtil.convertDpToPixels(getContext(), 16);
        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        _backgroundPaint.setAntiAlias(true);
        _backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        _dashedPaint = new Paint();
        _dashedPaint.setStyle(Paint.Style.STROKE);

        float dashLength = getResources().getDimensionPixelSize(R.dimen.wp_dashed_length);
        float dashLengthEmpty = getResources().getDimensionPixelSize(R.dimen.wp_dashed_space_length);
        float dashLineWidth = getResources().getDimensionPixelSize(R.dimen.wp_dashed_width);

        _dashedPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLengthEmpty}, 0));
        _dashedPaint.setColor(getResources().getColor(R.color.wp_Grey69));
        _dashedPaint.setAntiAlias(true);
        _dashedPaint.setStrokeWidth(dashLineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // _backgroundPaint doubles as the flag that init has run; init assigns both paints in one
        // call, so checking one of them is enough.
        if (_backgroundPaint == null) {
            init();
        }

        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _radius, _radius, _backgroundPaint);

        // Drawn after the fill so the dashes sit on top of the background instead of being covered
        // by it.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _radius, _radius, _dashedPaint);
    }
}
