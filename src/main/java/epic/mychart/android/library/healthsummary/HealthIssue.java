/*
 * Models one health concern from the health summary, filled by parseXml from the children of one
 * XML element or by the Parcel constructor. Parsing stores id, name, noted date, a list of codes,
 * organization info and status. selectPrimaryCode must then be called, after both the codes and
 * the organization info are set, to pick the code the inline education source uses. The education
 * source reads the live fields on each call and chooses between id-based and keyword-based
 * diagnosis lookup. A parcel carries only the name and the noted date.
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
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The model that represents a health concern on the HealthSummary endpoint.
 */
public class HealthIssue implements IParcelable, IHealthSummaryPatientUpdate {

    private String name;
    private Date dateNoted;
    private String id;
    /**
     * Stays null until selectPrimaryCode finds a valid code on an external issue; whether it is
     * set changes both the education type and the education name.
     */
    private HealthIssueCode primaryCode;
    private List organizationInfos;
    /**
     * Codes parsed from the code list; null until one is parsed, a case selectPrimaryCode treats
     * like an empty list.
     */
    private List<HealthIssueCode> codes;
    private UpdateStatus updateStatus = UpdateStatus.RECONCILED;

/*
============================================================
Constructors / Parceling
============================================================
*/
    public HealthIssue() {
        // The default noted date is the epoch (time 0), not null, whereas the Parcel constructor
        // leaves it null when -1 was written.
        dateNoted = new Date(0);
        organizationInfos = new ArrayList<OrganizationInfo>();
    }

    /**
     * Performs deserialization for get from parcel
     *
     * @param in the parcel containing the information to deserialize
     */
    public HealthIssue(Parcel in) {
        // Reads mirror writeToParcel: name first, then the date millis; organizationInfos starts
        // empty, so isExternal reports false after unparceling.
        name = in.readString();
        organizationInfos = new ArrayList<OrganizationInfo>();
        long dateMillis = in.readLong();
        if (dateMillis != -1) {
            dateNoted = new Date(dateMillis);
        }
    }

    @Override
    public void parseXml(XmlPullParser xmlPullParser, String genericIdString) throws IOException, XmlPullParserException {
        int event = xmlPullParser.next();
        // Each path must call next() itself: the non-start-tag branch and the bottom of the loop
        // both advance, so no event is handled twice.
        while (XmlUtils.isWithinElement(xmlPullParser, event, genericIdString)) {
            if (event != XmlPullParser.START_TAG) {
                event = xmlPullParser.next();
                continue;
            }

            switch (XmlUtils.getLocalName(xmlPullParser).toLowerCase(Locale.US)) {
                case "id":
                    setId(xmlPullParser.nextText());
                    break;
                case "name":
                    setName(xmlPullParser.nextText());
                    break;
                case "datenoted":
                // Both tag spellings feed the same field; if both appear, the later one wins.
                case "date":
                    setDateNoted(DateUtil.parseServerDate(xmlPullParser.nextText()));
                    break;
                case "codelist":
                    // Replaces the code list without touching primaryCode, so selectPrimaryCode
                    // has to run afterwards to reflect the new codes.
                    setCodes(XmlUtils.parseFromParser(xmlPullParser, "Code", "CodeList", HealthIssueCode.class).getItems());
                    break;
                case "orginfo":
                    setOrganizationInfos(XmlUtils.parseFromParser(xmlPullParser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getItems());
                    break;
                case "status":
                    // Unlike Allergy, a blank or non-numeric status is not skipped here:
                    // Integer.parseInt throws NumberFormatException out of parseXml.
                    setUpdateStatus(UpdateStatus.fromInt(Integer.parseInt(xmlPullParser.nextText())));
                    break;

            }

            event = xmlPullParser.next();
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

    /**
     * Select the best/primary code for this health issue.
     * Only issues from an external organization get a primary code.
     */
    public void selectPrimaryCode() {
        if (codes == null || codes.size() == 0)
            return;

        // Internal issues never get a primary code. For external ones the first code in list order
        // whose isValid is true wins; for example, codes [not primary, primary with id and system]
        // pick the second. If none is valid, any earlier primaryCode is left as it was.
        if (isExternal()) {
            for (HealthIssueCode code : codes) {
                if (code.isValid()) {
                    primaryCode = code;
                    break;
                }
            }
        }
    }

    public IInlineEducationSource getInlineEducationSource() {
        return new IInlineEducationSource() {
            @Override
            public InlineEducationContextProvider.InlineEducationType getEducationType() {
                // DIAGNOSES lookup is used when a key exists, meaning an id for internal issues or
                // a primary code for external ones; everything else falls back to
                // KEYWORD_DIAGNOSES, which goes by name.
                if (!isExternal() && !StringUtils.isBlank(getId())) {
                    return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
                } else if (isExternal() && primaryCode != null) {
                    return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
                }

                return InlineEducationContextProvider.InlineEducationType.KEYWORD_DIAGNOSES;
            }

            @Override
            public boolean isEducationAvailable() {
                // Returns false when there is neither a lookup key nor a name, and otherwise
                // defers to whether the provider enables the chosen type.
                if (isExternal() && primaryCode == null && StringUtils.isBlank(getName())) {
                    return false;
                }

                if (!isExternal() && StringUtils.isBlank(getId()) && StringUtils.isBlank(getName())) {
                    return false;
                }

                return InlineEducationContextProvider.getInstance().isEducationTypeEnabled(getEducationType());
            }

            @Override
            public String getEducationId() {
                return HealthIssue.this.getId();
            }

            @Override
            public String getEducationName() {
                if (StringUtils.isBlank(getName())) {
                    return "";
                }

                if (primaryCode != null) {
                    // Joins the name, code id and code system with carets; for example, name
                    // "Asthma", code id "123" and system 4 give "Asthma^123^4".
                    return HealthIssue.this.getName() + "^" + primaryCode.getId() + "^" + primaryCode.getCodeSystem();
                } else if (!isExternal() && !StringUtils.isBlank(HealthIssue.this.getId())) {
                    // Internal issues with an id are looked up by id instead.
                    return "";
                } else {
                    return HealthIssue.this.getName();
                }
            }
        };
    }
/*
============================================================
Helper Methods
============================================================
*/

    public String getId(){
        return id;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setUpdateStatus (UpdateStatus status){
        this.updateStatus = status;
    }

    public String getName(){
        return name;
    }

    public void setId(String id){
        this.id = id;
    }

    public void setDateNoted(Date date){
        this.dateNoted = date;
    }

    public Date getDateNoted(){
        return dateNoted;
    }

    public void setCodes(List list){
        this.codes = list;
    }

    public void setOrganizationInfos(List organizationInfos) {
        this.organizationInfos = organizationInfos;
    }

    public List getOrganizationInfos() {
        return organizationInfos;
    }

    public boolean isExternal() {
        // Only the first organization info decides, and an empty list counts as internal.
        if (getOrganizationInfos().size() > 0) {
            return ((OrganizationInfo) getOrganizationInfos().get(0)).isExternal();
        }
        return false;
    }

    /**
     * Writes the name and then the date millis, with -1 standing for a null date; the Parcel
     * constructor reads exactly these two values in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // WARNING: Adding lines in this method can throw off the protocol used for Parcel
        dest.writeString(name);

        // Write base properties
        dest.writeLong(dateNoted == null ? -1 : dateNoted.getTime());
    }

    // Creator for unparceling
    public static final Parcelable.Creator<HealthIssue> CREATOR =
            new Parcelable.Creator<HealthIssue>() {
                @Override
                public HealthIssue createFromParcel(Parcel source) {
                    return new HealthIssue(source);
                }

                @Override
                public HealthIssue[] newArray(int size) {
                    return new HealthIssue[size];
                }
            };
}
