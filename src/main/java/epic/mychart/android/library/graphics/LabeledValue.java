package epic.mychart.android.library.graphics;

import static epic.mychart.android.library.graphics.GraphUtils.formatValue;
import static epic.mychart.android.library.graphics.GraphUtils.isEqual;

/**
 * A LabeledValue consists of a numeric value and a String representation of that value, used for
 * storing series data where the appearance of the string is different than the formatted numeric
 * value.
 *
 */
public final class LabeledValue {
    private String label;
    private double value;


    public LabeledValue(double value, int decimalPlaces) {
        this(value, formatValue(value, decimalPlaces));
    }


    public LabeledValue(double value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LabeledValue)) {
            return false;
        }

        LabeledValue that = (LabeledValue) obj;
        // Equality allows a 0.00001 tolerance, so hashCode cannot depend on the exact value;
        // values that are nearly equal must share a hash.
        return isEqual(this.getValue(), that.getValue());
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
