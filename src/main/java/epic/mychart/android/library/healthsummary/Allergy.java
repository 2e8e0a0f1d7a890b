/*
 * Holds one allergy entry from the health summary, filled either by parseXml walking the children
 * of one XML element or by the Parcel constructor. parseXml matches child tags case-insensitively
 * and stores type, status, id, name, date, organization info and reactions, skipping tags it does
 * not know. The first organization info decides isExternal, which in turn steers the inline
 * education source that getInlineEducationSource builds over this instance's live fields.
 * Parceling writes date, name, reactions, id, type and status in one fixed order, which the Parcel
 * constructor reads back in the same order.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An allergy from the health summary.
 */
public class Allergy implements IParcelable, IHealthSummaryPatientUpdate {

    /**
     * Defaults to UNKNOWN so a value exists when no type tag is parsed; writeToParcel calls
     * getValue on it, so it must never be null.
     */
    private AllergyType type = AllergyType.UNKNOWN;
    private String name;
    private Date date;
    /**
     * Raw list of reaction strings; writeToParcel writes it with writeStringList, so every entry
     * has to be a String.
     */
    private List reactions = new ArrayList();
    private String id;
    private List organizationInfos;
    /**
     * Stays RECONCILED when the XML has no usable status tag.
     */
    private UpdateStatus updateStatus = UpdateStatus.RECONCILED;

    /**
     * Both constructors start organizationInfos as an empty list, so isExternal() on an
     * unparceled instance reports false.
     */
    public Allergy() {
        organizationInfos = new ArrayList<OrganizationInfo>();
    }

    /**
     * Performs deserialization for get from parcel
     *
     * @param in the parcel containing the information to deserialize
     */
    public Allergy(Parcel in) {
        // Get date
        long dateMillis = in.readLong();
        // -1 is the marker writeToParcel uses for a null date, so in that case the date stays
        // null.
        if (dateMillis != -1) {
            date = new Date(dateMillis);
        }

        // Base properties
        name = in.readString();
        // Reads must follow the exact order of writeToParcel: date, name, reactions, id, type,
        // status; readStringList appends into the empty list the field initializer created.
        in.readStringList(reactions);
        id = in.readString();
        type = AllergyType.getType(in.readInt());
        updateStatus = UpdateStatus.fromInt(in.readInt());
        organizationInfos = new ArrayList<OrganizationInfo>();
    }

    @Override
    public void parseXml(XmlPullParser xmlPullParser, String idString) throws IOException, XmlPullParserException {
        int event;
        // Loops until XmlUtils.isWithinElement reports leaving the element named by idString; only
        // start tags are inspected, and each case consumes its own text or subtree before the next
        // event is fetched.
        for (event = xmlPullParser.next(); XmlUtils.isWithinElement(xmlPullParser, event, idString); event = xmlPullParser.next()) {
            if (event != XmlPullParser.START_TAG)
                continue;
            // Lower-casing lets tags such as Type, TYPE and type all match the cases below.
            String nodeName = StringUtils.toLowerCaseOrEmpty(XmlUtils.getLocalName(xmlPullParser));
            switch (nodeName) {
                case "type":
                    String typeString = xmlPullParser.nextText();
                    if (!StringUtils.isBlank(typeString)) {
                        // A non-numeric value throws NumberFormatException out of parseXml; a
                        // number with no matching constant becomes UNKNOWN through getType.
                        type = AllergyType.getType(Integer.valueOf(typeString));
                    }
                    break;
                case "status":
                    String updateStatusString = xmlPullParser.nextText();
                    // A blank status keeps the RECONCILED default; continue here just moves the
                    // loop on to the next event, the same as break would.
                    if (StringUtils.isBlank(updateStatusString)) continue;
                    updateStatus = UpdateStatus.fromInt(Integer.parseInt(updateStatusString));
                    break;
                case "id":
                    id = xmlPullParser.nextText();
                    break;
                case "name":
                    setName(xmlPullParser.nextText());
                    break;
                case "date":
                    setDate(DateUtil.parseServerDate(xmlPullParser.nextText()));
                    break;
                case "orginfo":
                    // The org info subtree is parsed into OrganizationInfo items and replaces the
                    // current list; its first item later decides isExternal.
                    setOrganizationInfos(XmlUtils.parseFromParser(xmlPullParser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getItems());
                    break;
                case "reactions":
                    List reactionsList = new ArrayList();
                    // Collects the text of the reaction child elements into a fresh list, which
                    // replaces any reactions set earlier.
                    XmlUtils.readStringElements(xmlPullParser, event, reactionsList, "Reactions");
                    setReactions(reactionsList);
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public IInlineEducationSource getInlineEducationSource() {
        // The returned source reads this allergy's fields each time it is called, so later changes
        // to name, id or organization info show through.
        return new IInlineEducationSource() {
            @Override
            public InlineEducationContextProvider.InlineEducationType getEducationType() {
                return InlineEducationContextProvider.InlineEducationType.ALLERGIES;
            }

            @Override
            public boolean isEducationAvailable() {
                // Education needs something to look up: an external allergy needs a name, an
                // internal one needs an id or a name. Only when that holds does the provider's
                // enabled flag for ALLERGIES decide.
                if ( Allergy.this.isExternal() && StringUtils.isBlank(Allergy.this.getName())) {
                    return false;
                }
                if (!Allergy.this.isExternal() && StringUtils.isBlank(Allergy.this.id) && StringUtils.isBlank(Allergy.this.getName())) {
                    return false;
                }

                return InlineEducationContextProvider.getInstance().isEducationTypeEnabled(getEducationType());
            }

            @Override
            public String getEducationId() {
                return Allergy.this.id;
            }

            @Override
            public String getEducationName() {
                // A blank name gives an empty string whatever else is set. For example, an
                // internal allergy with id "42" and name "Peanut" also gives "", while an external
                // allergy named "Peanut" gives "Peanut".
                if (StringUtils.isBlank(Allergy.this.getName())) {
                    return "";
                }
                // Internal allergies with an id are looked up by id instead
                if (!Allergy.this.isExternal() && !StringUtils.isBlank(Allergy.this.id)) {
                    return "";
                }
                return Allergy.this.getName();
            }
        };
    }
/*
============================================================
Helper methods
============================================================
*/
    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setDate(Date date){
        this.date = date;
    }

    public void setOrganizationInfos(List organizationInfos) {
        this.organizationInfos = organizationInfos;
    }

    public List getOrganizationInfos() {
        return organizationInfos;
    }

    public void setReactions(List reactions) {
        this.reactions = reactions;
    }

    public List getReactions() {
        return reactions;
    }

    public boolean isExternal() {
        // Only the first organization info counts, and an empty list means internal; the list must
        // not be null, which holds unless setOrganizationInfos was given null.
        if(getOrganizationInfos().size() > 0){
            return ((OrganizationInfo)getOrganizationInfos().get(0)).isExternal();
        }
        return false;
    }

    public AllergyType getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Date
        dest.writeLong(date == null ? -1 : date.getTime());

        // Write base properties
        dest.writeString(name);
        // The order of these writes is the format the Parcel constructor reads; organizationInfos
        // is not written, and a null date went out as -1 above.
        dest.writeStringList(reactions);
        dest.writeString(id);
        dest.writeInt(type.getValue());
        dest.writeInt(updateStatus.getStatus());
    }

    // Creator for unparceling
    public static final Parcelable.Creator<Allergy> CREATOR =
            new Parcelable.Creator<Allergy>() {
                @Override
                public Allergy createFromParcel(Parcel source) {
                    return new Allergy(source);
                }

                @Override
                public Allergy[] newArray(int size) {
                    return new Allergy[size];
                }
            };
}
