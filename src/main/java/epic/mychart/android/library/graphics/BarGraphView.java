package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

/**
 * Bar Graph View. It supports positive and negative point series
 */
public final class BarGraphView extends GraphDataView {
    public SeriesCanvasHelper getBarCanvasHelper() {
        return barCanvasHelper;
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return getBarCanvasHelper();
    }

    private final SeriesCanvasHelper barCanvasHelper = new SeriesCanvasHelper();

    /**
     * Enum to make it easy to specify common bar widths
     */
    public enum BarStyle {

        /**
         * A Bar width that takes up all available width
         */
        XLARGE {
            @Override
            double ratioToBarWidth() { return 1.0; }
        },

        /**
         * A Bar Width that is 90% available width
         */
        LARGE {
            @Override
            double ratioToBarWidth() { return 0.9; }
        },

        /**
         * A Bar width that is 80% available width
         */
        MEDIUM {
            @Override
            double ratioToBarWidth() { return 0.8; }
        },

        /**
         * A Bar width that is 70% of available width
         */
        SMALL {
            @Override
            double ratioToBarWidth() { return 0.7; }
        },

        /**
         * A Bar width that is 60% of available width
         */
        XSMALL {
            @Override
            double ratioToBarWidth() { return 0.6; }
        };

        abstract double ratioToBarWidth();
    }



    /** The style of bar to show */
    private BarStyle barStyle = BarStyle.LARGE;

    /** The default alpha level for bars. */
    private int barAlpha = getResources().getInteger(R.integer.wp_graph_bar_alpha);

    /** The color of the baseline. */
    private int baseLineColor = getResources().getColor(R.color.wp_graph_bar_base_line);

    /** Graph data for this view. */
    private ValueSeries graphData;

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each bar gets an equal slot of the plot width; with 10 values on a 500-unit plot and LARGE
     * style, the bar is 50 * 0.9 = 45 units wide.
     */
    private double getLogicalBarWidth()
    {
        double space = getBarCanvasHelper().getPlotWidth();
        // The maximum space each bar can take up. The actual width of the bar varies depending on style.
        double barSpace = space / graphData.getCount();
        return barSpace * barStyle.ratioToBarWidth();
    }

    /**
     * Draw all bars in the series.
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     */
    private void drawBars(Canvas canvas) {
        // Draw everything.
        drawRange(canvas, graphData);
        drawBaseLine(canvas);

        int dataPointCount = graphData.getCount();
        // Stays at -1 unless a nonzero value is drawn, which is how the last-reading line is
        // skipped for all-zero data.
        double barCenter = -1f;
        for (int i = 0; i < dataPointCount; i++) {
            double value = graphData.valueAt(i);
            // Zero values get no bar, and only the last nonzero one sets where the last-reading
            // line goes.
            if (!GraphUtils.isZero(value)) {
                barCenter = getBarX(i, graphData);
                drawBar(canvas, barCenter, getBarCanvasHelper().valueToLogicalY(value), value > 0, getStatusColor(graphData.isOutOfRange(value)));
            }
        }

        if(barCenter > -1)
        {
            drawLastReadingLine(canvas, getBarCanvasHelper().logicalToValueX(barCenter));
        }
    }

    /**
     * Draws a single bar. The bar is always centered at the given x value but can be either growing up (positive) or down (negative).
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     * @param centerX The center position of the bar
     * @param valueY The y value where the top of the bar should be drawn.
     * @param positive A boolean value that indicates whether the bar should be drawn in the positive or negative direction.
     * @param color The color with which to draw the data.
     */
    private void drawBar(Canvas canvas, double centerX, double valueY, boolean positive, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(barAlpha);

        double barWidth = getLogicalBarWidth();
        CanvasHelper dataCanvasHelper = getBarCanvasHelper();
        float left = dataCanvasHelper.logicalXToPixel(centerX - barWidth / 2);
        // Positive bars run from the value down to the bottom edge; negative bars run from the
        // bottom edge down to the value.
        float top = positive ? getBarCanvasHelper().logicalYToPixel(valueY) : getBarCanvasHelper().getBottomPixel();
        float right = getBarCanvasHelper().logicalXToPixel(centerX + barWidth / 2);
        float bottom = positive ? getBarCanvasHelper().getBottomPixel() : getBarCanvasHelper().logicalYToPixel(valueY);

        canvas.drawRect(left, top, right, bottom, paint);
        // The fill uses the bar alpha; the edge line at the bar's far end is redrawn at full
        // opacity in the same color.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(0xff);
        if (positive) {
            canvas.drawLine(left, top, right, top, paint);
        } else {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
    }

    /**
     * Draw the baseline that bars grow and shrink away from
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     */
    private void drawBaseLine(Canvas canvas) {
        double baseY = getBarCanvasHelper().getBottomPadding();
        drawLine(
                canvas,
                getBarCanvasHelper().getLeftPadding(),
                baseY,
                getBarCanvasHelper().getRightEdge(),
                baseY,
                baseLineColor
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view cannot draw without a series from setupBarData and a positive logical size, so
        // it throws instead.
        if ((graphData == null) || viewWidth <= 0 || viewHeight <= 0) {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }
        // Setup must come before the range is widened and the series included, and all three
        // before any drawing, since drawing reads the resulting bounds.
        getBarCanvasHelper().setup(graphData, getWidth(), getHeight(), viewWidth, viewHeight, yAxisWidth, dataPaddingRight, dataPaddingLeft, dataPaddingTop);
        getBarCanvasHelper().extendMinX(startTimeMillis);
        getBarCanvasHelper().extendMaxX(endTimeMillis);
        getBarCanvasHelper().includeSeries(graphData);
        drawPointSeries(canvas, graphData);
        drawBars(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean hasData() {
        // Throws if setupBarData has not been called.
        return !graphData.isEmpty();
    }

    /**
     * Compute the logical X-coordinate of the center of the given bar.
     * @param barIndex A zero-based index of the bar. This should be strictly less than the number of values in the series.
     * @param series The series the bar belongs to
     * @return The logical X value of the center of the bar or {@link Double#MIN_VALUE} if there is no bar with the given index.
     */
    public double getBarX(int barIndex, ValueSeries series) {
        // A negative index is not rejected here.
        if (barIndex >= series.getCount()) {
            return Double.MIN_VALUE;
        }
        // With 4 bars, index 1 maps to 1.5 / 4 = 0.375 of the plot width from the left padding.
        double scaledIndex = barIndex + 0.5; // add 0.5 to get to the center of the bar
        double range = series.getCount();
        double plotWidth = getBarCanvasHelper().getPlotWidth();
        return getBarCanvasHelper().getLeftPadding() + (scaledIndex / range) * plotWidth;
    }

    /**
     * Sets up bar data for the view
     * @param series ValueSeries - the Bar Graph data
     */
    public void setupBarData(ValueSeries series)
    {
        graphData = series;
    }
}
