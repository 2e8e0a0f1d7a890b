package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generic {@link android.view.View View} for displaying a graph.
 */
public class GraphDataView extends View {
    /** The color of normal data. */
    public final int normalColor = getResources().getColor(R.color.wp_graph_normal);

    public final int negativeTextColor = WebServer.instance.getThemeInstance().getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
    /**
     * The primary color for the graph.
     * Currently, this is the color of normal data.
     */
    public final int primaryColor = normalColor;

    /** The color of the canvas behind graph elements. */
    public final int canvasBackgroundColor = getResources().getColor(R.color.wp_graph_canvas_background);

    /** The text color for labels. */
    public final int textColor = getResources().getColor(R.color.wp_graph_text);

    /** The color of dashed lines. **/
    private final int dashedLineColor = getResources().getColor(R.color.wp_graph_line_dashed_line);

    /** The default alpha level for warning bands. */
    public final int warningAlpha = getResources().getInteger(R.integer.wp_graph_warning_alpha);

    /** The default width of a line in pixels. */
    public final float lineWidth = getResources().getDimensionPixelSize(R.dimen.wp_graph_line_width);

    /** The first point in time from which a graph data series should be drawn. */
    protected double startTimeMillis;

    /** The last point in time upto which a graph data series should be drawn. */
    protected double endTimeMillis;

    /** Indicates whether to try and display a vertical line extending from the top of the graph to the bottom */
    protected boolean tryShowLastReadingLine;

    /** The flag for if we should show metadata on click of a point. */
    protected boolean showMetadata = false;

    /** The paint object used for drawing. */
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The paint object for all text elements. */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The logical width of this view. */
    protected double viewWidth = getResources().getInteger(R.integer.wp_graph_view_width);

    /** The logical height of this view. */
    protected double viewHeight = getResources().getInteger(R.integer.wp_graph_view_height);

    /** The width of the Y-axis section of this view. */
    protected double yAxisWidth = getResources().getInteger(R.integer.wp_graph_view_y_axis_width);

    /** The amount of padding on the right of the data. */
    protected double dataPaddingRight = getResources().getInteger(R.integer.wp_graph_view_data_padding_right);

    /** The amount of padding on the left of the data. */
    protected double dataPaddingLeft = getResources().getInteger(R.integer.wp_graph_view_data_padding);

    protected double dataPaddingTop = getResources().getInteger(R.integer.wp_graph_view_data_padding);

    /**
     * Used to populate the Y-Axis set point key while also
     * removing any points that are too close to another point
     * @param set Set - A set containing the point to potentially be drawn if not too close to another point
     * @return The same set minus removed too close points unless it
     * is the max/min points, which always remain in the set
     */
    protected Set removeOverlappingPoints(Set set)
    {
        // If there is regardless only 1 point don't check for overlap
        if (set.size() < 2)
        {
            // A copy is returned even here so callers never get the set they passed in.
            return new HashSet(set);
        }
        List sortedPoints = new ArrayList(set);
        // Sort the data from smallest to largest value
        sortedPoints.sort((p1, p2) -> compareDataPoints((LabeledValue) p1, (LabeledValue) p2));

        double maxValue = ((LabeledValue) sortedPoints.get(sortedPoints.size() - 1)).getValue();
        double minValue = ((LabeledValue) sortedPoints.get(0)).getValue();

        Paint.FontMetrics textSize = textPaint.getFontMetrics();
        double textHeight = textSize.descent - textSize.ascent;
        float maxPixelValue = getCanvasHelper().valueToPixelY(maxValue);
        float minPixelValue = getCanvasHelper().valueToPixelY(minValue);
        double totalPixelHeight = Math.abs(maxPixelValue - minPixelValue);
        // The fraction of the labels' pixel span that one text line takes, turned into value units
        // so points closer than a text height are treated as overlapping; for 20 px text over 200
        // px spanning values 0 to 100, the threshold is 10.
        double textHeightAsValueShare = textHeight / totalPixelHeight;
        double totalValueHeight = maxValue - minValue;
        double threshold = textHeightAsValueShare * totalValueHeight;
        // for 2 points, only show the higher point (in the middle it's unnecessary anyways)
        if (sortedPoints.size() == 2 && totalValueHeight < threshold) {
            sortedPoints.remove(0);
            return new HashSet(sortedPoints);
        }

        // Walks downward from the second-highest point, comparing each with the one above it so
        // removals do not shift the indices still to be visited.
        for (int i = sortedPoints.size() - 2; i >= 0; i--) {
            double compPoint = ((LabeledValue) sortedPoints.get(i)).getValue();
            double previousPoint = ((LabeledValue) sortedPoints.get(i + 1)).getValue();
            if (Math.abs(compPoint - previousPoint) < threshold)
            {
                // Don't remove the higher point b/c we always want to display it
                if (i + 1 != sortedPoints.size() - 1)
                {
                    sortedPoints.remove(i + 1);
                }
                // Remove the lower point unless it is the min because we always want to display it
                if (i != 0)
                {
                    sortedPoints.remove(i);
                }
            }
        }
        // After removals the list may hold points the set would merge, so a new set is built.
        return new HashSet(sortedPoints); // new set to remove duplicates - post removal handling
    }

    private static int compareDataPoints(LabeledValue a, LabeledValue b)
    {
        // Values within GraphUtils.isZero of each other compare as equal, which is what lets the
        // sort treat near-equal points as ties.
        double v = a.getValue() - b.getValue();
        if (GraphUtils.isZero(v)) {
            return 0;
        }
        return v > 0 ? 1 : -1;
    }

    public GraphDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GraphDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size));

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * Draw a rectangle for a range of data.
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     * @param x1 The x-position of one corner of the rectangle
     * @param y1 The y-position of one corner of the rectangle
     * @param x2 The x-position of the opposite corner of the rectangle
     * @param y2 The y-position of the opposite corner of the rectangle
     * @see CanvasHelper for conversions between pixel-space and logical data-space.
     */
    private void fillDataRect(Canvas canvas, double x1, double y1, double x2, double y2) {
        canvas.drawRect(
                getCanvasHelper().logicalXToPixel(x1),
                getCanvasHelper().logicalYToPixel(y1),
                getCanvasHelper().logicalXToPixel(x2),
                getCanvasHelper().logicalYToPixel(y2),
                paint
        );
    }

    /**
     * Convert the value of a y-coordinate in the current screen space to the value it would correspond to in this view.
     * @param pixelY The y-coordinate for which to compute a data space value.
     */
    public double pixelToValue(float pixelY) {
        return getCanvasHelper().pixelToFraction(pixelY);
    }

    /**
     * Get the status color for a data point
     * @param isOutOfRange boolean - flag indicating whether the data point is outside the normal range
     * @return The color associated with that data point
     */
    public int getStatusColor(boolean isOutOfRange)
    {
        return isOutOfRange ? negativeTextColor : normalColor;
    }

    /**
     * The canvas helper used for coordinate conversions; subclasses provide one.
     */
    public CanvasHelper getCanvasHelper()
    {
        // Returns null here; subclasses must override it before any drawing or conversion method
        // is used.
        return null;
    }

    /**
     * The end date for this range.
     *
     * @return The end date for this range.
     */
    public Date getEndDate()
    {
        return endDate;
    }

    /**
     * The start date for this range.
     *
     * @return The start date for this range.
     */
    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * Draw a line of data between the given logical coordinates and with the given color.
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     * @param x1 A logical X-value
     * @param y1 A logical Y-value
     * @param x2 A logical X-value
     * @param y2 A logical Y-value
     * @param color The color with which to draw the line
     * @see CanvasHelper for conversions between pixel-space and logical data-space.
     */
    protected void drawLine(Canvas canvas, double x1, double y1, double x2, double y2, int color) {
        paint.setColor(color);
        float p1x = getCanvasHelper().logicalXToPixel(x1);
        float p1y = getCanvasHelper().logicalYToPixel(y1);
        float p2x = getCanvasHelper().logicalXToPixel(x2);
        float p2y = getCanvasHelper().logicalYToPixel(y2);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(p1x, p1y, p2x, p2y, paint);
    }

    /**
     * Draw a dashed line for indicating a single data point on the graph from top to bottom
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     * @param x The data-space x value at which to draw the line
     */
    protected void drawLastReadingLine(Canvas canvas, double x)
    {
        if(!tryShowLastReadingLine)
        {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);

        // Lines whose x is outside the current data range are not drawn.
        if (x <= getCanvasHelper().getMaxX() && x >= getCanvasHelper().getMinX())
        {
            float nativeX = getCanvasHelper().valueToPixelX(x);
            float top = getCanvasHelper().logicalYToPixel(0);
            float bot = getCanvasHelper().logicalYToPixel(getCanvasHelper().getLogicalHeight());
            // The dash effect is restored afterwards because the same paint is reused for solid
            // lines.
            PathEffect orig = paint.getPathEffect();
            paint.setColor(dashedLineColor);
            paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
            Path p = new Path();
            p.moveTo(nativeX, top);
            p.lineTo(nativeX, bot);
            canvas.drawPath(p, paint);
            paint.setPathEffect(orig);
        }
    }

    /**
     * Draw the range band of a single series.
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     */
    protected void drawRange(Canvas canvas, GraphSeries series) {
        drawRangeBands(canvas, new GraphSeries[]{series});
    }

    /**
     * Draws the label at the given location with default color of {@link #textColor}
     */
    protected void drawLabel(Canvas canvas, String text, double x, double y) {
        drawLabelWithColor(canvas, text, textColor, x, y);
    }

    /**
     * Draws the label at the given location with given color
     */
    protected void drawLabelWithColor(Canvas canvas, String text, int color, double x, double y) {
        textPaint.setColor(color);
        float textX = getCanvasHelper().logicalXToPixel(x);
        // The text baseline is shifted so the text is centered vertically on y.
        float textY = getCanvasHelper().logicalYToPixel(y) - (textPaint.ascent() + textPaint.descent()) / 2;
        float currentTextSize = textPaint.getTextSize();
        final float configuredTextSize = currentTextSize;

        Rect textBounds = new Rect();
        float textWidth;

        // Shrinks the text one size step at a time until its full width fits on both sides of
        // textX, stopping at size 8.
        do {
            textPaint.setTextSize(currentTextSize);
            textPaint.getTextBounds(text,0, text.length(), textBounds);
            // Half the width, so the text is drawn centered on textX; the loop leaves the paint at
            // the last size it tried.
            textWidth = textBounds.width()/2f;
            currentTextSize --;
        } while ((textBounds.width() > textX || textBounds.width() > (getCanvasHelper().getPixelWidth() - textX)) && currentTextSize >= 8);

        canvas.drawText(text, textX - textWidth, textY, textPaint);
        textPaint.setTextSize(configuredTextSize);
    }

    /**
     * Draw one or more background ranges of data using the primary color at the warning alpha.
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     * @param ranges {@link ValueSeries Series} containing the range data. Entries may be null.
     */
    protected void drawRangeBands(Canvas canvas, GraphSeries[] ranges) {

        paint.setColor(primaryColor);
        paint.setAlpha(warningAlpha);
        paint.setStyle(Paint.Style.FILL);

        for (GraphSeries valueSeries : ranges)
        {
            // A series with neither a min nor a max draws no band; a missing bound uses the canvas
            // Y limit.
            if (valueSeries != null && (valueSeries.hasMin() || valueSeries.hasMax()))
            {
                double minRange = valueSeries.hasMin() ? valueSeries.getMin() : getCanvasHelper().getMinY();
                double maxRange = valueSeries.hasMax() ? valueSeries.getMax() : getCanvasHelper().getMaxY();
                fillDataRect(canvas, getCanvasHelper().getLeftPadding(), getCanvasHelper().valueToLogicalY(maxRange), getCanvasHelper().getRightEdge(), getCanvasHelper().valueToLogicalY(minRange));
            }
        }

    }

    protected void drawYAxisLabels(Set points, Canvas canvas)
    {
        double x = getCanvasHelper().getLeftPadding() - getResources().getInteger(R.integer.wp_graph_view_y_axis_padding);

        for (Object o : points)
        {
            LabeledValue point = (LabeledValue) o;
            double yValue = point.getValue();
            if (yValue <= getCanvasHelper().getMaxY() && yValue >= getCanvasHelper().getMinY())
            {
                drawLabel(canvas, point.getLabel(), x, getCanvasHelper().valueToLogicalY(yValue));
            }

        }
    }

    /**
     * Draw a line of data between the given data coordinates and with the given color.
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     * @param x1 A data-space x-value
     * @param y1 A data-space y-value
     * @param x2 A data-space x-value
     * @param y2 A data-space y-value
     * @param color The color with which to draw the line
     */
    protected void drawDataLine(Canvas canvas, double x1, double y1, double x2, double y2, int color) {
        paint.setColor(color);
        float p1x = getCanvasHelper().valueToPixelX(x1);
        float p1y = getCanvasHelper().valueToPixelY(y1);
        float p2x = getCanvasHelper().valueToPixelX(x2);
        float p2y = getCanvasHelper().valueToPixelY(y2);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(p1x, p1y, p2x, p2y, paint);
    }

    /**
     * Draw the y-axis labels for a single series.
     * @param canvas {@link android.graphics.Canvas Canvas} on which to draw
     */
    protected void drawPointSeries(Canvas canvas, GraphSeries series) {
        drawPoints(canvas, new GraphSeries[]{series});
    }
    /**
     * Draws the y-axis labels for the min and max of each series,
     * leaving out labels that would overlap
     * @param canvas - Canvas - the canvas for drawing
     * @param series - GraphSeries[] - the series data
     */
    protected void drawPoints(Canvas canvas, GraphSeries[] series)
    {
        if (LineSeries.allEmpty(series)) {
            return;
        }
        double axisWidth = (getCanvasHelper().getLeftPadding() - getResources().getInteger(R.integer.wp_graph_view_y_axis_padding));
        // When every value is the same there is only one label position, so a single min label is
        // drawn.
        if (GraphUtils.isZero(getCanvasHelper().getYRange())) {
            drawLabel(canvas, GraphUtils.formatValue(getCanvasHelper().getMinY(), series[0].getIndex()), axisWidth, getCanvasHelper().valueToLogicalY(getCanvasHelper().getMinY()));
            return;
        }
        Set points = new HashSet();
        for (GraphSeries s : series)
        {
            if (s == null) {
                continue;
            }
            boolean hasMax = s.hasMax();
            if (hasMax)
            {
                points.add(new LabeledValue(s.getMax(), s.getIndex()));
            }

            boolean hasMin = s.hasMin();
            if (hasMin)
            {
                points.add(new LabeledValue(s.getMin(), s.getIndex()));
            }

            // A missing bound is labelled at the canvas edge, so each series contributes two
            // labels.
            if (!hasMax)
            {
                points.add(new LabeledValue(getCanvasHelper().getMaxY(), s.getIndex()));
            }

            if (!hasMin)
            {
                points.add(new LabeledValue(getCanvasHelper().getMinY(), s.getIndex()));
            }
        }

        Set displayedPoints = removeOverlappingPoints(points);

        drawYAxisLabels(displayedPoints, canvas);
    }

    /**
     * Check whether any data has been set up for the view.
     * @return True iff this graph view has any graph data to display.
     */
    public boolean hasData() {
        return false;
    }

    protected Date startDate;
    protected Date endDate;

    /**
     * Method for setting the dates for the range from a DayWeekMonthYear instance
     * @param rng DayWeekMonthYear - The range for the data points on the graph
     */
    public void setDatesForRange(DayWeekMonthYear rng)
    {
        // Both dates must be non-null; the millisecond values set here bound the x range in
        // onDraw.
        startDate = rng.getStartDate();
        endDate = rng.getEndDate();
        startTimeMillis = startDate.getTime();
        endTimeMillis = endDate.getTime();
    }

    /**
     * Set whether the user is allowed to click on the graph data points and display the metadata.
     * @param show The boolean value used for showing metadata.
     */
    public void setShowMetadata(boolean show)
    {
        showMetadata = show;
    }

    /**
     * Set whether the user should be allowed to see a vertical line from top to bottom in the latest data point coordinate
     * @param tryShow boolean - true means try and show the last reading line if possible
     */
    public void setTryShowLastReadingLine(boolean tryShow)
    {
        tryShowLastReadingLine = tryShow;
    }

}
