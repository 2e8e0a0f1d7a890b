package epic.mychart.android.library.graphics;

import java.util.ArrayList;

/**
 * Simple container for a series of values that keeps a running average.
 *
 */
public class RunningStats {
    private int index = 0;
    private ArrayList values = new ArrayList();

    private double sum = 0.0;
    private double average = 0.0;
    /**
     * min and max start at opposite ends of the float range, so the first added value,
     * whatever its sign, replaces both.
     */
    private double min = Float.MAX_VALUE;
    private double max = -Float.MAX_VALUE;

    public RunningStats(int i) {
        this.index = i;
    }

    public double getMax() {
        return max;
    }

    public void add(double value) {
        values.add(value);
        sum += value;
        // The sum is kept apart from the list, so the average costs nothing on each add.
        average = sum / values.size();
        if (value < min) {
            min = value;
        }
        if (value > max) {
            max = value;
        }
    }

    public int getIndex() {
        return index;
    }

    public double getMin() {
        return min;
    }

    public double getAverage() {
        return average;
    }
}
