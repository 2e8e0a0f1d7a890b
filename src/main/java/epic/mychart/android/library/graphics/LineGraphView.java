package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

import java.util.List;

import static epic.mychart.android.library.graphics.GraphUtils.isEqual;

/**
 * Graph that draws a series of points connected by lines.  Optionally, points can be marked with a
 * flag to indicate some kind of alert status.
 */
public class LineGraphView extends GraphDataView {

    /**
     * Owned by this view and returned by getCanvasHelper, so the base class and the drawing below
     * map values through the same bounds.
     */
    private final LineCanvasHelper lineHelper = new LineCanvasHelper();
    /**
     * Pixel size from resources; setRadius only replaces it with a positive value.
     */
    private float radius = getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
    private LineSeries[] series; // Line traces to draw.


    public LineGraphView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public LineGraphView(Context context, AttributeSet attributes, int style) {
        super(context, attributes, style);
    }

    /**
     * The (x, y) coordinates define two points on a line. Returns the x value on this line at the
     * given y value.
     *
     * @param xOne x-coordinate of the first point defining the line.
     * @param yOne y-coordinate of the first point defining the line.
     * @param xTwo x-coordinate of the second point defining the line.
     * @param yTwo y-coordinate of the second point defining the line.
     * @param yValue y value whose x value is needed.
     * @return The interpolated x value, or -1 when the line is horizontal.
     */
    private double interpolateX(double xOne, double yOne, double xTwo, double yTwo, double yValue) {

        // A horizontal line never reaches any other y value, so -1 tells callers there is no
        // crossing; callers only use results that are zero or more.
        if (isEqual(yOne, yTwo)) {
            return -1;
        }

        // A vertical segment crosses every y at its own x, and skipping the slope avoids a
        // division that makes no sense here.
        if (isEqual(xOne, xTwo)) {
            return xOne;
        }

        double x1, y1;
        if (yOne < yTwo) {
            x1 = xOne;
            y1 = yOne;
        } else {
            x1 = xTwo;
            y1 = yTwo;
        }

        // Measures from the lower endpoint, but the slope (xTwo - xOne) / (yTwo - yOne) has the
        // same sign whichever end is first. Example: (0,0) to (10,20) at y 5 gives 0 + 10 * 5 / 20
        // = 2.5.
        return x1 + (xTwo - xOne) * (yValue - y1) / (yTwo - yOne);
    }

    /**
     * Draw all of the data lines and the data points.
     *
     * @param canvas canvas to draw on.
     */
    private void drawSeries(Canvas canvas) {

        // Also returns when series is null, since allEmpty treats a null array as empty.
        if (LineSeries.allEmpty(series)) {
            return;
        }

        // Range bands are drawn before the traces so the lines stay on top of them.
        drawRangeBands(canvas, series);
        DataPoint latest = null;
        // Set when any series' last point got a meal marker; that stops end markers for every
        // series, not only that one.
        boolean mealMarked = false;

        // Draw the traces first.
        for (LineSeries series : this.series) {
            // Null entries are allowed in the array and skipped here and in the end marker loop.
            if (series == null) {
                continue;
            }

            //floor and ceiling lines for this trace.
            double rangeMax = series.getMax();
            boolean hasMax = series.hasMax();
            double rangeMin = series.getMin();
            boolean hasMin = series.hasMin();

            //draw data series values
            drawSegments(canvas, series.getPoints(), rangeMax, hasMax, rangeMin, hasMin);

            // Add before meal and after meal markers
            if (showMetadata) {
                boolean lastPointMarked = drawMealMarkers(canvas, series);
                if (!mealMarked) {
                    mealMarked = lastPointMarked;
                }
            }

            if (!series.isEmpty()) {
                // find the most recent point across all of the series lines
                List points = series.getPoints();
                // Only the last point in list order is compared, so the points in each series are
                // taken to be in ascending x order.
                DataPoint previous = (DataPoint) points.get(points.size() - 1);
                if (latest == null || previous.getXValue() > latest.getXValue()) {
                    // mark the most recent point
                    latest = previous;
                }
            }
        }

        if (latest != null) {
            // Drawn after all traces so it marks the newest x across every series.
            drawLastReadingLine(canvas, latest.getXValue());
        }

        // Then draw each trace's marked rightmost point on top.
        if (!mealMarked) {
            for (LineSeries series : this.series){
                if (series == null || series.isEmpty()) {
                    continue;
                }
                DataPoint marker = (DataPoint) series.getPoints().get(series.getPoints().size() - 1);
                drawEndMarker(canvas, marker.getXValue(), marker.getYValue(), getStatusColor(marker.isFlagged()));
            }
        }
    }

    /**
     * Draw a marker at the end of a data line. Draws a halo circle around a filled in circle.
     *
     * @param canvas canvas to draw on.
     * @param endX x value.
     * @param endY y value.
     * @param color halo circle color.
     */
    private void drawEndMarker(Canvas canvas, double endX, double endY, int color) {
        // Example: with radius 6 the ring has outer radius 9 and a background-colored center of
        // radius 3.
        drawHaloDot(canvas, endX, endY, color, getRadius() * 1.5f, getRadius() * 0.5f);
    }

    /**
     * Draw a filled-in circle.
     *
     * @param canvas canvas to draw on.
     * @param x x value.
     * @param y y value.
     * @param color circle color.
     * @param radius circle radius in pixels.
     */
    private void drawDot(Canvas canvas, double x, double y, int color, float radius) {
        // The paint is shared, so color and style are set again on each call.
        paint.setColor(color);
        float pixelX = getLineCanvasHelper().valueToPixelX(x);
        float pixelY = getLineCanvasHelper().valueToPixelY(y);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pixelX, pixelY, radius, paint);
    }

    /**
     * Draw a colored circle with a smaller circle of the canvas background color in the center
     *
     * @param canvas canvas to draw on.
     * @param x x value.
     * @param y y value.
     * @param color halo circle color.
     * @param outer outer circle radius.
     * @param inner radius of the circle drawn in the canvas background color.
     */
    private void drawHaloDot(Canvas canvas, double x, double y, int color, float outer, float inner) {
        drawDot(canvas, x, y, color, outer);
        // The inner circle is painted in the background color afterwards, so this order gives a
        // ring and not a solid dot.
        drawDot(canvas, x, y, canvasBackgroundColor, inner);
    }

    /**
     * Draws a line from one point in a series to its successor.  Parts of the segment that fall outside the
     * range are drawn in the out of range color.
     *
     * @param canvas The canvas onto which the point will be drawn.
     * @param first The first point.
     * @param second The point to plot.
     * @param max The ceiling of the normal range.
     * @param hasMax Whether a max exists.
     * @param min The floor of the normal range.
     * @param hasMin Whether a min exists.
     */
    private void drawSegment(Canvas canvas, DataPoint first, DataPoint second, double max, boolean hasMax, double min, boolean hasMin) {

        /* If the second point is "earlier" in the x scale than the first, swap the two points. */
        if (first.getXValue() > second.getXValue()) {
            // Swapping first keeps every later step able to assume the first point has the smaller
            // x.
            drawSegment(canvas, second, first, max, hasMax, min, hasMin);
            return;
        }

        // A segment parallel to the x axis is drawn in the color of its first point.
        if (isEqual(first.getYValue(), second.getYValue())) {
            // Checked before the range tests, so a flat segment is never split and takes its color
            // from its first point's flag.
            drawDataLine(canvas, first.getXValue(), first.getYValue(), second.getXValue(), second.getYValue(), getStatusColor(first.isFlagged()));
            return;
        }

        // Check whether the whole segment is out of the range
        if (hasMax && first.getYValue() >= max && second.getYValue() >= max) {
            // both points are above the ceiling of the normal range - draw the out of range colored line between them.
            drawDataLine(canvas, first.getXValue(), first.getYValue(), second.getXValue(), second.getYValue(), negativeTextColor);
            return;
        }

        // Points exactly on a limit count as out of range in these checks.
        if (hasMin && first.getYValue() <= min && second.getYValue() <= min) {
            // both points are below the floor of the normal range - draw the out of range colored line between them.
            drawDataLine(canvas, first.getXValue(), first.getYValue(), second.getXValue(), second.getYValue(), negativeTextColor);
            return;
        }

        // both points are in the range - draw the in range colored line between them.
        if (hasMax && first.getYValue() <= max && second.getYValue() <= max && hasMin && first.getYValue() >= min && second.getYValue() >= min) {
            // This shortcut needs both limits; with only one limit the segment goes through the
            // clipping below, and a crossing is only found there when it falls at x zero or more.
            drawDataLine(canvas, first.getXValue(), first.getYValue(), second.getXValue(), second.getYValue(), normalColor);
            return;
        }

        // Copy the first and second point values.
        double firstX, firstY, secondX, secondY;
        // These working ends start at the real points and are moved to the crossings, so the
        // normal-color line covers only the in-range part.
        firstX = first.getXValue();
        firstY = first.getYValue();
        secondX = second.getXValue();
        secondY = second.getYValue();

        // Truncate the line where it crosses the floor of the normal range.
        if (hasMin) {
            double minInX = interpolateX(first.getXValue(), first.getYValue(), second.getXValue(), second.getYValue(), min);

            // A negative result means no crossing; this also drops a real crossing at a negative
            // x.
            if (minInX >= 0) {
                if (first.getYValue() <= min && second.getYValue() >= min) {
                    // first point is below the floor of the normal range, draw the out of range line up to the floor
                    // of the normal range.
                    drawDataLine(canvas, first.getXValue(), first.getYValue(), minInX, min, negativeTextColor);
                    firstY = min;
                    firstX = minInX;
                } else if (first.getYValue() >= min && second.getYValue() <= min) {
                    // second point is below the floor of the normal range - draw the out of range line from the
                    // second point up to the floor of the normal range.
                    drawDataLine(canvas, second.getXValue(), second.getYValue(), minInX, min, negativeTextColor);
                    secondX = minInX;
                    secondY = min;
                }
            }
        }

        // Both limits may be crossed in one segment, so the max check runs after the min check and
        // can move the other end.
        if (hasMax) {
            double maxInX = interpolateX(first.getXValue(), first.getYValue(), second.getXValue(), second.getYValue(), max);

            if (maxInX >= 0) {
                if (first.getYValue() >= max && second.getYValue() <= max) {
                    // first point is above the ceiling of the normal range, draw the out of range line from the first
                    // point down to the ceiling of the normal range.
                    drawDataLine(canvas, first.getXValue(), first.getYValue(), maxInX, max, negativeTextColor);
                    firstX = maxInX;
                    firstY = max;
                }
                // Not an else branch: a point lying exactly on max passes both checks.
                if (first.getYValue() <= max && second.getYValue() >= max) {
                    // second point is above the ceiling of the normal range, draw the out of range line from the
                    // second point down to the ceiling of the normal range.
                    drawDataLine(canvas, second.getXValue(), second.getYValue(), maxInX, max, negativeTextColor);
                    secondX = maxInX;
                    secondY = max;
                }
            }
        }

        // Draw the normal range line from the first point to the second point.
        drawDataLine(canvas, firstX, firstY, secondX, secondY, normalColor);
    }

    /**
     * Plots all of the given points as a connected line.
     *
     * @param canvas The canvas onto which the point will be drawn.
     * @param points The points to include.
     * @param max The ceiling of the normal range.
     * @param hasMax Whether a max exists.
     * @param min The floor of the normal range.
     * @param hasMin Whether a min exists.
     */
    private void drawSegments(Canvas canvas, List points, double max, boolean hasMax, double min, boolean hasMin) {
        // Draw all of the line segments
        for (int i = 1; i < points.size(); i++) {
            // Pairs each point with the one after it; fewer than two points draws nothing.
            DataPoint first = (DataPoint) points.get(i - 1);
            DataPoint second = (DataPoint) points.get(i);
            drawSegment(canvas, first, second, max, hasMax, min, hasMin);
        }
    }

    /**
     * Add before meal and after meal markers
     *
     * @param canvas canvas to draw on.
     * @param series the series whose points are marked.
     * @return returns true if the last point of the series got a meal marker
     */
    private boolean drawMealMarkers(Canvas canvas, LineSeries series){
        boolean isLastPointMeal = false;

        // Draw before and after meal markers
        int index = -1;
        // The index counts every point, including those skipped for having no attributes, so it
        // lines up with getCount.
        for (DataPoint point : (List<DataPoint>) series.getPoints()) {
            index++;
            if (point.getAttributes() == null ) {
                continue;
            }
            // Key "2" holds the meal value; "1" gets the before-meal marker and "2" the after-meal
            // marker.
            String mealVal = (String)point.getAttributes().get("2"); // null value means that it doesn't have any meal info
            float pixelX = getLineCanvasHelper().valueToPixelX(point.getXValue());
            float pixelY = getLineCanvasHelper().valueToPixelY(point.getYValue());

            if (mealVal != null && mealVal.equals("1")){
            BeforeMealView.drawBeforeMealMarker(getContext(), canvas, pixelX, pixelY, getStatusColor(point.isFlagged()));
                // Only the last point sets the result, and drawSeries uses it to leave out the end
                // marker.
                if(index == series.getCount() - 1){
                    isLastPointMeal = true;
                }
            } else if (mealVal != null && mealVal.equals("2")){
            AfterMealView.drawAfterMealMarker(getContext(), canvas, pixelX, pixelY, getStatusColor(point.isFlagged()));
                if(index == series.getCount() - 1){
                    isLastPointMeal = true;
                }
            }
        }
        return  isLastPointMeal;
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return getLineCanvasHelper();
    }

    public LineCanvasHelper getLineCanvasHelper() {
        return lineHelper;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Throws while drawing rather than showing nothing, so the data and logical size must be
        // set first.
        if (series == null || viewWidth <= 0 || viewHeight <= 0) {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        // setupLines is called on every draw, so the bounds are built again from the current data
        // and widened by the time window below.
        getLineCanvasHelper().setupLines(series, getWidth(), getHeight(), viewWidth, viewHeight, yAxisWidth,
                dataPaddingRight, dataPaddingLeft, dataPaddingTop);
        getLineCanvasHelper().extendMinX(startTimeMillis);
        getLineCanvasHelper().extendMaxX(endTimeMillis);

        // Include each series' range limits
        getLineCanvasHelper().includeAllSeries(series);

        // Points go in before the traces so the lines and markers are drawn on top of them.
        drawPoints(canvas, series);

        drawSeries(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean hasData() {
        // Throws if setupDataSet was never called; null entries in the array are skipped.
        if (series.length == 0) {
            return false;
        }
        for (LineSeries seria: series) {
            if (seria != null && !seria.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void setRadius(float radius) {
        if (radius > 0) {
            this.radius = radius;
        }
    }

    public void setupDataSet(LineSeries[] series) {
        // Keeps the caller's array itself, so later changes to it show on the next draw.
        this.series = series;
    }
}
