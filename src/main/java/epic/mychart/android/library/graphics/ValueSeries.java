package epic.mychart.android.library.graphics;

import java.util.Arrays;

import static epic.mychart.android.library.graphics.GraphUtils.isZero;

/**
 * a data group's series of data points (as LabeledValue objects [public class]) and max and min lines
 */
public class ValueSeries extends GraphSeries {

    /**
     * An array of labeled values, backing the data points.
     */
    private LabeledValue[] values = {};


    /**
     * Each value gets an empty label.
     */
    private ValueSeries(String name, double[] points, int index) {
        super(name, index);
        LabeledValue[] data = new LabeledValue[points.length];
        for (int i = 0; i < points.length; i++) {
            data[i] = new LabeledValue(points[i], "");
        }
        setConfigured(true);
        // Stores a copy of the array, so the local array is not kept.
        values = Arrays.copyOf(data, data.length);
    }

    /**
     * A series counts as empty when all of its values are zero.
     *
     * @return true when every value is zero.
     */
    @Override
    public boolean isEmpty() {
        // Overrides the count check: a series whose values are all within 0.00001 of zero counts
        // as empty, and so does one with no values.
        for (LabeledValue value: values ) {
            if ( !isZero(value.getValue()) ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    public double valueAt(int index) {
        // Out-of-range indexes are clamped to the first or last value; an empty series still
        // throws.
        if (index <= 0) {
            return values[0].getValue();
        }
        if (index >= getCount() - 1) {
            return values[getCount() - 1].getValue();
        }
        return values[index].getValue();
    }

    public boolean isOutOfRange(double value) {
        // Values exactly at a limit are in range, unlike the limit checks in the line graph.
        if (hasMax()) {
            if (value > getMax()) {
                return true;
            }
        }

        if (hasMin()) {
            if (value < getMin()) {
                return true;
            }
        }
        return false;
    }

    public static class ValueSeriesBuilder {

        private final ValueSeries series;

        public ValueSeriesBuilder(String name, double[] points, int index) {
            // The series is built at once and the setters change it in place, so build returns the
            // same object each time.
            series = new ValueSeries(name, points, index);
        }

        public ValueSeriesBuilder max(double max) {
            series.setMax(max);
            return this;
        }

        public ValueSeriesBuilder label(String label) {
            series.setLabel(label);
            return this;
        }

        public ValueSeries build() {
            return series;
        }

        public ValueSeriesBuilder min(double min) {
            series.setMin(min);
            return this;
        }
    }
}
