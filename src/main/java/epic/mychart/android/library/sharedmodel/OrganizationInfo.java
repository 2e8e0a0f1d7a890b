/*
 * Builds one organization's id, name, logo address, link status, external flag and link type from
 * server XML, a link header entry, another organization info object or a parcel, and hands them
 * out through the IOrganizationInfo getters. Null strings given to the constructors, setters and
 * XML parser become empty strings, so objects built those ways return non-null id, name and logo.
 * Link status is kept as a plain int, which setLinked overwrites with the success value 1 or with
 * 0. The parcel layout written by writeToParcel must match the parcel constructor field by field.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 * The organization a record item comes from: the user's own, or a linked one ("external", in the
 * community of organizations that share data). Read from the server's XML, from the community
 * link header of a response, or copied from the portal SDK's organization info.
 */
public class OrganizationInfo implements IOrganizationInfo, IParcelable, IImageDataSource {

    /** The CommunityUtil.CommunityLinkStatus value of a successful link. */
    private static final int LINK_STATUS_SUCCESS = 1;

    /**
     * Strings start empty rather than null, so callers can test isEmpty without a null check.
     */
    private String organizationID = "";
    private String organizationName = "";
    private String logoUrl = "";
    /**
     * Stays 0 until the XML, a header entry, a copied source or setLinked gives a value.
     */
    private int linkStatus;
    private boolean isExternal;
    private int organizationLinkType;

    public OrganizationInfo() {
    }

    public OrganizationInfo(boolean isExternal) {
        this.isExternal = isExternal;
    }

    public OrganizationInfo(@Nullable String organizationID, @Nullable String organizationName, boolean isExternal) {
        this.organizationID = organizationID == null ? "" : organizationID;
        this.organizationName = organizationName == null ? "" : organizationName;
        this.isExternal = isExternal;
    }

    /**
     * A null source leaves every field at its default: empty strings, 0 and not external.
     */
    public OrganizationInfo(@Nullable IOrganizationInfo info) {
        if (info != null) {
            organizationID = nonNull(info.getOrganizationID());
            organizationName = nonNull(info.getOrganizationName());
            logoUrl = nonNull(info.getLogoUrl());
            linkStatus = info.getLinkStatus();
            isExternal = info.isExternal();
            organizationLinkType = info.getOrganizationLinkType();
        }
    }

    public OrganizationInfo(@Nullable PEOrganizationInfo info) {
        // The cast picks the IOrganizationInfo constructor; without it overload resolution would
        // choose this same constructor.
        this((IOrganizationInfo) info);
    }

    /**
     * @param linkHeaderEntry one organization of a community link header: its id and link status,
     *                        and optionally its name, separated by '^'
     */
    public OrganizationInfo(String linkHeaderEntry) {
        // split takes a regex, so the caret is escaped. Example: "A^1^Clinic" gives id A, status 1
        // and name Clinic; "A" alone keeps status 0 and an empty name, and a non-numeric status
        // also becomes 0.
        String[] fields = linkHeaderEntry.split("\\^");
        organizationID = fields[0].trim();
        if (fields.length > 1) {
            try {
                linkStatus = Integer.parseInt(fields[1].trim());
            } catch (NumberFormatException e) {
                linkStatus = 0;
            }
        }
        if (fields.length > 2) {
            organizationName = fields[2].trim();
        }
        // Every header entry is marked external, whatever its fields hold.
        isExternal = true;
    }

    /**
     * Reads in the order writeToParcel writes: three strings, the status int, the external byte,
     * then the link type.
     */
    protected OrganizationInfo(Parcel in) {
        organizationID = in.readString();
        organizationName = in.readString();
        logoUrl = in.readString();
        linkStatus = in.readInt();
        isExternal = in.readByte() != 0;
        organizationLinkType = in.readInt();
    }

    private static String nonNull(@Nullable String value) {
        return value == null ? "" : value;
    }

    //region XML

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased with the US locale and matched against both long and
                // short forms, such as OrgID for OrganizationID.
                String tag = XmlUtils.getLocalName(parser).toLowerCase(java.util.Locale.US);
                switch (tag) {
                    case "organizationid":
                    case "orgid":
                        organizationID = nonNull(parser.nextText());
                        break;
                    case "organizationname":
                    case "orgname":
                        organizationName = nonNull(parser.nextText());
                        break;
                    case "logourl":
                        logoUrl = nonNull(parser.nextText());
                        break;
                    case "linkstatus":
                        linkStatus = parseInt(parser.nextText());
                        break;
                    case "isexternal":
                        // Only "true" in any case sets the flag; any other text, including "1",
                        // makes it false.
                        isExternal = "true".equalsIgnoreCase(parser.nextText().trim());
                        break;
                    case "organizationlinktype":
                        organizationLinkType = parseInt(parser.nextText());
                        break;
                    default:
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Trims and parses; null or non-numeric text yields 0, so a bad LinkStatus reads as 0, which
     * is not the success value.
     */
    private static int parseInt(@Nullable String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    //endregion

    //region Accessors

    @Override
    public String getOrganizationID() {
        return organizationID;
    }

    public void setOrganizationId(@Nullable String organizationID) {
        this.organizationID = nonNull(organizationID);
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(@Nullable String organizationName) {
        this.organizationName = nonNull(organizationName);
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageURL() {
        return logoUrl;
    }

    @Override
    public int getLinkStatus() {
        return linkStatus;
    }

    /** Marks the organization as linked (its community link succeeded) or not. */
    public void setLinked(boolean linked) {
        // Passing false writes 0, so any other status the server sent is lost once this is called.
        linkStatus = linked ? LINK_STATUS_SUCCESS : 0;
    }

    @Override
    public boolean isExternal() {
        return isExternal;
    }

    public void setIsExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }
    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationID);
        dest.writeString(organizationName);
        dest.writeString(logoUrl);
        dest.writeInt(linkStatus);
        // The external flag is one byte, 1 for true, matching the non-zero test on the read side.
        dest.writeByte((byte) (isExternal ? 1 : 0));
        dest.writeInt(organizationLinkType);
    }

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
    //endregion
}
