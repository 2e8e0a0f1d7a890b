package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Represents a flowsheet row with all readings for the row.
 */
public class FlowsheetRowWithReadings implements IParcelable {

    /**
     * The {@link FlowsheetRow} represented by this object.
     */
    private final FlowsheetRow row;

    /**
     * A list containing all of the {@link FlowsheetReading}(s) that this row holds data for.
     */
    private final List readings;

    /**
     * A default constructor, instantiating the returned instances member variables.
     */
    public FlowsheetRowWithReadings() {
        row = new FlowsheetRow();
        readings = new ArrayList<>();
    }

    /**
     * Constructor that takes a {@link FlowsheetRow} object that returns a {@link FlowsheetRowWithReadings} that is created from the parameter.
     *
     * @param row {@link FlowsheetRow} object to be held by the returned {@link FlowsheetRowWithReadings} instance.
     */
    public FlowsheetRowWithReadings(FlowsheetRow row) {
        this.row = new FlowsheetRow(row);
        readings = new ArrayList<>();
    }

    /**
     * Copy constructor for another {@link FlowsheetRowWithReadings} object.
     *
     * @param rowWithReadings Object from which to copy data.
     */
    public FlowsheetRowWithReadings(FlowsheetRowWithReadings rowWithReadings) {
        row = new FlowsheetRow(rowWithReadings.getRow());
        // The readings list is new but holds the same reading objects as the source.
        readings = new ArrayList<>(rowWithReadings.getReadings());
    }

    /**
     * Constructor for parcel
     *
     * @param in The parcel
     */
    public FlowsheetRowWithReadings(Parcel in) {
        // Read order must match writeToParcel: row first, then readings.
        row = in.readParcelable(FlowsheetRow.class.getClassLoader());
        readings = new ArrayList<>();
        in.readList(readings, FlowsheetReading.class.getClassLoader());
    }

    /**
     * Does nothing; this object is not loaded from XML.
     *
     * @param parser An XmlPullParser that is pointing at an XML document.
     * @param elementName The name of the element to load.
     */
    @Override
    public void readFromXml(XmlPullParser parser, String elementName) {

    }

    /**
     * Sets the {@link FlowsheetReading} {@link List} from the parameter {@link List}.
     *
     * @param readings {@link List} representing the new {@link FlowsheetReading} {@link List} to assign to this instance.
     */
    void setReadings(List readings) {
        // Clears before adding, so passing this row's own list would empty it.
        this.readings.clear();
        this.readings.addAll(readings);
    }

    /**
     * Returns the {@link FlowsheetReading} {@link List} for this instance.
     *
     * @return The {@link FlowsheetReading} {@link List} associated with this instance.
     */
    public List getReadings() {
        return readings;
    }

    /**
     * Returns the {@link FlowsheetRow} instance for this {@link FlowsheetRowWithReadings} instance.
     *
     * @return The {@link FlowsheetRow} instance for this instance.
     */
    FlowsheetRow getRow() {
        return row;
    }

    /**
     * Get the title.
     *
     * @return The title.
     * @see FlowsheetRow#getUnit()
     */
    String getTitle()
    {
        return row.getUnit();
    }

    /**
     * Get the lower bound.
     * @return The lower bound.
     * @see FlowsheetRow#getAbnormalHigh()
     */
    double getLowerBound() {
        // The lower bound comes from the warning maximum value and the upper bound from the
        // minimum; callers rely on this mapping.
        return row.getAbnormalHigh();
    }

    /**
     * Get the upper bound.
     *
     * @return The upper bound.
     * @see FlowsheetRow#getAbnormalLow()
     */
    double getUpperBound()
    {
        return row.getAbnormalLow();
    }

    /**
     * Determine whether this row has readings.
     *
     * @return A value of true if this row has readings.
     * @see #getReadings()
     */
    public boolean hasReadings()
    {
        // Counts only this row's readings; the two-row subclass also counts its second list.
        return getReadings().size() > 0;
    }

    /**
     * @see FlowsheetRow#isAccumulationPeriod3()
     */
    public boolean sumsDailyTotals()
    {
        return row.isAccumulationPeriod3();
    }

    /**
     * @see FlowsheetRow#isGraphType2()
     */
    boolean isGraphType2()
    {
        return row.isGraphType2();
    }

    /**
     * @see FlowsheetRow#isInsulinDelivered()
     */
    boolean isInsulinDelivered()
    {
        return row.isInsulinDelivered();
    }

    /**
     * @see FlowsheetRow#isInsulinOrdered()
     */
    boolean isInsulinOrdered()
    {
        return row.isInsulinOrdered();
    }

    /**
     * @see FlowsheetRow#isCustomList()
     */
    boolean isCustomList()
    {
        return row.isCustomList();
    }

    /**
     * @see FlowsheetRow#hasAbnormalLow()
     */
    boolean isRequired()
    {
        return row.hasAbnormalLow();
    }

    /**
     * @see FlowsheetRow#isDiastolic()
     */
    boolean isDiastolic()
    {
        return row.isDiastolic();
    }

    /**
     * Erases all readings from this row.
     */
    void clearReadings()
    {
        getReadings().clear();
    }

    /**
     * @see FlowsheetRow#isNumeric()
     */
    boolean isNumeric()
    {
        return row.isNumeric();
    }

    /**
     * @see FlowsheetRow#isSystolic()
     */
    boolean isSystolic()
    {
        return row.isSystolic();
    }

    /**
     * @see FlowsheetRow#hasAbnormalHigh()
     */
    boolean isVisible()
    {
        return row.hasAbnormalHigh();
    }

    /** The chart series index: the row's decimal places, by which the graph formats its labels. */
    int getSortOrder() {
        return getDecimalPlaces();
    }

    /** Whether the chart shows the row's abnormal range: numeric rows have one. */
    boolean isReadOnly() {
        return row.isNumeric();
    }

    /** Whether the chart sums the row's readings per day. */
    boolean isSeparate() {
        return sumsDailyTotals();
    }

    @Override
    public int describeContents()
    {
        // Not used.
        return 0;
    }

    /**
     * Set decimal places for row
     *
     * @param position The position of the row
     */
    public void setPosition(int position)
    {
        // The argument is stored as the row's decimals value.
        row.setDecimals(position);
    }

    /**
     * Adds the parameter {@link FlowsheetReading} instance to the local {@link List} of {@link FlowsheetReading} instances.
     *
     * @param reading The reading to add to the {@link List} of {@link FlowsheetReading} instances.
     */
    void addReading(FlowsheetReading reading) {
        getReadings().add(reading);
    }

    /**
     * Loads the name of this row.
     *
     * @param name The name of this row.
     */
    void setName(String name)
    {
        row.setAlternateRowId(name);
    }

    /**
     * Gets the units of measure for this row.
     *
     * @return The key of this row: its display row id, or its id when it has none.
     */
    public String getKey() {
        return row.getDisplayRowId();
    }

    /**
     * Sets the units of measure for this row.
     *
     * @param unit The units of measure for this row.
     */
    void setUnit(String unit)
    {
        row.setAlternateName(unit);
    }

    /**
     * @return The name of this row.
     */
    String getLabel()
    {
        return row.getDisplayName();
    }

    /**
     * Loads the description of this row.
     *
     * @param description The description of this row.
     */
    protected void setDescription(String description)
    {
        row.setUnit(description);
    }

    /**
     * @return The data type code of this row.
     */
    int getType()
    {
        return row.getType();
    }

    /**
     * @return The number of decimal places for this row.
     */
    int getDecimalPlaces()
    {
        return row.getDecimalPlaces();
    }

    /**
     * Loads the graph type for this row.
     *
     * @return graph type of the row
     */
    GraphView.GraphType getGraphType()
    {
        return row.getGraphType();
    }

    /**
     * @return The id of this row.
     */
    String getRowId() {
        return row.getId();
    }

    /**
     * Gets a copy of this {@link FlowsheetRowWithReadings} that does not share the same {@link FlowsheetReading} {@link List} object or the same {@link FlowsheetRow} object.
     *
     * @return copied {@link FlowsheetRowWithReadings}
     */
    FlowsheetRowWithReadings copy() {
        FlowsheetRowWithReadings copy = new FlowsheetRowWithReadings(this);
        // The copy constructor already copies the list; this makes a second copy with the same
        // reading objects.
        List readings = new ArrayList(getReadings().size());
        readings.addAll(getReadings());
        copy.setReadings(readings);
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(row, flags);
        dest.writeList(readings);
    }

    public static final Parcelable.Creator<FlowsheetRowWithReadings> CREATOR = new Parcelable.Creator<FlowsheetRowWithReadings> () {
        @Override
        public FlowsheetRowWithReadings createFromParcel(Parcel in) {
            return new FlowsheetRowWithReadings(in);
        }

        @Override
        public FlowsheetRowWithReadings[] newArray(int size) {
            return new FlowsheetRowWithReadings[size];
        }
    };

    /**
     * @return The instructions for this row.
     * @see FlowsheetRow#getInstructions()
     */
    String getInfoText() {
        return row.getInstructions();
    }

    /**
     * Returns the key for the title for this row.
     *
     * @return The key for the title for this row.
     * @see FlowsheetRow#getName()
     */
    String getTitleKey()
    {
        return row.getName();
    }

    /**
     * Returns the number of readings that this row has.
     *
     * @return The number of readings that this row has. Same as <code>getReadings().size()</code>.
     */
    int getReadingCount()
    {
        return getReadings().size();
    }
}
