package epic.mychart.android.library.graphics;

import static epic.mychart.android.library.graphics.GraphUtils.isZero;

/**
 * Manages the meaningful part of the drawing surface for a specific graph based on the larger
 * view and its padding. This class also exports conversion functions to convert between the drawing
 * surface and logical units.
 *
 */
abstract class CanvasHelper {
    private int pixelWidth, pixelHeight;
    private double logicalWidth, logicalHeight;
    private double leftPadding, rightPadding, topPadding, bottomPadding;
    private double minX, maxX, minY, maxY;
    private double xRange, yRange;

    /**
     * Set the range of input values.
     *
     * @param xRangeToSet The data series x-axis range.
     */
    private void setXRange(double xRangeToSet) {
        // Negative ranges become zero, and a zero range places points in the middle of the plot.
        xRange = (xRangeToSet > 0 ? xRangeToSet : 0);
    }

    /**
     * Set the range of input values.
     *
     * @param yRangeToSet The data series y-axis range.
     */
    private void setYRange(double yRangeToSet) {
        yRange = (yRangeToSet > 0 ? yRangeToSet : 0);
    }

    /**
     * Resets the value bounds before values are included.
     */
    private void resetBounds() {
        minX = Double.MAX_VALUE;
        // The maximums start at the most negative double, so any included value, including
        // values at or below zero, raises maxX or maxY from this start.
        maxX = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
    }

    /**
     * Update the x axis range based on the maxX and minX
     */
    private void updateXRange() {
        setXRange(maxX - minX);
    }

    /**
     * Update the y axis range based on the maxY and minY
     */
    private void updateYRange() {
        setYRange(maxY - minY);
    }

    /**
     * Conversion scaling from pixel space to logical units.
     *
     * @param xIn x-coordinate in pixel space.
     * @return corresponding x-coordinate in logical units.
     */
    private double pixelToLogical(float xIn) {
        // Stops a division by zero before the size is set.
        if (isZero(pixelWidth)) {
            return -1;
        }

        return xIn / pixelWidth * logicalWidth;
    }

    /**
     * Checks whether the given y value is below the known minimum, moving the minimum if needed.
     *
     * @param y Y - the new value to consider.
     */
    void extendMinY(double y) {
        if (minY > y) {
            minY = y;
            updateYRange();
        }
    }

    double getMaxX() {
        return maxX;
    }

    double getMaxY() {
        return maxY;
    }

    double getMinX() {
        return minX;
    }

    double getMinY() {
        return minY;
    }

    double getYRange() {
        return yRange;
    }

    /**
     * Conversion in logical units to pixel space.
     *
     * @param xIn the coordinate in logical units to convert.
     * @return the coordinate in pixels.
     */
    float logicalXToPixel(double xIn) {
        if (isZero(logicalWidth)) {
            return -1;
        }

        // Example: logical width 100, pixel width 500, x 20 gives 100 pixels.
        return (float) (xIn / logicalWidth * pixelWidth);
    }

    /**
     * Get the width of the entire view in pixels.
     *
     * @return the pixel width.
     */
    public int getPixelWidth() { return pixelWidth; }

    /**
     * Sets up the helper with the given virtual size, scale and padding.
     *
     * @param pixelWidthIn             the actual width of the drawing surface in pixels.
     * @param pixelHeightIn            the actual height of the drawing surface in pixels.
     * @param logicalWidthIn           the full width this view represents in logical units.
     * @param logicalHeightIn          the full height this view represents in logical units.
     * @param logicalLeftPaddingIn     the padding on the left of this view measured in logical units.
     * @param logicalRightPaddingIn    the padding on the right of this view measured in logical units.
     * @param logicalTopPaddingIn      the padding on the top of this view measured in logical units.
     * @param logicalBottomPaddingIn   the padding on the bottom of this view measured in logical units.
     */
    public void setup(int pixelWidthIn, int pixelHeightIn,
                       double logicalWidthIn, double logicalHeightIn,
                       double logicalLeftPaddingIn, double logicalRightPaddingIn,
                       double logicalTopPaddingIn, double logicalBottomPaddingIn) {

        pixelWidth = pixelWidthIn;
        pixelHeight = pixelHeightIn;
        logicalWidth = logicalWidthIn;
        logicalHeight = logicalHeightIn;
        leftPadding = logicalLeftPaddingIn;
        rightPadding = logicalRightPaddingIn;
        topPadding = logicalTopPaddingIn;
        bottomPadding = logicalBottomPaddingIn;

        // Bounds are cleared on each setup, so callers must include their values again afterwards.
        resetBounds();
    }

    /**
     * Convenience method for including a GraphSeries.
     *
     * @param set the points to include.
     */
    public void includeSeries(GraphSeries set) {

        includeAllSeries(new GraphSeries[] {set});
    }

    /**
     * Convenience method to operate on an Array of GraphSeries objects.
     *
     * @param allSets the full array of GraphSeries objects to create ranges for.
     */
    public void includeAllSeries(GraphSeries[] allSets) {

        // Only the limit lines are added here; a null entry throws.
        for (GraphSeries dataSet: allSets) {
            if (dataSet.hasMax()){
                extendMaxY(dataSet.getMax());
            }
            if (dataSet.hasMin()) {
                extendMinY(dataSet.getMin());
            }
        }

    }

    /**
     * Conversion of an x-coordinate in logical units to an x value.
     *
     * @param xInUnits x-coordinate in logical units to convert.
     * @return the corresponding x value.
     */
    public double logicalToValueX(double xInUnits) {
        double plotWidth = getPlotWidth();
        if (isZero(plotWidth)) {
            return -1;
        }
        // Inverse of valueToLogicalX; gives minX at the left padding.
        return (xInUnits - leftPadding) / plotWidth * xRange + minX;
    }

    /**
     * Conversion of x value in pixel space to x fraction in logical units.
     *
     * @param xIn x value in pixel space to convert.
     * @return a fraction rather than absolute position
     */
    double pixelToFraction(float xIn) {
        double plotWidth = getPlotWidth();
        if (isZero(plotWidth)) {
            return -1;
        }
        return ((pixelToLogical(xIn) - leftPadding) / plotWidth);
    }

    /**
     * @return the pixel position of the right edge of the virtual portion of the canvas.
     */
    float getRightEdgePixel() {
        return logicalXToPixel(getRightEdge());
    }

    /**
     * @return the pixel position of the left edge of the virtual portion of the canvas.
     */
    float getLeftEdgePixel() {
        return logicalXToPixel(getLeftPadding());
    }

    /**
     * Conversion of y units from logical to pixel space.
     *
     * @param yInUnits y-coordinate in logical units to convert.
     * @return corresponding y-coordinate in pixel space.
     */
    float logicalYToPixel(double yInUnits) {
        if (isZero(logicalHeight)) {
            return -1;
        }

        // Turns y so it grows upwards: logical y 0 maps to the bottom pixel row, and logical y
        // equal to logicalHeight maps to pixel 0.
        return (float)(pixelHeight - yInUnits / logicalHeight * pixelHeight);
    }

    /**
     * @return the pixel position of the bottom of the virtual portion of the canvas.
     */
    float getBottomPixel() {
        return logicalYToPixel(getBottomPadding());
    }

    /**
     * Conversion of an x value into pixel space based on min and max.
     *
     * @param xValue the x value in the min-max x value space.
     * @return the corresponding x-coordinate in pixel space.
     */
    float valueToPixelX(double xValue) {
        return logicalXToPixel(valueToLogicalX(xValue));
    }

    /**
     * @return the number of pixels in the non-padded area of the canvas.
     */
    double getPixelSpan() {
        return getRightEdgePixel() - getLeftEdgePixel();
    }

    /**
     * Conversion of x from x value space to logical space.
     *
     * @param xValue the x value in the min-max x value space.
     * @return the corresponding x-coordinate in logical space.
     */
    double valueToLogicalX(double xValue) {
        double plotWidth = getPlotWidth();
        if (isZero(plotWidth)) {
            return -1;
        }
        if (isZero(xRange)) {
            // If all of the points have the same x value, place them in the horizontal middle of the plot area.
            return plotWidth / 2 + leftPadding;
        }
        // Example: min 0, range 10, plot width 80, left padding 10, value 5 gives 50.
        return (xValue - minX) / xRange * plotWidth + leftPadding;
    }

    /**
     * @return the logical height of the plot area between the top and bottom padding.
     */
    double getPlotHeight() {
        return  logicalHeight - topPadding - bottomPadding;
    }

    /**
     * Conversion of a y point in the min-max y value space to a y coordinate in pixel space.
     *
     * @param y y value in the min-max y value space.
     * @return the corresponding y-coordinate in pixel space.
     */
    float valueToPixelY(double y) {
        return logicalYToPixel(valueToLogicalY(y));
    }

    /**
     * @return the logical width of the plot area between the left and right padding.
     */
    double getPlotWidth() {
        return logicalWidth - leftPadding - rightPadding;
    }

    /**
     * Conversion of a y point in the min-max y value space to a y coordinate in logical space.
     *
     * @param y y value in the min-max y value space.
     * @return the corresponding y-coordinate in logical space.
     */
    double valueToLogicalY(double y) {
        double plotHeight = getPlotHeight();
        if (isZero(plotHeight)) {
            return -1;
        }
        if (isZero(yRange)) {
            // If all of the points have the same y value, place points in the middle and prorate for the bottom padding.
            return plotHeight / 2 + bottomPadding;
        }
        // Example: min 0, range 100, plot height 50, bottom padding 5, value 40 gives 25.
        return (y - minY) / yRange * plotHeight + bottomPadding;
    }

    /**
     * @return the logical x-coordinate of the right edge of the plot area.
     */
    double getRightEdge() {
        return getPlotWidth() + leftPadding;
    }

    /**
     * Checks whether the given x value is above the known maximum, moving the maximum if needed.
     *
     * @param x the new value to consider.
     */
    void extendMaxX(double x) {
        if (maxX < x) {
            maxX = x;
            updateXRange();
        }
    }

    /**
     * @return the logical left padding, the x-coordinate of the left edge of the plot area.
     */
    double getLeftPadding() {
        return leftPadding;
    }

    /**
     * Checks whether the given y value is above the known maximum, moving the maximum if needed.
     *
     * @param y the new value to consider.
     */
    void extendMaxY(double y) {
        if (maxY < y) {
            maxY = y;
            updateYRange();
        }
    }

    /**
     * @return the logical bottom padding.
     */
    double getBottomPadding() {
        return bottomPadding;
    }

    /**
     * Checks whether the given x value is below the known minimum, moving the minimum if needed.
     *
     * @param x the new value to consider.
     */
    void extendMinX(double x) {
        if (minX > x) {
            minX = x;
            updateXRange();
        }
    }

    /**
     * @return the logical height of the drawable area.
     */
    double getLogicalHeight() {
        return logicalHeight;
    }
}
