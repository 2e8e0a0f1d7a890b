/*
 * Holds one flowsheet's settings, rows and row groups, filled by readFromXml from the server's XML
 * and carried between screens as a Parcelable. The rows list is shared mutable state: prepare
 * appends generated metadata rows to it, cleanUp takes them out, and getRows and getRowMap expose
 * it, so callers see whichever set is current. The Parcel constructor and writeToParcel must keep
 * the same field order.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Track My Health flowsheet: one episode of rows (grouped) that the patient reads and adds
 * readings to, as returned by the flowsheet list and flowsheet info web services.
 */
public class Flowsheet implements IParcelable {

    private String episodeId;
    private String name;
    private String instructions;
    private boolean active;
    private boolean dayReadings;
    private boolean canAddReadings;
    private boolean bloodPressure;
    private boolean insulin;
    private boolean groupHeaders;
    private final List<FlowsheetRow> rows = new ArrayList<>();
    private final List<FlowsheetRowGroup> rowGroups = new ArrayList<>();

    /**
     * Leaves every field at its default, with both lists empty, until readFromXml fills them.
     */
    public Flowsheet() {
    }

    public Flowsheet(Parcel in) {
        episodeId = in.readString();
        name = in.readString();
        instructions = in.readString();
        // The six flags travel as one array; its order and length must match the array written in
        // writeToParcel.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        active = flags[0];
        dayReadings = flags[1];
        canAddReadings = flags[2];
        bloodPressure = flags[3];
        insulin = flags[4];
        groupHeaders = flags[5];
        // Rows are read before groups, as they were written; readTypedList fills the final lists
        // created with the object.
        in.readTypedList(rows, FlowsheetRow.CREATOR);
        in.readTypedList(rowGroups, FlowsheetRowGroup.CREATOR);
    }

    @Override
    public void readFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Holds the parser's event type, not a depth. The do-while advances before its first
        // check, so the tag the parser starts on is passed over; tags not listed in the switch are
        // ignored.
        int depth;
        do {
            depth = parser.next();
            if (depth == XmlPullParser.START_TAG) {
                switch (TextHelper.normalizeString(XmlUtils.getLocalName(parser))) {
                    case "episodeid":
                        episodeId = parser.nextText();
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "instructions":
                        instructions = parser.nextText();
                        break;
                    case "isactive":
                        // Only the text "true", in any case, sets a flag; anything else, such as
                        // "1", leaves it false.
                        active = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "isdayreadings":
                        dayReadings = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "canaddreadings":
                        canAddReadings = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "hasbloodpressure":
                        bloodPressure = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "hasinsulin":
                        insulin = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "showgroupheaders":
                        groupHeaders = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "rows":
                        // Appends rather than replaces, so parsing into an already filled
                        // flowsheet adds a second copy of the rows; groups behave the same way.
                        rows.addAll(XmlUtils.parseFromParser(parser, "FlowsheetRow", "Rows", FlowsheetRow.class).getItems());
                        break;
                    case "groups":
                        rowGroups.addAll(XmlUtils.parseFromParser(parser, "FlowsheetRowGroup", "Groups", FlowsheetRowGroup.class).getItems());
                        break;
                }
            }
        } while (XmlUtils.isWithinElement(parser, depth, elementName));
    }

    String getEpisodeId() {
        return episodeId;
    }

    String getName() {
        return name;
    }

    String getInstructions() {
        return instructions;
    }

    boolean isActive() {
        return active;
    }

    /**
     * @return Whether readings are taken once a day (by date) rather than at a date and time.
     */
    boolean isDayReadings() {
        return dayReadings;
    }

    boolean canAddReadings() {
        return canAddReadings;
    }

    boolean hasBloodPressure() {
        return bloodPressure;
    }

    boolean hasInsulin() {
        return insulin;
    }

    boolean hasGroupHeaders() {
        return groupHeaders;
    }

    /**
     * Returns the live list, including any rows that prepare added.
     */
    List<FlowsheetRow> getRows() {
        return rows;
    }

    Map<String, FlowsheetRow> getRowMap() {
        // Built fresh on each call. When two rows share an id, the later one wins, and after
        // prepare the generated rows appear under the ids bloodGlucose or VO2MaxTestType.
        Map<String, FlowsheetRow> map = new HashMap<>();
        for (FlowsheetRow row : rows) {
            map.put(row.getId(), row);
        }
        return map;
    }

    /**
     * Adds the metadata rows shown while readings are added: one after each blood glucose row
     * (flowsheets read at a date and time only) and after each VO2 max row.
     */
    void prepare(Context context) {
        // Removing earlier generated rows first stops repeated calls from stacking them. New rows
        // go at the end of the list in base-row order, so for a timed flowsheet [A(32012), B,
        // C(32069)] becomes [A, B, C, A's meal row, C's test type row].
        cleanUp();
        // Iterates over a copy because the loop adds to rows, which would break an iterator over
        // the list itself.
        for (FlowsheetRow row : new ArrayList<>(rows)) {
            if (row.getType() == 32012 && !dayReadings) {
                rows.add(new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.BLOOD_GLUCOSE, row));
            } else if (row.getType() == 32069) {
                rows.add(new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.VO2_MAX, row));
            }
        }
    }

    /** Removes the rows {@link #prepare} added. */
    void cleanUp() {
        // Matches by type, so rows from the server stay and only the generated ones are removed.
        rows.removeIf(row -> row instanceof FlowsheetFakeMetadataRow);
    }

    List<FlowsheetRowGroup> getRowGroups() {
        return rowGroups;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(episodeId);
        dest.writeString(name);
        dest.writeString(instructions);
        // Same order as the Parcel constructor reads them.
        dest.writeBooleanArray(new boolean[]{active, dayReadings, canAddReadings, bloodPressure, insulin, groupHeaders});
        dest.writeTypedList(rows);
        dest.writeTypedList(rowGroups);
    }

    /**
     * Used by readTypedList and other Parcel readers to rebuild a flowsheet through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Flowsheet> CREATOR = new Parcelable.Creator<Flowsheet>() {
        @Override
        public Flowsheet createFromParcel(Parcel in) {
            return new Flowsheet(in);
        }

        @Override
        public Flowsheet[] newArray(int size) {
            return new Flowsheet[size];
        }
    };
}
