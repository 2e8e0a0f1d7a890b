// A grid that fits as many columns of the set item width as its width allows, and spreads the spare width between them.
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Visible children fill the rows left to right in child order, GONE children are skipped, and each
 * row is as tall as its tallest child.
 */
public class SmartGridLayout extends ViewGroup {

    /**
     * 0, the default, puts every item in one column.
     */
    private int m_itemWidth;

    public SmartGridLayout(Context context) {
        super(context);
    }

    public SmartGridLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The width of one item in pixels; 0 lays all items in one column. */
    public void setItemWidth(int itemWidth) {
        m_itemWidth = Math.max(0, itemWidth);
        requestLayout();
    }

    private int getColumnCount(int contentWidth) {
        // Content 1000 px wide with items of 300 gives 3 columns; content narrower than one item
        // still gives 1.
        return m_itemWidth <= 0 ? 1 : Math.max(1, contentWidth / m_itemWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount(contentWidth);
        // Integer division: 1000 / 3 gives 333, and the pixel left over stays empty at the right.
        int columnWidth = contentWidth / columns;
        // Each child is measured exactly at the item width, or at the column width if that is
        // smaller; with no item width it fills its column. An item of 300 in a 333 px column stays
        // 300.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(m_itemWidth > 0 ? Math.min(m_itemWidth, columnWidth) : columnWidth, MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // An unspecified height lets each child choose its own height.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // When a row reaches the column count, its height is added and a new row starts.
            if (++column == columns) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        // Adds the last, partly filled row; with no visible children the height is only the
        // padding.
        height += rowHeight;
        // The width is always the size the parent offers, even for wrap_content; resolveSize keeps
        // the height within an exact or at-most limit.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Columns are worked out again from the final bounds with the same formula as onMeasure,
        // so both agree when those bounds match the measured width.
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount(contentWidth);
        int columnWidth = contentWidth / columns;
        int top = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each item is centred in its column.
            int left = getPaddingLeft() + column * columnWidth + (columnWidth - child.getMeasuredWidth()) / 2;
            // A 300 px child in a 333 px column is shifted by 16 px, so in the second column it
            // starts at the left padding plus 349.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == columns) {
                // The next row starts below the tallest child of the row just finished.
                top += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
    }
}
