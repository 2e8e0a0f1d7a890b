/*
 * Placeholder reading that reports a fixed string, "-" unless another is given, as a string-typed
 * value that is never abnormal and is always editable.
 */
package epic.mychart.android.library.trackmyhealth;

// The FlowsheetReading sub-class used in the dummy row hierarchy.
class DummyReading extends FlowsheetReading {
    private String value;

    public DummyReading() {
        this("-");
    }

    public DummyReading(String val) {
        value = val;
    }

    @Override
    public FlowsheetRowValueType getValueType() {
        return FlowsheetRowValueType.STRING;
    }

    @Override
    public String getStringValue() {
        return value;
    }

    @Override
    public boolean isAbnormal() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
