// A row of segments, one for each page of a chapter, coloured by the patient's response to the page
// (understood, has questions, or none yet).
package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Nothing is drawn until a data provider is set, and each colour stays 0, which Android draws as
 * fully transparent, until its setter runs.
 */
public class CaterpillarView extends View {

    public enum SegmentState {
        DEFAULT,
        POSITIVE,
        NEGATIVE
    }

    /** Gives the number of segments and the state of each. */
    public interface DataProvider {
        int getCount();

        SegmentState getSegmentState(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DataProvider dataProvider;
    private int positiveColor;
    private int negativeColor;
    private int defaultColor;

    public CaterpillarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
        // Each setter calls invalidate so that the next frame redraws with the new value.
        invalidate();
    }

    public void setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
        invalidate();
    }

    public void setNegativeColor(int negativeColor) {
        this.negativeColor = negativeColor;
        invalidate();
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing provider counts as zero segments, and zero segments draw nothing, which also
        // keeps the width calculation from dividing by zero.
        int count = dataProvider != null ? dataProvider.getCount() : 0;
        if (count == 0) {
            return;
        }
        // Each gap is half the view's height, and the segments share the remaining width equally,
        // with the last one ending at the right edge; for width 100, height 10 and 3 segments, the
        // gap is 5, each segment is (100 - 10) / 3 = 30 wide, and the segments start at 0, 35 and
        // 70.
        float gap = getHeight() / 2f;
        float width = (getWidth() - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            switch (dataProvider.getSegmentState(i)) {
                case POSITIVE:
                    paint.setColor(positiveColor);
                    break;
                case NEGATIVE:
                    paint.setColor(negativeColor);
                    break;
                // DEFAULT and any state not listed above use the default colour.
                default:
                    paint.setColor(defaultColor);
            }
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
