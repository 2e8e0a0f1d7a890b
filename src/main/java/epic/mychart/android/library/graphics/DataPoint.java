package epic.mychart.android.library.graphics;

import java.util.Map;

/**
 * DataPoint is a container for the y values that will be graphed as points as well as grouped data attributes.
 */
public class DataPoint {

    private boolean flagged;
    private Map attributes;
    private double xValue;
    private double yValue;
    /**
     * Stays true unless the x-only constructor clears it.
     */
    private boolean hasY = true;

    /**
     * Creates an instance without a y value.
     *
     * @param x              the x value for this data point.
     * @param isPointFlagged flagged status of the data at this point.
     * @param attrs          any metadata associated with this data point.
     */
    public DataPoint(double x, boolean isPointFlagged, Map attrs) {
        // The y value is stored as 0 here, so code that reads getYValue still gets a number.
        this(x, 0, isPointFlagged, attrs);
        hasY = false;
    }

    /**
     * Creates an instance from the given parameters.
     *
     * @param x             the x value for this data point.
     * @param y             the y value for this data point.
     * @param isPointFlagged flagged status of the data at this point.
     * @param attrs          any metadata associated with this data point.
     */
    public DataPoint(double x, double y, boolean isPointFlagged, Map attrs) {
        xValue = x;
        yValue = y;
        flagged = isPointFlagged;
        attributes = attrs;
    }

    /**
     * @return dictionary of metadata for point
     */
    public Map getAttributes() { return attributes; }


    public double getXValue() {
        return xValue;
    }

    public double getYValue() {
        return yValue;
    }

    /**
     * @return flagged status of the data at this point.
     */
    public boolean isFlagged() {
        return flagged;
    }
}
