package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Groups flowsheet row fields together.
 */
public class FlowsheetRowGroup implements IParcelable {

    private String id;
    private String name;
    private final List<String> rowIds = new ArrayList<>();

    /**
     * Default constructor.
     */
    public FlowsheetRowGroup() {
    }

    /**
     * Constructor for parcel
     *
     * @param parcel The parcel
     */
    public FlowsheetRowGroup(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        // Read order must match writeToParcel: id, name, then the row ID list.
        parcel.readStringList(rowIds);
    }

    /**
     * Parses an XML document at the current position for an tag named elementName, and loads the data for that element into the current object.
     *
     * @param parser An XmlPullParser that is pointing at an XML document.
     * @param elementName The name of the element to load.
     * @throws IOException Thrown if there was an issue reading the file.
     * @throws XmlPullParserException Thrown if there was an issue parsing the file.
     */
    @Override
    public void readFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {

        int depth;

        do {
            depth = parser.next();

            // Only start tags are inspected; text and end tags just advance the loop until the
            // element ends.
            if(depth == XmlPullParser.START_TAG)
            {
                String localName = TextHelper.normalizeString(XmlUtils.getLocalName(parser));

                switch (localName)
                {
                    case "id":
                        setId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "rowids":
                        // Row IDs are appended to the existing list, so reading twice duplicates
                        // them.
                        XmlUtils.readStringElements(parser, depth, getRowIds(), "RowIDs");
                        break;
                }
            }
        } while (XmlUtils.isWithinElement(parser, depth, elementName));
    }

    /**
     * @param rowId The ID of the row for which the caller wishes to find the index.
     * @return The index of the requested row Id in the list of row IDs, or -1 if not found.
     */
    public int indexOfRow(String rowId) {

        return getRowIds().indexOf(rowId);
    }

    /**
     * @return The ID of this flowsheet row group.
     */
    String getId()
    {
        return id;
    }

    @Override
    public int describeContents()
    {
        // Not used.
        return 0;
    }

    /**
     * Removes the row with the given index from this flowsheet row group
     *
     * @param index of the flowsheet row to be removed
     */
    public void removeRow(int index) {
        // Indexes at or past the end are ignored; a negative index is not checked and throws.
        if (index >= rowIds.size()) return;

        rowIds.remove(index);
    }

    /**
     * @return The name of this flowsheet row group.
     */
    String getName()
    {
        return name;
    }

    /**
     * Sets the ID of this flowsheet row group.
     *
     * @param id The ID of this flowsheet row group.
     */
    void setId(String id)
    {
        this.id = id;
    }


    /**
     * @return The IDs of the rows in this flowsheet row group.
     */
    List<String> getRowIds()
    {
        return rowIds;
    }

    /**
     * Sets the name of this flowsheet row group.
     *
     * @param name The name of this flowsheet row group.
     */
    void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return Whether this group has the placeholder ID "-1".
     */
    boolean isPlaceholder()
    {
        // Throws if the id was never set, because equals is called on a null id.
        return getId().equals("-1");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeStringList(rowIds);
    }

    public static final Parcelable.Creator<FlowsheetRowGroup> CREATOR = new Parcelable.Creator<FlowsheetRowGroup> () {
        @Override
        public FlowsheetRowGroup createFromParcel(Parcel in) {
            return new FlowsheetRowGroup(in);
        }

        @Override
        public FlowsheetRowGroup[] newArray(int size) {
            return new FlowsheetRowGroup[size];
        }
    };

}
