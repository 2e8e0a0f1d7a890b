package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.ui.MyChartTextView;

/**
 * WrapWidthTextView is a MyChartTextView whose width will only be as large as necessary to wrap the
 * text. That is, whereas a normal TextView or MyChartTextView would be as wide as the max width
 * available regardless of how much text is in it, this view's width will vary to fit the text. Note
 * that the width could be less than the minimum width set on the view as the width is always
 * necessary to wrap the text even if that's less than the minimum width.
 */
public class WrapWidthTextView extends MyChartTextView {

    public WrapWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The widest laid-out line sets the width. Zero lines give a width of 0.
     */
    private float maxLineWidth(Layout layout) {
        float maxWidthSoFar = 0;
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            float lineWidth = layout.getLineWidth(i);
            if (lineWidth > maxWidthSoFar) {
                maxWidthSoFar = layout.getLineWidth(i);
            }
        }
        return maxWidthSoFar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout newLayout = getLayout();
        if (newLayout != null) {
            int width = (int) Math.ceil(maxLineWidth(newLayout)) + getCompoundPaddingLeft() + getCompoundPaddingRight();
            setMeasuredDimension(width, getMeasuredHeight());
        }
    }

}
