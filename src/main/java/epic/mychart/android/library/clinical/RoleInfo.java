/*
 * Holds a role's relationship, PcpType and specialty. The fields can be filled from XML through
 * parseFromXml, from JSON through Gson using the SerializedName keys, or from an Android Parcel.
 * Nested elements are parsed by the Category and PcpType types themselves, each reading up to its
 * own end tag before control returns here.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the RoleInfo data structure.
 */
public class RoleInfo implements IParcelable {

    public Category getRelationship() {
        return mRelationship;
    }

    public PcpType getPcpType() {
        return mPcpType;
    }

    public Category getSpecialty() {
        return mSpecialty;
    }

    /**
     * Gson maps the JSON keys Relationship, PCPType and Specialty onto these private fields.
     */
    @SerializedName("Relationship")
    private Category mRelationship;
    @SerializedName("PCPType")
    private PcpType mPcpType;
    @SerializedName("Specialty")
    private Category mSpecialty;

    public RoleInfo() {
    }

    /**
     * Sets only relationship and specialty; mPcpType stays null.
     */
    public RoleInfo(Category relationship, Category specialty) {
        mRelationship = relationship;
        mSpecialty = specialty;
    }

    /**
     * Reads in writeToParcel order: relationship, PcpType, specialty.
     */
    public RoleInfo(Parcel in) {
        mRelationship = in.readParcelable(Category.class.getClassLoader());
        mPcpType = in.readParcelable(Category.class.getClassLoader());
        mSpecialty = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String pullElementName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, pullElementName)) {
            if(eventType == XmlPullParser.START_TAG) {
                String localName = TextHelper.normalizeString(XmlUtils.getLocalName(parser));
                if(localName.equals("relationship")) {
                    Category relationshipType = new Category();
                    // Category parses the Relationship contents and stops at that element's end
                    // tag.
                    relationshipType.parseXml(parser, "Relationship");
                    mRelationship = relationshipType;
                } else if(localName.equals("pcptype")) {
                    PcpType pcpType = new PcpType();
                    // PcpType reads its own children until PCPType closes.
                    pcpType.parseFromXml(parser, "PCPType");
                    mPcpType = pcpType;
                } else if(localName.equals("specialty")) {
                    Category specialty = new Category();
                    specialty.parseXml(parser, "Specialty");
                    mSpecialty = specialty;
                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable handles null fields, so a RoleInfo built without a PcpType still
        // parcels. The order must match the Parcel constructor.
        dest.writeParcelable(mRelationship, flags);
        dest.writeParcelable(mPcpType, flags);
        dest.writeParcelable(mSpecialty, flags);
    }

    public static final Parcelable.Creator<RoleInfo> CREATOR = new Parcelable.Creator<RoleInfo>() {
        @Override
        public RoleInfo createFromParcel(Parcel in) {
            return new RoleInfo(in);
        }

        @Override
        public RoleInfo[] newArray(int size) {
            return new RoleInfo[size];
        }
    };
}
