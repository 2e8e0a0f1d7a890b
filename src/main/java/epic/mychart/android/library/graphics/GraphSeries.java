/*
 * Holds a series' name, index, optional label and optional max and min reference values, with
 * subclasses supplying the point count. setMax and setMin store the value and raise hasMax or
 * hasMin, which CanvasHelper.includeAllSeries checks before widening the y bounds. Setting a max,
 * min or label also marks the series configured.
 */
package epic.mychart.android.library.graphics;

/**
 * Holds a series of data points and optional max
 * and min lines.
 *
 */
public abstract class GraphSeries {
    private final String name;
    private String label;
    private double maxValue;
    private double minValue;
    private boolean configured;
    /**
     * maxValue stays zero until setMax runs, so callers check this flag before using it.
     */
    private boolean hasMax;
    private boolean hasMin;
    private int index;

    GraphSeries(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    void setMax(double max) {
        this.maxValue = max;
        hasMax = true;
        configured = true;
    }

    protected void setLabel(String label) {
        this.label = label;
        configured = true;
    }

    protected void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public String getName() {
        return name;
    }

    void setMin(double min) {
        this.minValue = min;
        hasMin = true;
        configured = true;
    }

    public String getLabel() {
        return label;
    }

    double getMax() {
        return maxValue;
    }

    double getMin() {
        return minValue;
    }

    public boolean isEmpty() {
        // Subclasses may override isEmpty; ValueSeries counts an all-zero series as empty.
        return getCount() == 0;

    }

    abstract public int getCount();

    boolean hasMax() {
        return hasMax;
    }

    boolean hasMin() {
        return hasMin;
    }
}
