package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the community medication list with its organization and flags. Parcel fields must be read
 * in exactly the order writeToParcel writes them.
 */
public class CommunityMedication implements IParcelable {

    //region Members
    private final List medications = new ArrayList();
    private boolean possiblyFiltered;
    private boolean admittedForMedRefill;

    private OrganizationInfo organizationInfo;
    //endregion

    //region Getters

    /**
     * @return An indication of whether or not the medication list may have been filtered down per organization
     * security settings.
     */
    public boolean isPossiblyFiltered() {
        return possiblyFiltered;
    }

    /**
     * @return Returns a collection of medication item(s).
     */
    public List getMedications() {
        return medications;
    }

    /**
     * @return Returns an organization information object.
     */
    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    /**
     * @return An indication that a user has been admitted for medication refills.
     */
    public boolean isAdmittedForMedRefill() {
        return admittedForMedRefill;
    }

    //endregion

    //region Setters

    /**
     * Set an indication that a user has been admitted for medication refill.
     */
    public void setAdmittedForMedRefill(boolean admittedForMedRefill) {
        this.admittedForMedRefill = admittedForMedRefill;
    }

    /**
     * Set a description whether or not the medication list may have been filtered down per organization
     * security settings.
     */
    public void setPossiblyFiltered(boolean possiblyFiltered) {
        this.possiblyFiltered = possiblyFiltered;
    }

    /**
     * Set an organization info object.
     */
    public void setOrganizationInfo(OrganizationInfo organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    /**
     * Set a collection of community medications.
     */
    public void setMedications(List medications) {
        // Copies into the final list, so later changes to the caller's list do not show here. A
        // null argument throws NullPointerException after the old contents are already cleared.
        this.medications.clear();
        this.medications.addAll(medications);
    }

    //endregion

    //region Constructors

    /**
     * Initializes a new instance of the {@link CommunityMedication} class.
     */
    public CommunityMedication() {}

    /**
     * Initializes a new instance of the {@link CommunityMedication} class.
     */
    public CommunityMedication(List medications, boolean possiblyFiltered, OrganizationInfo organizationInfo) {
        this.medications.clear();
        this.medications.addAll(medications);
        this.possiblyFiltered = possiblyFiltered;
        this.organizationInfo = organizationInfo;
    }

    /**
     * Reads community medication state from xml provided from the server.
     */
    @Override
    public void readFromXml(XmlPullParser parser, String end) throws IOException, XmlPullParserException {
        int event = parser.next();
        while(XmlUtils.isWithinElement(parser, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                // Tag names are normalized before matching, so the case labels are lower case.
                // Unknown tags are skipped by the outer loop.
                switch (TextHelper.normalizeString(XmlUtils.getLocalName(parser))) {
                    case "possiblyfiltered":
                        this.setPossiblyFiltered(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "orginfo":
                        OrganizationInfo organizationInfo = new OrganizationInfo();
                        // The end tag passed here is "orgInfo" while the switch matched the
                        // normalized "orginfo". The parser stops at the end tag named exactly like
                        // this.
                        organizationInfo.readFromXml(parser, "orgInfo");
                        this.setOrganizationInfo(organizationInfo);
                        break;
                    case "medications":
                        this.setMedications(XmlUtils.parseFromParser(parser, "Medication", "Medications", Medication.class).getItems());
                        break;
                    case "isadmittedformedrefill":
                        this.setAdmittedForMedRefill(Boolean.parseBoolean(parser.nextText()));
                        break;
                }
            }
            event = parser.next();
        }
    }

    //endregion

    //region Parcelable

    public static final Parcelable.Creator<CommunityMedication> CREATOR = new Parcelable.Creator<CommunityMedication>() {
        public CommunityMedication createFromParcel(Parcel in) {
            return new CommunityMedication(in);
        }
        public CommunityMedication[] newArray(int size) {
            return new CommunityMedication[size];
        }
    };

    public CommunityMedication(Parcel in) {
        // The array size of 2 must match the two booleans written in writeToParcel, in the same
        // order.
        boolean[] boolArray = new boolean[2];

        in.readBooleanArray(boolArray);
        this.possiblyFiltered = boolArray[0];
        this.admittedForMedRefill = boolArray[1];

        // Reads into the already-initialized final list, so the list must come after the booleans
        // and before the organization, as written.
        in.readTypedList(this.medications, Medication.CREATOR);

        this.organizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Order is booleans, typed medication list, then organization. The Parcel constructor
        // depends on that order.
        dest.writeBooleanArray(new boolean[] {
                this.possiblyFiltered,
                this.admittedForMedRefill
        });

        dest.writeTypedList(this.medications);

        dest.writeParcelable(this.organizationInfo, flags);
    }

    //endregion
}
