package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;

import java.util.Date;
import java.util.Locale;

/**
 * A special case of {@link FlowsheetReading} for the two-row case.
 */
class FlowsheetTwoReadings extends FlowsheetReading {

    /**
     * The second {@link FlowsheetReading}.
     */
    private final FlowsheetReading secondReading;

    /**
     * Initializes and allocates the underlying {@link FlowsheetReading} instances.
     */
    public FlowsheetTwoReadings() {
        super();
        secondReading = new FlowsheetReading();
    }

    /**
     * Copy constructor that clones the data contained in {@code reading} and {@code secondReading}.
     * @param reading The first {@link FlowsheetReading}.
     * @param secondReading The second {@link FlowsheetReading}.
     */
    public FlowsheetTwoReadings(FlowsheetReading reading, FlowsheetReading secondReading) {
        super(reading);
        this.secondReading = new FlowsheetReading(secondReading);
    }

    /**
     * Constructor for parcel
     * @param in The parcel
     */
    public FlowsheetTwoReadings(Parcel in) {
        super(in);
        // Must follow super(in) because writeToParcel writes the parent fields before the second
        // reading.
        secondReading = in.readParcelable(FlowsheetReading.class.getClassLoader());
    }

    boolean isSecondReadingValid() { return secondReading.isEditable(); }

    String formatValue2(boolean abbreviated, int decimals) {
        switch (getValueType2()) {
            case NUMERIC:
                // Temporarily switch the default locale to the formatter locale while formatting
                Locale tempLocale = Locale.getDefault();
                Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());

                // getValue here returns the second reading's numeric value, since this class
                // overrides it.
                String valString =  abbreviated ? NumberFormatUtil.formatAbbreviated(getValue(), decimals) :  NumberFormatUtil.formatFull(getValue(), decimals);

                Locale.setDefault(tempLocale);

                return valString;
            case STRING:
                return getStringValue2();
            default:
                // Any value type other than numeric or string is treated as a custom list option.
                return abbreviated ? getOptionLabel() : getOptionText();
        }
    }

    /**
     * @return The single {@link CustomListOption} representing a list of possible options for this reading.
     */
    CustomListOption getOption() { return secondReading.getCustomListOption(); }

    /**
     * @return The {@link CustomListOption} text.
     */
    String getOptionText() { return getOption().getValue(); }

    /**
     * @return The {@link CustomListOption} label.
     */
    String getOptionLabel() { return getOption().getDisplayName(); }

    @Override
    public String getFormattedValue(Context context, int decimals) {
        // Both values are always abbreviated with 0 decimals; the decimals argument is not used.
        return context.getString(R.string.wp_trackmyhealth_accessibility_blood_pressure_reading,
                formatValue(true, 0), formatValue2(true, 0));
    }

    @Override
    public int describeContents() {
        // Not used
        return  0;
    }

    /**
     * @return The {@link Date} of the second reading.
     */
    Date getDate() { return secondReading.getTakenTime(); }

    /**
     * @return The numeric value of the second reading.
     */
    double getValue() { return secondReading.getNumericValue(); }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(secondReading, flags);
    }

    /**
     * @return The {@link FlowsheetReading} value type.
     */
    FlowsheetRowValueType getValueType2() { return secondReading.getValueType(); }

    /**
     * @return The {@link FlowsheetReading} string value.
     */
    String getStringValue2() { return secondReading.getStringValue(); }

    public static final Parcelable.Creator<FlowsheetTwoReadings> CREATOR
            = new Parcelable.Creator<FlowsheetTwoReadings>() {
        @Override
        public FlowsheetTwoReadings createFromParcel(Parcel in) {
            return new FlowsheetTwoReadings(in);
        }

        @Override
        public FlowsheetTwoReadings[] newArray(int size) {
            return new FlowsheetTwoReadings[size];
        }
    };

    /**
     * Returns the second reading's abnormal flag.
     */
    boolean hasSecondValue() { return secondReading.isAbnormal(); }

}
