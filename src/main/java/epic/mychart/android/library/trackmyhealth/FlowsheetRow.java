/*
 * Describes one flowsheet row: its identity, value type, unit, decimal places, custom list
 * options, graph and accumulation settings, and value limits. parse fills it from server XML, and
 * the Parcel constructor and writeToParcel move it between Android components in one fixed field
 * order. Limits use -1.0 for not set, and the has methods treat any value at or above zero as set.
 * The display id and name fall back to the id and name when their alternates are blank.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetRow implements IParcelable {
    /**
     * Final, raw-typed lists: accumulation periods and graph types hold strings, and custom list
     * options hold CustomListOption objects. Copies made with the copy constructor share these
     * same list objects.
     */
    private final List accumulationPeriods;
    private final List customListOptions;
    private int dataTypeCode;
    private int decimals;
    private final List graphTypes;
    private String id;
    private String instructions;
    /**
     * Limits start at -1.0, the not-set value the has methods test. Any negative value counts as
     * unset, while 0.0 counts as set.
     */
    private double maxValue = -1.0;
    private double minValue = -1.0;
    private String name;
    private String unit;
    private FlowsheetRowValueType valueType;
    private double warningMaxValue = -1.0;
    private double warningMinValue = -1.0;
    /**
     * parse never sets the alternate id or name; they come from the setters, the copy constructor
     * or a parcel. They start empty so the display getters fall back to id and name.
     */
    private String alternateRowId = "";
    private String alternateName = "";

    public static final Parcelable.Creator<FlowsheetRow> CREATOR = new Parcelable.Creator<FlowsheetRow>() {
        @Override
        public FlowsheetRow createFromParcel(Parcel in) {
            return new FlowsheetRow(in);
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };

    public FlowsheetRow() {
        this.accumulationPeriods = new ArrayList();
        this.customListOptions = new ArrayList();
        this.graphTypes = new ArrayList();
    }

    /**
     * Copy constructor - Creates a copy of the given FlowsheetRow that shares its lists
     *
     * @param row FlowsheetRow to copy
     */
    public FlowsheetRow(FlowsheetRow row) {
        this.accumulationPeriods = row.getAccumulationPeriods();
        this.customListOptions = row.getCustomListOptions();
        this.dataTypeCode = row.getType();
        this.decimals = row.getDecimalPlaces();
        this.graphTypes = row.getGraphTypes();
        this.id = row.getId();
        this.instructions = row.getInstructions();
        this.maxValue = row.getMaxValue();
        this.minValue = row.getMinValue();
        this.name = row.getName();
        this.unit = row.getUnit();
        this.valueType = row.getValueType();
        this.warningMaxValue = row.getAbnormalHigh();
        this.warningMinValue = row.getAbnormalLow();
        // Copies the display id and name, not the raw alternates. With alternateRowId "" and id
        // "R1", the copy's alternateRowId becomes "R1"; the name works the same way.
        this.alternateRowId = row.getDisplayRowId();
        this.alternateName = row.getDisplayName();
    }

    /**
     * Reads in the same order writeToParcel writes. The lists are created first because
     * readStringList and readList fill the list they are given.
     */
    public FlowsheetRow(Parcel in) {
        this.accumulationPeriods = new ArrayList();
        this.customListOptions = new ArrayList();
        this.graphTypes = new ArrayList();
        in.readStringList(this.accumulationPeriods);
        in.readList(this.customListOptions, CustomListOption.class.getClassLoader());
        this.dataTypeCode = in.readInt();
        this.decimals = in.readInt();
        in.readStringList(this.graphTypes);
        this.id = in.readString();
        this.instructions = in.readString();
        this.maxValue = in.readDouble();
        this.minValue = in.readDouble();
        this.name = in.readString();
        this.unit = in.readString();
        this.valueType = FlowsheetRowValueType.toRowValueType(in.readInt());
        this.warningMaxValue = in.readDouble();
        this.warningMinValue = in.readDouble();
        this.alternateRowId = in.readString();
        this.alternateName = in.readString();
    }

    private void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Converts HTML markup to plain text. Null or blank input stores an empty string, not null.
     */
    private void setInstructions(String instructions) {
        if (!StringUtils.isBlank(instructions)) {
            this.instructions = Html.fromHtml(instructions).toString();
        }
        else {
            this.instructions = "";
        }
    }

    private void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    private void setWarningMaxValue(double warningMaxValue) {
        this.warningMaxValue = warningMaxValue;
    }

    private void setWarningMinValue(double warningMinValue) {
        this.warningMinValue = warningMinValue;
    }

    private void setDataTypeCode(int dataTypeCode) {
        this.dataTypeCode = dataTypeCode;
    }

    void setId(String id) {
        this.id = id;
    }

    String getId() {
        return this.id;
    }

    void setValueType(FlowsheetRowValueType valueType) {
        this.valueType = valueType;
    }

    FlowsheetRowValueType getValueType() {
        return this.valueType;
    }

    public int getType() {
        return this.dataTypeCode;
    }

    /**
     * Clears and refills the existing final list rather than replacing it, so earlier references
     * and copies that share the list see the new options. A null argument throws
     * NullPointerException from addAll.
     */
    void setCustomListOptions(List customListOptions) {
        this.customListOptions.clear();
        this.customListOptions.addAll(customListOptions);
    }

    List getCustomListOptions() {
        return this.customListOptions;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public int getDecimalPlaces() {
        return this.decimals;
    }

    List getAccumulationPeriods() {
        return this.accumulationPeriods;
    }

    List getGraphTypes() {
        return this.graphTypes;
    }

    /**
     * Non-numeric rows always plot as points, and data type 32012 always plots as a line.
     * Otherwise the first graph type string is mapped by GraphType.getEnum, with LINE as the
     * fallback when the list is empty.
     */
    GraphView.GraphType getGraphType() {
        if (!isNumeric()) {
            return GraphView.GraphType.POINT;
        }
        if (getType() == 32012) {
            return GraphView.GraphType.LINE;
        }
        return this.graphTypes.size() > 0 ? GraphView.GraphType.getEnum((String) this.graphTypes.get(0)) : GraphView.GraphType.LINE;
    }

    protected void setUnit(String unit) {
        this.unit = unit;
    }

    String getUnit() {
        return this.unit;
    }

    public String getName() {
        return this.name;
    }

    String getInstructions() {
        return this.instructions;
    }

    double getMinValue() {
        return this.minValue;
    }

    double getMaxValue() {
        return this.maxValue;
    }

    double getAbnormalLow() {
        return this.warningMinValue;
    }

    double getAbnormalHigh() {
        return this.warningMaxValue;
    }

    void setAlternateRowId(String alternateRowId) {
        this.alternateRowId = alternateRowId;
    }

    /**
     * Falls back to the row id when the alternate id is null or blank.
     */
    String getDisplayRowId() {
        return StringUtils.isBlank(this.alternateRowId) ? getId() : this.alternateRowId;
    }

    void setAlternateName(String alternateName) {
        this.alternateName = alternateName;
    }

    String getDisplayName() {
        return StringUtils.isBlank(this.alternateName) ? getName() : this.alternateName;
    }

    /**
     * Any negative limit means unset, so a limit of 0.0 counts as present: minValue 0.0 gives
     * true, -1.0 gives false.
     */
    boolean hasMinValue() {
        return getMinValue() >= 0.0d;
    }

    boolean hasMaxValue() {
        return getMaxValue() >= 0.0d;
    }

    boolean hasAbnormalLow() {
        return getAbnormalLow() >= 0.0d;
    }

    boolean hasAbnormalHigh() {
        return getAbnormalHigh() >= 0.0d;
    }

    boolean isString() {
        return getValueType() == FlowsheetRowValueType.STRING;
    }

    boolean isNumeric() {
        return getValueType() == FlowsheetRowValueType.NUMERIC;
    }

    /**
     * Same fixed-code checks as in FlowsheetReading, applied to this row's data type code.
     */
    boolean isSystolic() {
        return getType() == 32007;
    }

    boolean isDiastolic() {
        return getType() == 32008;
    }

    boolean isInsulinDelivered() {
        return getType() == 32065;
    }

    boolean isInsulinOrdered() {
        return getType() == 32064;
    }

    boolean isCustomList() {
        return getValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * True only when the first accumulation period is the string "3"; an empty list gives false.
     */
    boolean isAccumulationPeriod3() {
        if (this.accumulationPeriods == null || this.accumulationPeriods.isEmpty()) {
            return false;
        }
        return ((String) this.accumulationPeriods.get(0)).equals("3");
    }

    /**
     * True only when the first graph type is the string "2"; an empty list gives false.
     */
    boolean isGraphType2() {
        if (getGraphTypes() == null || getGraphTypes().size() == 0) {
            return false;
        }
        return ((String) getGraphTypes().get(0)).equals("2");
    }

    @Override
    public void parse(XmlPullParser parser, String rowEndTag) throws IOException, XmlPullParserException {
        boolean inItem = true;
        do {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String elementName = TextHelper.normalizeString(XmlUtils.getLocalName(parser));

                switch (elementName) {
                    case "id":
                        setId(parser.nextText());
                        break;
                    case "instructions":
                        setInstructions(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "valuetype":
                        setValueType(FlowsheetRowValueType.toRowValueType(TrackMyHealthUtils.parseIntOrDefault(parser.nextText())));
                        break;
                    case "customlist":
                        // The parsed options replace the current ones through
                        // setCustomListOptions, which keeps the same list object.
                        setCustomListOptions(XmlUtils.parseFromParser(parser, "CustomListOption", "CustomList", CustomListOption.class).getValue());
                        break;
                    case "accumulationperiods":
                        // The existing final list is handed over to be filled from the nested
                        // elements; the graph types below work the same way.
                        XmlUtils.readStringElements(parser, event, accumulationPeriods, "AccumulationPeriods");
                        break;
                    case "decimals":
                        setDecimals(TrackMyHealthUtils.parseIntOrDefault(parser.nextText()));
                        break;
                    case "datatype":
                        setDataTypeCode(TrackMyHealthUtils.parseIntOrDefault(parser.nextText()));
                        break;
                    case "graphtypes":
                        XmlUtils.readStringElements(parser, event, graphTypes, "GraphTypes");
                        break;
                    case "unit":
                        setUnit(parser.nextText());
                        break;
                    case "maxvalue":
                        setMaxValue(TrackMyHealthUtils.parseDouble(parser.nextText()));
                        break;
                    case "minvalue":
                        setMinValue(TrackMyHealthUtils.parseDouble(parser.nextText()));
                        break;
                    case "warningmaxvalue":
                        setWarningMaxValue(TrackMyHealthUtils.parseDouble(parser.nextText()));
                        break;
                    case "warningminvalue":
                        setWarningMinValue(TrackMyHealthUtils.parseDouble(parser.nextText()));
                        break;
                }
            }
            inItem = XmlUtils.isWithinElement(parser, event, rowEndTag);
        } while (inItem);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly. valueType must be non-null,
        // because getValue is called on it.
        dest.writeStringList(this.accumulationPeriods);
        dest.writeList(this.customListOptions);
        dest.writeInt(this.dataTypeCode);
        dest.writeInt(this.decimals);
        dest.writeStringList(this.graphTypes);
        dest.writeString(this.id);
        dest.writeString(this.instructions);
        dest.writeDouble(this.maxValue);
        dest.writeDouble(this.minValue);
        dest.writeString(this.name);
        dest.writeString(this.unit);
        dest.writeInt(valueType.getValue());
        dest.writeDouble(this.warningMaxValue);
        dest.writeDouble(this.warningMinValue);
        dest.writeString(this.alternateRowId);
        dest.writeString(this.alternateName);
    }
}
