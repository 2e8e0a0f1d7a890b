package epic.mychart.android.library.trackmyhealth;

/**
 * Where a flowsheet reading came from: entered in the app, or synced from Google Fit or Health
 * Connect. The value is the number stored in job extras and sent to the server.
 */
public enum FlowsheetReadingExternalSource {
    UNKNOWN(0),
    GOOGLE_FIT(1),
    HEALTH_CONNECT(2);

    private final int value;

    FlowsheetReadingExternalSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** @return the value as the text sent to the server (Platform, DevicePlatform). */
    public String getString() {
        return String.valueOf(value);
    }

    /** @return the source with this value, UNKNOWN if none has it. */
    public static FlowsheetReadingExternalSource getExternalSource(int value) {
        for (FlowsheetReadingExternalSource source : values()) {
            if (source.value == value) {
                return source;
            }
        }
        return UNKNOWN;
    }
}
