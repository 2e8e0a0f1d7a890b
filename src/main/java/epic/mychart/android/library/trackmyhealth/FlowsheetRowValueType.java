// The kind of value a flowsheet row or reading holds; the value is the number the server sends and parcels carry.
package epic.mychart.android.library.trackmyhealth;

public enum FlowsheetRowValueType {
    NUMERIC(0),
    STRING(1),
    CUSTOM_LIST(2);

    private final int value;

    FlowsheetRowValueType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** @return the type with this value, NUMERIC if none has it. */
    public static FlowsheetRowValueType toRowValueType(int value) {
        for (FlowsheetRowValueType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NUMERIC;
    }
}
