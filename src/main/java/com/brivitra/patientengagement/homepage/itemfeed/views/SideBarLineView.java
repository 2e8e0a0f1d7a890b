/*
 * Draws a vertical bar along one side edge of the view: the left edge when the right-to-left
 * resource flag is set, otherwise the right edge. The bar is built from a top piece, a middle
 * rectangle and a bottom piece. Depending on the corner position, each end either stops one margin
 * short of the view edge with a round cap or runs flat to the edge. The setters only store the
 * line color and corner position, and onDraw reads them at the next draw.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.homepage.R;

public class SideBarLineView extends View {

    private Paint paint;

    private int lineWidth;
    private int lineColor = Color.BLACK;
    private CornerPosition roundedCornerPosition = CornerPosition.None;
    private int margin;

    public enum CornerPosition {
        Top,
        Bottom,
        Both,
        None
    }

    public SideBarLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SideBarLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(lineColor);

        // Both sizes are read once, in pixels, and are used by onDraw as the bar width and the
        // inset of a rounded end.
        lineWidth = getResources().getDimensionPixelSize(R.dimen.wp_feed_side_bar_line_width);
        margin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    private boolean isBottomRounded() {
        return roundedCornerPosition == CornerPosition.Bottom || roundedCornerPosition == CornerPosition.Both;
    }

    private boolean isTopRounded() {
        return roundedCornerPosition == CornerPosition.Top || roundedCornerPosition == CornerPosition.Both;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint color is set on every draw so that a color given through setLineColor takes
        // effect.
        paint.setColor(lineColor);
        int left;
        int right;
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            left = 0;
            right = lineWidth;
        } else {
            left = getWidth() - lineWidth;
            right = getWidth();
        }

        // Example with height 100, margin 16 and width 4: the round caps span 16 to 20 and 80 to
        // 84, and the middle spans 18 to 82. A flat top runs from 0 to 20 and a flat bottom from
        // 80 to 100.
        int topRectTop = margin;
        int topRectBottom = topRectTop + lineWidth;
        int bottomRectTop = getHeight() - margin - lineWidth;

        // Top of the line
        if (isTopRounded()) {
            // A square cap with both radii at half the width draws as a circle. The middle
            // overlaps it by half the width so no gap shows. For an odd width, integer division
            // rounds the radius down.
            canvas.drawRoundRect(left, topRectTop, right, topRectBottom, lineWidth / 2, lineWidth / 2, paint);
        } else {
            canvas.drawRect(left, 0, right, topRectBottom, paint);
        }

        // Middle of the line
        canvas.drawRect(left, topRectBottom - lineWidth / 2, right, bottomRectTop + lineWidth / 2, paint);

        // Bottom of the line
        if (isBottomRounded()) {
            canvas.drawRoundRect(left, bottomRectTop, right, getHeight() - margin, lineWidth / 2, lineWidth / 2, paint);
        } else {
            canvas.drawRect(left, bottomRectTop, right, getHeight(), paint);
        }
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setRoundedCornerPosition(CornerPosition roundedCornerPosition) {
        this.roundedCornerPosition = roundedCornerPosition;
    }

}
