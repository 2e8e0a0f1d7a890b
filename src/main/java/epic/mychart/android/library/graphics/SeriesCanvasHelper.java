/*
 * Widens a CanvasHelper's y bounds to cover every value of a ValueSeries and records whether any
 * value is negative. setup resets the bounds through the parent, stores the series, clears the
 * flag, then scans the values.
 */
package epic.mychart.android.library.graphics;

/**
 * Manages data points and virtual graph space for a CanvasHelper that deals with a series of values.
 *
 */
final class SeriesCanvasHelper extends CanvasHelper {
    private ValueSeries data;
    private boolean negativeFlag;

    private void includeValues() {
        for (int i = 0; i < data.getCount(); i++) {
            double value = data.valueAt(i);
            extendMinY(value);
            extendMaxY(value);
            if (value < 0.0) {
                setHasNegative(true);
            }
        }

        // When no value is negative and the minimum is positive, y is pulled down to zero, so
        // values 5 and 8 give minY 0 and maxY 8.
        if (!hasNegative() && getMinY() > 0.0) {
            extendMinY(0.0);
        }
    }

    public void setup(ValueSeries series, int viewPixelWidth, int viewPixelHeight,
                      double logicalWidth, double logicalHeight, double logicalLeftPad, double logicalRightPad,
                      double logicalTopPad, double logicalBottomPad) {

        super.setup(viewPixelWidth, viewPixelHeight, logicalWidth, logicalHeight, logicalLeftPad, logicalRightPad,
                logicalTopPad, logicalBottomPad);

        data = series;
        setHasNegative(false);
        includeValues();
    }

    void setHasNegative(boolean hasNegative) {
        negativeFlag = hasNegative;
    }

    boolean hasNegative() {
        return negativeFlag;
    }
}
