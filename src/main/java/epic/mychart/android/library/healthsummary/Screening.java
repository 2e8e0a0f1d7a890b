package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent an Screening Item.
 */
public class Screening extends HealthSummaryItem {
    @SuppressWarnings("unused")
    @SerializedName("DisplayName")
    private String _displayName;

    @SuppressWarnings("unused")
    @SerializedName("Instructions")
    private String _instructions;

    @SuppressWarnings("unused")
    @SerializedName("Status")
    private ScreeningStatus _status;

    @SuppressWarnings("unused")
    @SerializedName("TemplateID")
    private String _templateID;

    /**
     * Type of screening
     */
    @SuppressWarnings("unused")
    @SerializedName("Type")
    private ScreeningType _type;

    /**
     * Gets name of the screening as displayed to the patient
     * @return screening name
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Gets instruction string about the screening
     * @return instruction from server
     */
    public String getInstructions() {
        return _instructions;
    }

    /**
     * Gets status of screening
     * @return return screening status
     */
    public ScreeningStatus getStatus() {
        // A missing status maps to Unknown, so callers never get null.
        return _status == null ? ScreeningStatus.Unknown : _status;
    }

    /**
     * Returns the Template ID for this screening
     * @return template ID
     */
    public String getTemplateId() {
        return _templateID;
    }

    /**
     * Gets the type of screening
     * @return type of screening
     */
    public ScreeningType getType() {
        // A missing type maps to Unknown, so callers never get null.
        return _type == null ? ScreeningType.Unknown : _type;
    }

    /**
     * Returns true if action is required for screening
     * @return true if the screening is not started or needs documentation
     */
    public boolean isActionRequired() {
        // Unknown status, including a missing one, never counts as action required.
        return getStatus() == ScreeningStatus.NotStarted || getStatus() == ScreeningStatus.DocumentationRequired;
    }

    /**
     * Enum for Screening Status
     */
    public enum ScreeningStatus {
        @SuppressWarnings("unused")
        @SerializedName("0")
                Unknown(0),
        @SerializedName("1")
        NotStarted(1),
        @SerializedName("2")
        DocumentationRequired(2),
        @SerializedName("3")
        DocumentationSubmitted(3),
        @SerializedName("4")
        FollowUpNeeded(4),
        @SerializedName("5")
        Completed(5);

        private final int _value;

        ScreeningStatus(int val) {
            _value = val;
        }

        public static ScreeningStatus getEnum(int value) {
            for (ScreeningStatus v : ScreeningStatus.values())
                if (v.getValue() == value)
                    return v;

            // Any value not listed falls back to Unknown.
            return ScreeningStatus.Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Enum for Screening Type
     */
    public enum ScreeningType {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        TB(1),
        @SerializedName("2")
        Immunizations(2);


        private final int _value;

        ScreeningType(int val) {
            _value = val;
        }

        public static ScreeningType getEnum(int value) {
            for (ScreeningType v : ScreeningType.values()) {
                if (v.getValue() == value)
                    return v;
            }

            // Any value not listed falls back to Unknown.
            return ScreeningType.Unknown;
        }

        public int getValue() {
            return _value;
        }
    }
}
