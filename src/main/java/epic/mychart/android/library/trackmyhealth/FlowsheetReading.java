/*
 * Holds one recorded health value (numeric, string or custom-list) with its type code, taken time,
 * flags and two string-keyed maps: display values and source metadata. Readings come from three
 * places: server XML read by parse, parcels read by the Parcel constructor and written by
 * writeToParcel, and constructors that build them from device data. On that last path,
 * setExternalSource, applyHealthConnectRecord and the add methods fill the metadata map.
 * formatValue, getValueText and getDisplayValue turn the stored value and display values into
 * text.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.connect.client.records.metadata.Device;
import androidx.health.connect.client.records.metadata.Metadata;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.healthlinks.FlowsheetReadingUnit;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetReading implements IParcelable {
    /**
     * Decimal places getValueText passes to formatValue whenever it is not producing raw numeric
     * text.
     */
    private final int defaultPrecision = 2;
    /**
     * Decimal places getValueText(false) uses for numeric values instead of defaultPrecision.
     */
    private final int rawPrecision = 5;
    /**
     * Starts as UNKNOWN. setExternalSource, the copy constructor and the Parcel constructor change
     * it, but only setExternalSource also writes a SourceName metadata entry.
     */
    private FlowsheetReadingExternalSource externalSource = FlowsheetReadingExternalSource.UNKNOWN;
    private Date takenTime;
    private boolean abnormal;
    private boolean editable;
    private int lineNumber;
    private int typeCode;
    private double numericValue;
    private FlowsheetRowValueType valueType;
    private Date originalTakenTime;
    private String rowId;
    private String stringValue;
    /**
     * Raw-typed map keyed by strings. addDisplayValue writes key "1", and parse replaces the whole
     * map with the strictmetadata pairs. Keys and values are cast to String when read.
     */
    private Map displayValues =  new HashMap();
    private FlowsheetReadingUnit unit;
    private CustomListOption customListOption;
    /**
     * Source details under fixed keys such as SourceName, OriginalSource, RecordingMethod and the
     * SourceDevice entries. Each add method overwrites any earlier value for its key.
     */
    private Map<String, String> metadata =  new HashMap<>();

    public static final Parcelable.Creator<FlowsheetReading> CREATOR = new Parcelable.Creator<FlowsheetReading>() {
        @Override
        public FlowsheetReading createFromParcel(Parcel in) {
            return new FlowsheetReading(in);
        }

        @Override
        public FlowsheetReading[] newArray(int size) {
            return new FlowsheetReading[size];
        }
    };

    /**
     * Starts with a new CustomListOption so custom-list formatting has an object to read before
     * parse sets one.
     */
    public FlowsheetReading() {
        customListOption = new CustomListOption();
    }

    /**
     * Copy constructor - Creates a copy of the given FlowsheetReading that shares its
     * custom list option, dates and maps.
     *
     * @param flowsheetReading - The FlowsheetReading to copy
     */
    public FlowsheetReading(FlowsheetReading flowsheetReading) {
        customListOption = flowsheetReading.getCustomListOption();
        typeCode = flowsheetReading.getTypeCode();
        externalSource = flowsheetReading.getExternalSource();
        takenTime = flowsheetReading.getTakenTime();
        abnormal = flowsheetReading.isAbnormal();
        editable = flowsheetReading.isEditable();
        lineNumber = flowsheetReading.getLineNumber();
        numericValue = flowsheetReading.getNumericValue();
        unit = flowsheetReading.getUnit();
        originalTakenTime = flowsheetReading.getOriginalTakenTime();
        rowId = flowsheetReading.getRowId();
        stringValue = flowsheetReading.getStringValue();
        valueType = flowsheetReading.getValueType();
        displayValues = flowsheetReading.getDisplayValues();
        metadata = flowsheetReading.getMetadata();
    }

    /**
     * Builds a numeric reading whose value stays 0.0 until setNumericValue is called.
     * originalSource is stored only when the reading has a time of day, and blank text adds
     * nothing.
     */
    public FlowsheetReading(int typeCode, long millis, String originalSource, boolean isDateOnly, FlowsheetReadingExternalSource externalSource) {
        this.typeCode = typeCode;
        valueType = FlowsheetRowValueType.NUMERIC;
        setExternalSource(externalSource);
        setTakenTimeMillis(millis, isDateOnly);
        if (!isDateOnly) {
            addOriginalSource(originalSource);
        }
    }

    /**
     * Builds a numeric reading from Health Connect data. The record metadata is applied only when
     * isDateOnly is false, so a date-only reading carries just the SourceName entry.
     */
    public FlowsheetReading(int typeCode, long millis, double numericValue, FlowsheetReadingUnit unit, boolean isDateOnly, Metadata sharedMetadata) {
        this.typeCode = typeCode;
        this.numericValue = numericValue;
        valueType = FlowsheetRowValueType.NUMERIC;
        this.unit = unit;
        setExternalSource(FlowsheetReadingExternalSource.HEALTH_CONNECT);
        setTakenTimeMillis(millis, isDateOnly);
        if (!isDateOnly) {
            applyHealthConnectRecord(sharedMetadata);
        }
    }

    /**
     * Same steps as the numeric Health Connect constructor, but it stores the text value and marks
     * the type STRING.
     */
    public FlowsheetReading(int typeCode, long millis, String stringValue, FlowsheetReadingUnit unit, boolean isDateOnly, Metadata sharedMetadata) {
        this.typeCode = typeCode;
        this.stringValue = stringValue;
        valueType = FlowsheetRowValueType.STRING;
        this.unit = unit;
        setExternalSource(FlowsheetReadingExternalSource.HEALTH_CONNECT);
        setTakenTimeMillis(millis, isDateOnly);
        if (!isDateOnly) {
            applyHealthConnectRecord(sharedMetadata);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * made in the other. Dates travel as longs from getTimeMillisOrNegative and come back through
     * toDateOrNull.
     */
    public FlowsheetReading(Parcel in) {
        customListOption = in.readParcelable(CustomListOption.class.getClassLoader());
        typeCode = in.readInt();
        externalSource = FlowsheetReadingExternalSource.getExternalSource(in.readInt());
        takenTime = DateUtil.toDateOrNull(in.readLong());
        // abnormal and editable travel together in one two-element array, abnormal first.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        abnormal = boolArray[0];
        editable = boolArray[1];
        lineNumber = in.readInt();
        numericValue = in.readDouble();
        originalTakenTime = DateUtil.toDateOrNull(in.readLong());
        rowId = in.readString();
        stringValue = in.readString();
        valueType = FlowsheetRowValueType.toRowValueType(in.readInt());
        // Fresh maps are created here because readMap fills the map it is given.
        displayValues = new HashMap();
        in.readMap(displayValues, HashMap.class.getClassLoader());
        metadata = new HashMap();
        in.readMap(metadata, HashMap.class.getClassLoader());
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTakenTime(Date takenTime) {
        this.takenTime = takenTime;
    }

    public Date getTakenTime() {
        return takenTime;
    }

    private void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    void setEditable(boolean editable) {
        this.editable = editable;
    }

    boolean isEditable() {
        return editable;
    }

    // Seconds are always cleared; date-only readings are also moved to the start of the day.
    private void setTakenTimeMillis(long timeInMillis, boolean isDateOnly) {
        // Uses the default time zone. For example, 14:37:52.250 becomes 14:37:00.250, or
        // 00:00:00.250 when date-only; milliseconds are left as they came.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        if (isDateOnly) {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        }
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));

        setTakenTime(calendar.getTime());
    }

    private void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    int getLineNumber() {
        return lineNumber;
    }

    public void setNumericValue(double numericValue) {
        this.numericValue = numericValue;
    }

    public double getNumericValue() {
        return numericValue;
    }

    public void setValueType(FlowsheetRowValueType valueType) {
        this.valueType = valueType;
    }

    public FlowsheetRowValueType getValueType() {
        return valueType;
    }

    void setOriginalTakenTime(Date originalTakenTime) {
        this.originalTakenTime = originalTakenTime;
    }

    Date getOriginalTakenTime() {
        return originalTakenTime;
    }

    void setRowId(String rowId) {
        this.rowId = rowId;
    }

    String getRowId() {
        return rowId;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    private void setDisplayValues(Map displayValues) {
        this.displayValues = displayValues;
    }

    public Map getDisplayValues() {
        return displayValues;
    }

    /** The values a graph point carries (key "2" is the meal), as its attributes. */
    public Map getComment() {
        return getDisplayValues();
    }

    /**
     * The text is trimmed first. Null or blank input adds nothing and keeps any earlier
     * OriginalSource, while non-blank input replaces it.
     */
    public void addOriginalSource(String originalSource) {
        String sanitizedOriginalSource = TextHelper.trimOrEmpty(originalSource);
        if (StringUtils.isBlank(sanitizedOriginalSource)) {
            return;
        }
        metadata.put("OriginalSource", sanitizedOriginalSource);
    }

    public FlowsheetReadingUnit getUnit() {
        return unit;
    }

    public void setUnit(FlowsheetReadingUnit unit) {
        this.unit = unit;
    }

    CustomListOption getCustomListOption() {
        return customListOption;
    }

    void setCustomListOption(CustomListOption customListOption) {
        this.customListOption = customListOption;
    }

    /**
     * externalSource must not be null, because a switch on a null enum throws
     * NullPointerException. Sources other than the two named cases keep whatever SourceName is
     * already in metadata.
     */
    public void setExternalSource(FlowsheetReadingExternalSource externalSource) {
        this.externalSource = externalSource;
        String externalSourceName = null;
        switch (externalSource) {
            case HEALTH_CONNECT:
                externalSourceName = "Health Connect";
                break;
            case GOOGLE_FIT:
                externalSourceName = "Google Fit";
                break;
        }
        if (externalSourceName != null) {
            metadata.put("SourceName", externalSourceName);
        }
    }

    public FlowsheetReadingExternalSource getExternalSource() {
        return externalSource;
    }

    /**
     * The record id becomes display value "1" and the data origin's package name becomes
     * OriginalSource; the recording method and the device then add their own entries. A null
     * argument changes nothing.
     */
    public void applyHealthConnectRecord(Metadata sharedMetadata) {
        if (sharedMetadata == null) {
            return;
        }

        addDisplayValue(sharedMetadata.getId());
        addOriginalSource(sharedMetadata.getDataOrigin().getPackageName());
        addRecordingMethod(sharedMetadata.getRecordingMethod());
        addSourceDeviceMetadata(sharedMetadata.getDevice());
    }

    /**
     * Blank manufacturer or model strings are skipped. Device type codes 1 through 8 get a label,
     * and any other code adds no SourceDeviceType entry.
     */
    public void addSourceDeviceMetadata(Device device) {
        if (device == null) {
            return;
        }

        String manufacturer = device.getManufacturer();
        if (!StringUtils.isBlank(manufacturer)) {
            metadata.put("SourceDeviceManufacturer", manufacturer);
        }

        String model = device.getModel();
        if (!StringUtils.isBlank(model)) {
            metadata.put("SourceDeviceModel", model);
        }

        String type = null;
        switch (device.getType()) {
            case 1:
                type = "Watch";
                break;
            case 2:
                type = "Phone";
                break;
            case 3:
                type = "Scale";
                break;
            case 4:
                type = "Ring";
                break;
            case 5:
                type = "Head mounted";
                break;
            case 6:
                type = "Fitness band";
                break;
            case 7:
                type = "Chest strap";
                break;
            case 8:
                type = "Smart display";
                break;
        }
        if (type != null) {
            metadata.put("SourceDeviceType", type);
        }
    }

    /**
     * Codes 1 to 3 map to a label; any other code leaves RecordingMethod as it was.
     */
    public void addRecordingMethod(int recordingMethodCode) {
        String recordingMethod = null;
        switch (recordingMethodCode) {
            case 1:
                recordingMethod = "Actively recorded";
                break;
            case 2:
                recordingMethod = "Automatically recorded";
                break;
            case 3:
                recordingMethod = "Manual entry";
                break;
        }
        if (recordingMethod != null) {
            metadata.put("RecordingMethod", recordingMethod);
        }
    }

    // Stored under the fixed key "1".
    public void addDisplayValue(String displayValue) {
        // Blank ids are skipped, so an existing key "1" is replaced only by non-blank text.
        if (StringUtils.isBlank(displayValue)) {
            return;
        }
        displayValues.put("1", displayValue);
    }

    /**
     * Copies each entry into displayValues, overwriting equal keys. Keys and values are cast to
     * String, so a non-String entry throws ClassCastException, and a null map throws
     * NullPointerException.
     */
    public void addAllDisplayValues(Map valuesToAdd) {
        Iterator iterator = valuesToAdd.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String)iterator.next();

            this.displayValues.put(key, (String) valuesToAdd.get(key));
        }
    }

    boolean isNumeric() {
        return getValueType() == FlowsheetRowValueType.NUMERIC;
    }

    /**
     * These four checks compare the type code with fixed codes; FlowsheetRow has the same checks
     * on its own data type code.
     */
    boolean isSystolic() {
        return getTypeCode() == 32007;
    }

    boolean isDiastolic() {
        return getTypeCode() == 32008;
    }

    boolean isInsulinDelivered() {
        return getTypeCode() == 32065;
    }

    boolean isInsulinOrdered() {
        return getTypeCode() == 32064;
    }

    boolean isCustomList() {
        return getValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * Always formats for display, using the caller's number of decimal places.
     */
    public String getFormattedValue(Context context, int numDecimalPlaces) {
        return this.formatValue(true, numDecimalPlaces);
    }

    /**
     * Only numeric text meant for storage uses rawPrecision; every other case goes through
     * formatValue with defaultPrecision. A numeric reading gives five-place raw text when
     * forDisplay is false and two-place display text when true. A STRING reading returns its text
     * either way.
     */
    public String getValueText(boolean forDisplay) {
        if (getValueType() == FlowsheetRowValueType.NUMERIC && !forDisplay) {
            return NumberFormatUtil.formatRaw(getNumericValue(), rawPrecision);
        } else {
            return this.formatValue(forDisplay, defaultPrecision);
        }
    }

    /**
     * valueType must be set, because a switch on null throws NullPointerException.
     */
    public String formatValue(boolean forDisplay, int numDecimalPlaces) {
        switch (getValueType()) {
            case NUMERIC: {
                String result;
                // The default locale is switched to the formatter locale for the NumberFormatUtil
                // call and then restored, so after a normal return the app's default locale is
                // unchanged.
                Locale originalLocale = Locale.getDefault();
                Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
                if (forDisplay) {
                    result = NumberFormatUtil.formatForDisplay(getNumericValue(), numDecimalPlaces);
                } else {
                    result = NumberFormatUtil.formatPlain(getNumericValue(), numDecimalPlaces);
                }
                Locale.setDefault(originalLocale);
                return result;
            }
            case STRING:
                return getStringValue();
            // Any type other than NUMERIC or STRING is handled as a custom list: the option's
            // display name for display, its stored value otherwise.
            case CUSTOM_LIST:
            default:
                return forDisplay ? getCustomListName() : getCustomListValue();
        }
    }

    /**
     * Walks the display values in HashMap iteration order, runs each through DisplayValueHelper
     * and returns the first result that is non-null and non-empty. An empty map, or one with no
     * usable value, gives null. The iteration order is not fixed, so a map with two usable values
     * may return either one.
     */
    public String getDisplayValue(Context context) {
        Set displayValueKeys = this.displayValues.keySet();
        Iterator iterator = displayValueKeys.iterator();

        String key;
        String value;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            key = (String)iterator.next();
            value = (String)this.displayValues.get(key);
            value = DisplayValueHelper.getDisplayValue(context, key, value);
        } while(value == null || value.length() <= 0);

        return value;
    }

    public String getCustomListValue() {
        return getCustomListOption().getValue();
    }

    String getCustomListName() {
        return getCustomListOption().getDisplayName();
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        boolean inItem = true;
        do {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String elementName = TextHelper.normalizeString(XmlUtils.getLocalName(parser));

                switch (elementName) {
                    // The nested option parses itself up to its own closing CustomListValue tag,
                    // then replaces the current option.
                    case "customlistvalue":
                        CustomListOption option = new CustomListOption();
                        option.parse(parser, "CustomListValue");
                        setCustomListOption(option);
                        break;
                    case "datatype":
                        setTypeCode(TrackMyHealthUtils.parseIntOrDefault(parser.nextText()));
                        break;
                    case "externalsource":
                        // Blank or non-numeric text is ignored and the current source is kept. A
                        // valid number also writes SourceName through setExternalSource.
                        String sourceText = parser.nextText();
                        if (!StringUtils.isBlank(sourceText)) {
                            try {
                                int sourceNumber = Integer.parseInt(sourceText);
                                setExternalSource(FlowsheetReadingExternalSource.getExternalSource(sourceNumber));
                            } catch (NumberFormatException err) {}
                        }
                        break;
                    case "instanttaken":
                        // A blank date leaves the taken time unchanged.
                        String dateString = parser.nextText();
                        if (!StringUtils.isBlank(dateString)) {
                            setTakenTime(DateUtil.parseServerDate(dateString));
                        }
                        break;
                    case "isabnormal":
                        // Boolean.parseBoolean gives true only for "true" in any letter case; any
                        // other text, empty included, gives false.
                        setAbnormal(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "iseditable":
                        setEditable(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "line":
                        setLineNumber(TrackMyHealthUtils.parseIntOrDefault(parser.nextText()));
                        break;
                    case "numericvalue":
                        setNumericValue(TrackMyHealthUtils.parseDouble(parser.nextText()));
                        break;
                    case "originalinstanttaken":
                        String originalDateString = parser.nextText();
                        if (!StringUtils.isBlank(originalDateString)) {
                            setOriginalTakenTime(DateUtil.parseServerDate(originalDateString));
                        }
                        break;
                    case "rowid":
                        setRowId(parser.nextText());
                        break;
                    case "stringvalue":
                        setStringValue(XmlUtils.convertXmlEntities(parser.nextText(), true));
                        break;
                    case "strictmetadata":
                        // Replaces the whole display value map, so entries added earlier, such as
                        // key "1", are dropped.
                        setDisplayValues(XmlUtils.readKeyValuePairs(parser, "strictmetadata"));
                        break;
                    case "valuetype":
                        setValueType(FlowsheetRowValueType.toRowValueType(TrackMyHealthUtils.parseIntOrDefault(parser.nextText())));
                        break;
                }
            }
            // Evaluated after every event; the loop stops once this reports the parser has left
            // endTag.
            inItem = XmlUtils.isWithinElement(parser, event, endTag);
        } while(inItem);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field. externalSource and
        // valueType must be non-null, because getValue is called on them.
        dest.writeParcelable(customListOption, flags);
        dest.writeInt(typeCode);
        dest.writeInt(externalSource.getValue());
        dest.writeLong(DateUtil.getTimeMillisOrNegative(takenTime));
        dest.writeBooleanArray(new boolean[]{abnormal, editable});
        dest.writeInt(lineNumber);
        dest.writeDouble(numericValue);
        dest.writeLong(DateUtil.getTimeMillisOrNegative(originalTakenTime));
        dest.writeString(rowId);
        dest.writeString(stringValue);
        dest.writeInt(valueType.getValue());
        dest.writeMap(displayValues);
        dest.writeMap(metadata);

    }
}
