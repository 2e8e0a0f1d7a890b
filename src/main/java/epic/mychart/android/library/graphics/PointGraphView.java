package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Manages data points and virtual graph space for drawing a graph with a 1:1 correspondence between each data point
 * and a point on the graph.
 */
public class PointGraphView extends GraphDataView {
    /**
     * Owned by this view and returned by getCanvasHelper so all drawing uses one set of bounds.
     */
    private final PointCanvasHelper pointHelper = new PointCanvasHelper();
    private String entryLabel = getContext().getString(R.string.wp_flowsheet_point_graph_entry);
    private float radius = getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
    private int middleLineColor = getResources().getColor(R.color.wp_graph_point_middle_line);
    private LineSeries[] series; // Point traces to draw.

    public PointGraphView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public PointGraphView(Context context, AttributeSet attributes, int style) {
        super(context, attributes, style);
    }

    private void drawMiddleLine(Canvas canvas) {
        // Half the logical height, without the top or bottom padding taken into account.
        double middleLine = viewHeight / 2.0;
        drawLine(canvas, getPointCanvasHelper().getLeftPadding(), middleLine,
                getPointCanvasHelper().getRightEdge(), middleLine, middleLineColor);
    }

    private void drawLastPoint(Canvas canvas, double endX, double endY, int color) {
        // Same look as the line graph's end marker: a ring 1.5 times the radius around a
        // background center half the radius.
        drawHaloCircle(canvas, endX, endY, color, getRadius() * 1.5f, getRadius() * 0.5f);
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
    private void drawCircle(Canvas canvas, double x, double y, int color, float radius) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getPointCanvasHelper().valueToPixelX(x), getPointCanvasHelper().valueToPixelY(y), radius, paint);
    }

    /**
     * Draw a colored circle with a smaller circle of the canvas background color in the center
     *
     * @param canvas canvas to draw on.
     * @param x x value
     * @param y y value
     * @param color halo circle color.
     * @param outer outer circle radius.
     * @param inner radius of the circle drawn in the canvas background color.
     */
    private void drawHaloCircle(Canvas canvas, double x, double y, int color, float outer, float inner) {
        drawCircle(canvas, x, y, color, outer);
        // Must come after the outer circle, or the background center would be painted over.
        drawCircle(canvas, x, y, canvasBackgroundColor, inner);
    }

    /**
     * Plots all of the given points without a connecting line.
     *
     * @param canvas The canvas onto which the point will be drawn.
     * @param points The points to include.
     */
    private void drawSeriesPoints(Canvas canvas, List points) {
        // Draw each point
        Iterator iterator = points.iterator();
        while (iterator.hasNext()) {
            DataPoint next = (DataPoint) iterator.next();
            drawPoint(canvas, next.getXValue(), next.getYValue(), normalColor);
        }
    }

    private void drawAllSeries(Canvas canvas) {
        if (LineSeries.allEmpty(series)) {
            return;
        }
        // A null entry throws here, unlike the line graph, which skips them.
        for (LineSeries series : this.series) {
            //draw data series values
            drawSeriesPoints(canvas, series.getPoints());
            if (!series.isEmpty()) {
                // Draw the last reading indicator for each trace
                DataPoint marker = (DataPoint) series.getPoints().get(series.getPoints().size() - 1);
                // Every series gets its own last-point marker, always in the normal color.
                drawLastPoint(canvas, marker.getXValue(), marker.getYValue(), normalColor);
            }
        }
    }

    /**
     * Draws the given point onto the canvas at the appropriate location as a circle of the graph radius.
     *
     * @param canvas The canvas onto which the point will be drawn.
     * @param x The x value measured in the space constructed by the min and max x value of the set.
     * @param y The y value measured in the space constructed by the min and max y value of the set.
     * @param color The color of the marker to draw.
     */
    private void drawPoint(Canvas canvas, double x, double y, int color) {
        drawCircle(canvas, x, y, color, getRadius());
    }

    /**
     * Draw the text label for the graph.
     *
     * @param canvas canvas to draw on.
     */
    private void drawEntryLabel(Canvas canvas) {
        // A missing, empty or whitespace-only label draws nothing.
        if (GraphUtils.isBlank(entryLabel)) {
            // No entry label.
            return;
        }

        // Draw the y-axis label
        int color = textColor;
        // Centered inside the left padding and halfway up the logical height.
        double x = getPointCanvasHelper().getLeftPadding() / 2;
        double y = viewHeight / 2.0;
        drawLabelWithColor(canvas, entryLabel, color, x, y);
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return getPointCanvasHelper();
    }

    public PointCanvasHelper getPointCanvasHelper() {
        return pointHelper;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Must be configured before drawing; a missing setup throws rather than drawing nothing.
        if (series == null || viewWidth <= 0 || viewHeight <= 0) {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        getPointCanvasHelper().setupPoints(series, getWidth(), getHeight(), viewWidth, viewHeight, yAxisWidth,
                dataPaddingRight, dataPaddingLeft, dataPaddingTop);
        getPointCanvasHelper().extendMinX(startTimeMillis);
        // Only the x bounds are widened; series limits are not added to y here.
        getPointCanvasHelper().extendMaxX(endTimeMillis);


        drawMiddleLine(canvas);

        // Draw the y-axis label
        drawEntryLabel(canvas);

        drawAllSeries(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean hasData() {
        // Throws if setupDataSet was never called.
        if (series.length == 0) {
            return false;
        }
        for (LineSeries series: series) {
            if (!series.isEmpty()) {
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
        // Copies the array so the caller can change its own array without affecting the drawing;
        // the series inside are still shared.
        this.series = Arrays.copyOf(series, series.length);
    }
}
