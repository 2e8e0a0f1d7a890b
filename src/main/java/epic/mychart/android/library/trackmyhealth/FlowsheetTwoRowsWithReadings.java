package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * A class which represents data contained in {@link FlowsheetRowWithReadings} for two rows.
 */
class FlowsheetTwoRowsWithReadings extends FlowsheetRowWithReadings {
    /**
     * The second {@link FlowsheetRow}.
     */
    private final FlowsheetRow secondRow;

    /**
     * The second list of {@link FlowsheetReading}s.
     */
    private final List secondReadings;

    /**
     * The default constructor.
     */
    public FlowsheetTwoRowsWithReadings() {
        super();
        secondRow = new FlowsheetRow();
        secondReadings = new ArrayList<>();
    }

    /**
     * A copy constructor for {@link FlowsheetTwoRowsWithReadings} that will copy the data contained within {@code flowsheetRowWithReadings}.
     *
     * @param flowsheetRowWithReadings The {@link FlowsheetTwoRowsWithReadings} instance to copy.
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetTwoRowsWithReadings flowsheetRowWithReadings) {
        super(flowsheetRowWithReadings);
        secondRow = new FlowsheetRow(flowsheetRowWithReadings.getSecondRow());
        // New list, but it shares the reading objects with the source.
        secondReadings = new ArrayList(flowsheetRowWithReadings.getSecondReadings());
    }

    /**
     *
     * @param firstRowWithReadings The first row being included in this {@link FlowsheetTwoRowsWithReadings}.
     * @param secondRowWithReadings The second row being included in this {@link FlowsheetTwoRowsWithReadings}.
     * @param firstDisplayName The name to set on this row.
     * @param commaSeparatedTitleList The unit to set on this row.
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetRowWithReadings firstRowWithReadings, FlowsheetRowWithReadings secondRowWithReadings, String firstDisplayName, String commaSeparatedTitleList) {
        super(firstRowWithReadings);
        secondRow = new FlowsheetRow(secondRowWithReadings.getRow());
        // The first row's name and unit are then overwritten by the display name and title list
        // given here.
        secondReadings = new ArrayList(secondRowWithReadings.getReadings());
        setName(firstDisplayName);
        setUnit(commaSeparatedTitleList);
    }

    @Override
    public void readFromXml(XmlPullParser parser, String elementName) {

    }

    /**
     * @return A value of true indicates that there is data to display from one of the two rows.
     */
    @Override
    public boolean hasReadings() { return super.hasReadings() || secondReadings.size() > 0; }

    /**
     * Erases all data from this flowsheet row's second set of readings.
     */
    void clearSecondReadings() {
        getSecondReadings().clear();
    }

    /**
     * @return The number of decimals of the second row.
     */
    int getSecondDecimalPlaces()
    {
        return secondRow.getDecimalPlaces();
    }

    /**
     * @return The String representation of the second {@link FlowsheetRow}'s id.
     */
    String getSecondRowId() {
        return secondRow.getId();
    }

    /**
     * Copies this row, with new lists for both sets of readings.
     * @return A copy of this {@link FlowsheetTwoRowsWithReadings}
     */
    @Override
    public FlowsheetTwoRowsWithReadings copy() {
        FlowsheetTwoRowsWithReadings copy = new FlowsheetTwoRowsWithReadings(this);
        // Both lists are copied again here on top of the copy constructor; reading objects stay
        // shared.
        copy.setReadings(new ArrayList<>(getReadings()));
        copy.setSecondReadings(new ArrayList<>(getSecondReadings()));
        return copy;
    }

    /**
     * @return The instructions for the second row.
     */
    String getSecondInfoText() {
        return secondRow.getInstructions();
    }

    /**
     * @return The secondary title key.
     */
    String getTitleKey2()
    {
        return secondRow.getName();
    }

    /**
     * @return The number of readings that the second row has.
     */
    int getSecondReadingCount()
    {
        return getSecondReadings().size();
    }

    /**
     * Allows us to set the second readings on this row (used when copying)
     * @param list list of secondary readings
     */
    private void setSecondReadings(List list) {
        secondReadings.clear();
        secondReadings.addAll(list);
    }

    /**
     * @return A list containing all secondary readings for this row.
     */
    List getSecondReadings() {
        return secondReadings;
    }

    /**
     * @return The second flowsheet row.
     */
    FlowsheetRow getSecondRow() {
        return secondRow;
    }

    /**
     * Get the secondary title.
     *
     * @return The units of the second row.
     */
    String getSecondUnits() {
        return secondRow.getUnit();
    }

    /** The second line's title: its units, as the first row's title is. */
    String getSecondTitle() {
        return getSecondUnits();
    }

    /**
     * Get the second lower bound.
     *
     * @return second lower bound.
     * @see FlowsheetRow#getAbnormalHigh()
     */
    double getSecondLowerBound() {
        return secondRow.getAbnormalHigh();
    }

    /**
     * Get the second upper bound.
     *
     * @return second upper bound.
     * @see FlowsheetRow#getAbnormalLow()
     */
    double getSecondUpperBound() {
        return secondRow.getAbnormalLow();
    }

    /**
     * @see FlowsheetRow#isAccumulationPeriod3()
     */
    boolean isSecondHighlighted() {
        return secondRow.isAccumulationPeriod3();
    }

    /**
     * @see FlowsheetRow#isDiastolic()
     */
    boolean isSecondDiastolic() {
        return secondRow.isDiastolic();
    }

    /**
     * @see FlowsheetRow#isNumeric()
     */
    boolean isSecondNumeric() {
        return secondRow.isNumeric();
    }

    /**
     * @see FlowsheetRow#isSystolic()
     */
    boolean isSecondSystolic() {
        return secondRow.isSystolic();
    }

    /**
     * @see FlowsheetRow#hasAbnormalHigh()
     */
    boolean isSecondRequired() {
        return secondRow.hasAbnormalHigh();
    }

    /**
     * @see FlowsheetRow#hasAbnormalLow()
     */
    boolean isSecondAscending() {
        return secondRow.hasAbnormalLow();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first; the parcel constructor reads them in the same order,
        // then the second row and its readings.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(secondRow, flags);
        dest.writeList(secondReadings);
    }

    /**
     * Adds a secondary {@link FlowsheetReading} object to the list of readings.
     *
     * @param reading The {@link FlowsheetReading} reading to add to the {@link List} of second row {@link FlowsheetReading} instances.
     */
    void addSecondReading(FlowsheetReading reading) {
        getSecondReadings().add(reading);
    }

    public static final Parcelable.Creator<FlowsheetTwoRowsWithReadings> CREATOR
            = new Parcelable.Creator<FlowsheetTwoRowsWithReadings>() {
        @Override
        public FlowsheetTwoRowsWithReadings createFromParcel(Parcel in) {
            return new FlowsheetTwoRowsWithReadings(in);
        }

        @Override
        public FlowsheetTwoRowsWithReadings[] newArray(int size) {
            return new FlowsheetTwoRowsWithReadings[size];
        }
    };

    /**
     * Constructor for parcel
     *
     * @param in The parcel
     */
    public FlowsheetTwoRowsWithReadings(Parcel in) {
        super(in);
        secondRow = in.readParcelable(FlowsheetRow.class.getClassLoader());
        secondReadings = new ArrayList<>();
        in.readList(secondReadings, FlowsheetReading.class.getClassLoader());
    }
}
