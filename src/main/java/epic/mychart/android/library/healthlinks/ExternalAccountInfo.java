/*
 * Holds one health-data source's account settings, filled from XML or a Parcel. These are whether
 * external linking is allowed, the allowed rows and their type numbers, linked devices, link
 * information and a sync-day limit. Two static slots keep one instance per source, Google Fit and
 * Health Connect. setInstance files an object by its source, forSource fetches one by source, and
 * getCurrentInstance prefers Health Connect. During parsing, setAllowedRows filters the rows and
 * derives allowedRowTypes, then readFromXml turns linking off when no usable rows remain.
 */
package epic.mychart.android.library.healthlinks;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExternalAccountInfo implements IParcelable {
    /**
     * Forced to false at the end of readFromXml when no usable rows or row types exist.
     */
    private boolean allowExternalLinking;
    /**
     * Filled only through setAllowedRows or the Parcel. Rows of types 32007 and 32008 appear only
     * as a pair, placed at the end.
     */
    private final List<AllowedRowInformation> allowedRows = new ArrayList<>();
    private final List<LinkedDevice> linkedDevices = new ArrayList<>();
    private LinkInformation linkInformation = new LinkInformation();
    private int maxSyncDays;
    /**
     * Defaults to GOOGLE_FIT with the no-argument constructor. setAllowedRows reads it to filter
     * row types, so it must be set before readFromXml runs.
     */
    private FlowsheetReadingExternalSource source = FlowsheetReadingExternalSource.GOOGLE_FIT;
    private static ExternalAccountInfo googleFitInstance;
    private static ExternalAccountInfo healthConnectInstance;
    /**
     * Stays null until set. For parsed objects it lists only the types the source supports, plus
     * the 32007/32008 pair when both are present.
     */
    private int[] allowedRowTypes = null;
    /**
     * Built on the first getUnitMap call and then reused, so later changes to allowedRows do not
     * reach it.
     */
    private HashMap unitMap;

    public ExternalAccountInfo(){}

    public ExternalAccountInfo(FlowsheetReadingExternalSource source){
        this.source = source;
    }

    /**
     * Converts by auto-unboxing, which lets setAllowedRows turn its Integer list into an int
     * array.
     */
    private static int unbox(Integer integer) {
        return integer;
    }

    /**
     * Returns null for any other source, or when the matching slot has not been set.
     */
    public static ExternalAccountInfo forSource(FlowsheetReadingExternalSource source){
        if (source == FlowsheetReadingExternalSource.GOOGLE_FIT) {
            return ExternalAccountInfo.googleFitInstance;
        }
        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            return ExternalAccountInfo.healthConnectInstance;
        }
        return null;
    }

    //region IParcelable

    public static final Parcelable.Creator<ExternalAccountInfo> CREATOR = new Parcelable.Creator<ExternalAccountInfo>()
    {
        @Override
        public ExternalAccountInfo createFromParcel(Parcel parcel)
        {
            return new ExternalAccountInfo(parcel);
        }

        @Override
        public ExternalAccountInfo[] newArray(int i)
        {
            return new ExternalAccountInfo[i];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: a one-element boolean array, allowed rows,
     * devices, link information, maxSyncDays, a length-prefixed int array, then source.
     */
    public ExternalAccountInfo(Parcel parcel)
    {
        boolean[] tempValues = new boolean[1];

        parcel.readBooleanArray(tempValues);
        this.allowExternalLinking = tempValues[0];

        parcel.readTypedList(this.allowedRows, AllowedRowInformation.CREATOR);

        parcel.readTypedList(this.linkedDevices, LinkedDevice.CREATOR);

        this.linkInformation = parcel.readParcelable(LinkInformation.class.getClassLoader());

        this.maxSyncDays = parcel.readInt();

        int allowedRowTypeLen = parcel.readInt();

        // A length of 0 leaves allowedRowTypes null, so an empty array that was written out comes
        // back as null.
        if(allowedRowTypeLen > 0) {
            allowedRowTypes = new int[allowedRowTypeLen];
            parcel.readIntArray(allowedRowTypes);
        }

        // The source is parcelled last, after the allowed row types.
        this.source = (FlowsheetReadingExternalSource) parcel.readSerializable();
    }

    private void setMaxSyncDays(int newMaxSyncDays){
        this.maxSyncDays = newMaxSyncDays;
    }

    public static void clearInstances(){
        googleFitInstance = null;
        healthConnectInstance = null;
    }

    /**
     * A source other than the two known ones is stored in neither slot.
     */
    public static void setInstance(ExternalAccountInfo newInfo){
        FlowsheetReadingExternalSource source = newInfo.source;
        if (source == FlowsheetReadingExternalSource.GOOGLE_FIT) {
            googleFitInstance = newInfo;
        } else if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            healthConnectInstance = newInfo;
        }
    }

    // Rows of types 32007 and 32008 are only kept when both are present,
    // and are then added after all other rows.
    private void setAllowedRows(List<AllowedRowInformation> newAllowedRows) {
        List<Integer> allowedRowTypeList = new ArrayList<>();

        allowedRows.clear();

        AllowedRowInformation weightData = null;
        AllowedRowInformation heightData = null;

        for (AllowedRowInformation row : newAllowedRows) {
            int rowType = row.getType();

            // A later row of type 32007 or 32008 replaces an earlier one, so only the last of each
            // is kept.
            if (rowType == 32007) {
                weightData = row;
            } else if (rowType == 32008) {
                heightData = row;
            } else {
                // Every other row goes into allowedRows whatever the source; only the type list is
                // filtered by source.
                allowedRows.add(row);

                // Only row types supported by the current source are kept in the type list
                boolean supportedGoogleFitRow = this.source == FlowsheetReadingExternalSource.GOOGLE_FIT && HealthConnectMapper.hasDataSource(rowType);
                boolean supportedHealthConnectRow = this.source == FlowsheetReadingExternalSource.HEALTH_CONNECT && HealthConnectMapper.hasRecordType(rowType);
                if (supportedGoogleFitRow || supportedHealthConnectRow) {
                    allowedRowTypeList.add(rowType);
                }
            }
        }
        // The pair is added after the loop. Input types 5, 32007, 9, 32008 end up ordered 5, 9,
        // 32007, 32008, and the pair enters the type list without the source check.
        if (weightData != null && heightData != null) {
            allowedRows.add(weightData);
            allowedRows.add(heightData);

            allowedRowTypeList.add(32007);
            allowedRowTypeList.add(32008);
        }

        // this converts to a stream, unboxes each object, and
        // then converts to an int array
        this.setAllowedRowTypes(allowedRowTypeList.stream().mapToInt(e -> ExternalAccountInfo.unbox(e)).toArray());
    }

    /**
     * When both slots are set, the Health Connect instance wins. The result is null when neither
     * slot is set.
     */
    public static ExternalAccountInfo getCurrentInstance(){
        if(healthConnectInstance != null){
            return healthConnectInstance;
        }
        if(googleFitInstance != null){
            return googleFitInstance;
        }
        return null;
    }

    @Override
    public void readFromXml(XmlPullParser parser, String endElement) throws IOException, XmlPullParserException
    {
        int type;
        do
        {
            type = parser.next();

            if (type == XmlPullParser.START_TAG)
            {
                switch (TextHelper.normalizeString(XmlUtils.getLocalName(parser)))
                {
                    case "allowexternalaccountlinking":
                        this.allowExternalLinking = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "allowedrows":
                        // parseFromParser collects the RowInformation children up to the closing
                        // AllowedRows, and setAllowedRows filters them using the current source.
                        this.setAllowedRows(XmlUtils.parseFromParser(parser, "RowInformation", "AllowedRows",
                                AllowedRowInformation.class).getItems());
                        break;
                    case "devices":
                        this.setLinkedDevices(XmlUtils.parseFromParser(parser, "Device",
                                "Devices", LinkedDevice.class).getItems());
                        break;
                    case "linkinformation":
                        // Parses into the existing LinkInformation object in place.
                        this.linkInformation.readFromXml(parser, "LinkInformation");
                        break;
                    // Non-numeric text falls back to 90. A missing element leaves maxSyncDays at
                    // 0, which getMaxSyncDays also reports as 90.
                    case "maxsyncdays":
                        try {
                            this.setMaxSyncDays(Integer.parseInt(parser.nextText()));
                        }
                        catch (NumberFormatException e)
                        {
                            this.setMaxSyncDays(90);
                        }
                        break;
                }
            }
        }
        while (XmlUtils.isWithinElement(parser, type, endElement));

        // Verify that all entries are valid.
        if (allowedRows.isEmpty() || this.allowedRowTypes == null || this.allowedRowTypes.length == 0)
        {
            // For example, a lone 32007 row leaves allowedRows empty, rows the source does not
            // support leave allowedRowTypes empty, and a missing allowedrows element leaves it
            // null. Each of these turns linking off.
            allowExternalLinking = false;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The write order must match the Parcel constructor field for field.
        boolean[] tempValues = new boolean[1];

        tempValues[0] = this.allowExternalLinking;
        parcel.writeBooleanArray(tempValues);

        parcel.writeTypedList(this.allowedRows);

        parcel.writeTypedList(this.linkedDevices);

        parcel.writeParcelable(this.linkInformation, flags);

        parcel.writeInt(this.maxSyncDays);

        // Null and empty arrays both write only a length of 0, with no array data after it.
        if(allowedRowTypes != null && allowedRowTypes.length > 0){
            parcel.writeInt(allowedRowTypes.length);
            parcel.writeIntArray(allowedRowTypes);
        }
        else {
            parcel.writeInt(0);
        }

        // The source is written last, as a Serializable.
        parcel.writeSerializable(this.source);

    }

    //endregion

    public void setAllowedRowTypes(int[] arr){
        this.allowedRowTypes = arr;
    }

    /**
     * Copies the given elements into the existing list instead of replacing the field.
     */
    public void setLinkedDevices(List newLinkedDevices) {
        this.linkedDevices.clear();
        this.linkedDevices.addAll(newLinkedDevices);
    }

    /**
     * Returns the internal array itself, so writes through it change this object.
     */
    public int[] getAllowedRowTypes(){
        return this.allowedRowTypes;
    }

    public LinkInformation getLinkInformation()
    {
        return linkInformation;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this object.
     */
    public List getLinkedDevices()
    {
        return linkedDevices;
    }

    public int getMaxSyncDays()
    {
        // Defaults to 90 days when no positive value was set.
        return maxSyncDays <= 0 ? 90 : maxSyncDays;
    }

    public FlowsheetReadingExternalSource getSource() { return this.source; }

    /**
     * Rows with a blank unit are skipped. When two rows share a type, the later row's unit wins.
     */
    public HashMap getUnitMap(){
        if(unitMap == null){
            unitMap = new HashMap<Integer, String>();
            for (AllowedRowInformation row : allowedRows) {
                String unit = row.getUnit();
                if (StringUtils.isBlank(unit)) continue;

                unitMap.put(row.getType(), unit);
            }
        }
        return unitMap;

    }

    public boolean isAllowExternalLinking()
    {
        return allowExternalLinking;
    }
}
