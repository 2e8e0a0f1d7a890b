/*
 * Holds one healthcare provider's record: ID, name, photo URLs, PCP flag, department, specialties,
 * roles, and a map per action (messaging, direct scheduling, appointment requests) from
 * organization to the provider's ID in that organization. Instances are filled by parseXml from an
 * XML pull parser, by Gson through the SerializedName fields, by the constructors, or from a
 * Parcel. The isXAvailable checks decide what the matching organization and provider-ID getters
 * return, and the copyWith methods use those getters to build copies narrowed to one organization.
 * compareTo puts PCPs first and then orders by collated name, while equals and hashCode depend
 * only on the ID. writeToParcel and the Parcel constructor must keep the same field order.
 */
package epic.mychart.android.library.sharedmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPProvider;
import epic.mychart.android.library.clinical.RoleInfo;
import epic.mychart.android.library.clinical.VisitType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.Named;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import epic.mychart.android.library.general.WPUser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements several interfaces so one object can be passed to the appointment, messaging,
 * image-loading and public provider APIs. Identity is the ID alone, so two objects with the same
 * ID but different names are equal and sort as 0.
 */
public class Provider implements IParcelable, Named,
        Comparable<Provider>, IWPProvider, IProviderImageDataSource, IAppointmentComponentAPI.IAppointmentProvider,
        IMessagingComponentAPI.IMessageProvider {
    private boolean pcp;
    private ProviderType providerType;
    /**
     * Raw list of department ID strings, filled from the DepartmentIDs element and written to and
     * read from the Parcel as a string list.
     */
    private final ArrayList departmentIds = new ArrayList();
    /**
     * When true, getName strips HTML from the stored name on every read; the stored value itself
     * is never changed.
     */
    private boolean isNameFormatted = false;
    @SerializedName("ObjectID")
    private String _id = "";
    private boolean idEncrypted = false;
    private int waitTimeSeconds;
    private final ArrayList<Category> languages = new ArrayList<>(1);
    @SerializedName("Name")
    private String _name = "";
    @SerializedName("PhotoURL")
    private String _photoUrl = "";
    /**
     * Final and created in every constructor except the Parcel and copy constructors, which take
     * it from the source; parseXml fills it in place rather than replacing it.
     */
    private final Category sex;
    private final Department department;
    @SerializedName("Specialties")
    private final ArrayList<Category> _specialties = new ArrayList<>(1);
    private String departmentName = "";
    private String phone = "";
    private String pcpType = "";
    private String outOfContactEndDate = "";
    private String address = "";
    @SerializedName("CanDirectSchedule")
    private boolean _canDirectSchedule = false;
    @SerializedName("CanRequestAppointment")
    private boolean _canRequestAppointment = false;
    @SerializedName("CanMessage")
    private boolean _canMessage = false;
    private boolean canRequestCustomAppointment = false;
    private boolean hasNoProviderRecord = false;
    @SerializedName("IsNewSchedulingEnabled")
    private boolean _isNewSchedulingEnabled = false;
    @SerializedName("ProviderRoles")
    private List<RoleInfo> _providerRoles = new ArrayList<>();
    @SerializedName("HasPhotoOnBlob")
    private boolean _hasProviderImageOnBlob;
    private List schedulableVisitTypes = new ArrayList();
    @SerializedName("Departments")
    private List<Department> _departments = new ArrayList<>();
    /**
     * Preferred over _photoUrl by getPhotoUrl whenever it is non-empty.
     */
    private String blobPhotoUrl;
    private String infoBlurbUrl = "";
    private String webPageUrl = "";
    @SerializedName("orgInfo")
    private final List<OrganizationInfo> _orgInfo = new ArrayList<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;
    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;

    /**
     * @param isNameFormatted whether the name should be stripped of HTML when read
     */
    public Provider(boolean isNameFormatted) {
        // Chains to the no-argument constructor so sex and department, which are final, are
        // created before the flag is set.
        this();
        this.isNameFormatted = isNameFormatted;
    }

    public Provider() {
        sex = new Category();
        department = new Department();
    }

    /**
     * Builds a provider from separate values. The isExternal flag becomes a single
     * OrganizationInfo, and the two inpatient dates are wrapped as Category names inside a single
     * RoleInfo, so afterwards the organization list and the role list each hold exactly one entry.
     */
    public Provider(String providerId, String name, String thumbnailUrl, String blobPhotoUrl, String oocDate,
                    boolean directMessageEnabled, boolean isNameFormatted, boolean hasImageOnBlob, boolean isPcp,
                    String pcpType, boolean isExternal, String inpatientLocationArrivalDate,
                    String inpatientLocationDepartureDate, boolean idEncrypted) {
        sex = new Category();
        department = new Department();
        setId(providerId);
        setName(name);
        setPhotoUrl(thumbnailUrl);
        this.blobPhotoUrl = blobPhotoUrl;
        setOutOfContactEndDate(oocDate);
        this._canMessage = directMessageEnabled;
        this.isNameFormatted = isNameFormatted;
        _hasProviderImageOnBlob = hasImageOnBlob;
        pcp = isPcp;
        setPcpType(pcpType);

        OrganizationInfo tempOrgInfo = new OrganizationInfo(isExternal);
        // Clearing first makes the list hold only the organization built here, not anything added
        // before.
        _orgInfo.clear();
        _orgInfo.add(tempOrgInfo);

        Category inpatientLocationArrivalDateC = new Category();
        inpatientLocationArrivalDateC.setName(inpatientLocationArrivalDate);

        Category inpatientLocationDepartureDateC = new Category();
        inpatientLocationDepartureDateC.setName(inpatientLocationDepartureDate);

        RoleInfo roleInfo = new RoleInfo(inpatientLocationArrivalDateC, inpatientLocationDepartureDateC);
        _providerRoles.clear();
        _providerRoles.add(roleInfo);

        setIdEncrypted(idEncrypted);
    }

    /**
     * Copies only the fields the public provider interface exposes and leaves everything else at
     * its default. The out-of-contact date is turned back into a string here and read again by
     * getOutOfContactEndDate through the server-date parser.
     */
    public Provider(IWPProvider provider) {
        sex = new Category();
        department = new Department();
        _id = provider.getId();
        _name = provider.getName();
        pcpType = provider.getPcpType();
        pcp = provider.isPcp();
        String oocEndDate = DateUtil.formatWithPattern(provider.getOutOfContactEndDate(), "yyyy-MM-dd");
        outOfContactEndDate = oocEndDate;
        _photoUrl = provider.getPhotoUrl();
        _orgInfo.clear();
        // The organization used for messaging on the source becomes this provider's only
        // organization.
        _orgInfo.add(new OrganizationInfo(provider.getPEOrganizationForMessage()));
    }

    /**
     * The lists departmentIds and _orgInfo are copied into this object's own lists, but sex,
     * department and the three organization-to-ID maps are the same objects as in the source, so
     * changing one of them changes both providers. Fields not listed, such as languages, roles and
     * departments, keep their defaults.
     */
    public Provider(Provider provider) {
        this.departmentIds.addAll(provider.departmentIds);
        this._id = provider._id;
        this.pcp = provider.pcp;
        this._canDirectSchedule = provider._canDirectSchedule;
        this._canRequestAppointment = provider._canRequestAppointment;
        this._canMessage = provider._canMessage;
        this._name = provider._name;
        this._photoUrl = provider._photoUrl;
        this.sex = provider.sex;
        this.departmentName = provider.departmentName;
        this.pcpType = provider.pcpType;
        this.department = provider.department;
        this.blobPhotoUrl = provider.blobPhotoUrl;
        this._orgInfo.addAll(provider._orgInfo);
        this._providerCareTeamStatus = provider._providerCareTeamStatus;
        this._messageOrgsWithProvIDs = provider._messageOrgsWithProvIDs;
        this._directScheduleOrgsWithProvIDs = provider._directScheduleOrgsWithProvIDs;
        this._requestAppointmentOrgsWithProvIDs = provider._requestAppointmentOrgsWithProvIDs;
    }

    public Department getDepartment() {
        return department;
    }

    /**
     * Prefers the nested department's name when it is not blank; otherwise returns the
     * departmentName text read from the departmentname element, which may be empty.
     */
    public String getDepartmentName() {
        return department != null && !StringUtils.isBlank(department.getDepartmentName()) ?
                department.getDepartmentName() : departmentName;
    }

    /**
     * Returns a new OrganizationInfo if direct schedule is unavailable, otherwise the first Direct Schedule
     * OrganizationInfo object if there is one, or defaults to the OrganizationInfo object
     *
     * @return OrganizationInfo for direct schedule provider
     */
    public OrganizationInfo getDirectScheduleOrganization() {
        // An unavailable action gives an empty OrganizationInfo rather than null, so callers can
        // read its fields without a null check.
        if (!isDirectScheduleAvailable()) {
            return new OrganizationInfo();
        }

        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            // Takes the first entry in the map's own iteration order, which need not match the
            // order of the XML or JSON source.
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    /**
     * Returns the Direct Message OrganizationInfo object if it is available, and defaults to the OrganizationInfo object
     *
     * @return OrganizationInfo for message provider
     */
    public OrganizationInfo getMessageOrganization() {
        if (!isMessageAvailable()) {
            return new OrganizationInfo();
        }

        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            // Same choice as for direct scheduling: the first map entry, or the default
            // organization when messaging is only allowed through _canMessage.
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        // May return null when messaging is allowed by the flag alone and no organization was
        // loaded, because getOrganization returns null for an empty list.
        return getOrganization();
    }

    /**
     * Returns the Request Appointment OrganizationInfo object if it is available, or defaults to the OrganizationInfo object
     *
     * @return OrganizationInfo for requst appointment provider
     */
    public OrganizationInfo getRequestAppointmentOrganization() {
        if (!isRequestAppointmentAvailable()) {
            return new OrganizationInfo();
        }

        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        // May be null for the same reason as the message fallback: an empty organization list.
        return getOrganization();
    }

    /**
     * Comparison algorithm for providers
     * - if the providers are equal, the left value is 0
     * - if only the left provider is a pcp, the left value is -1
     * - if the left provider is not a pcp but the right provider is a pcp, the left value is 1
     * - otherwise, the left value is the result of the comparison of their names
     *
     * @param provider The provider with which to be compared.
     * @return See compare.
     */

    public int compareTo(Provider provider) {
        // Equality is by ID, so two records with the same ID compare as 0 even when their PCP
        // flags or names differ.
        if (this.equals(provider)) {
            return 0;
        }
        else if(pcp && !provider.isPcp()) {
            return -1;
        }
        else if(provider.isPcp() && !pcp) {
            return 1;
        }
        else {
            // Reached when both providers are PCPs or neither is. At SECONDARY strength
            // differences in case are ignored but differences in accents are not, so "alice" and
            // "Alice" compare as 0 while "Élise" and "Elise" do not.
            Collator collator = Collator.getInstance(LocaleUtil.getCurrentLocale());
            // Canonical decomposition makes precomposed and combining-character spellings of the
            // same letter compare as equal.
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.SECONDARY); //do not differentiate case
            return collator.compare(this.getName(), provider.getName());
        }
    }

    /**
     * Public setter used by the copyWith methods to swap in an organization-specific ID; it also
     * changes the value used by equals and hashCode.
     */
    public void setProviderId(String id) {
        _id = id;
    }

    public List<OrganizationInfo> getOrgInfo() {
        return _orgInfo;
    }

    /**
     * The SerializedName values let Gson map the JSON numbers 0 and 1 to these constants; the same
     * numbers are used in the Parcel.
     */
    public enum ProviderCareTeamStatus {
        @SerializedName("0")
        NoStatus(0),
        @SerializedName("1")
        Hidden(1);

        private int _value;

        ProviderCareTeamStatus(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over the constants; any value other than 0 or 1 gives null, not NoStatus.
         */
        public static ProviderCareTeamStatus fromValue(int value) {
            for (ProviderCareTeamStatus careTeamStatus : ProviderCareTeamStatus.values()) {
                if (careTeamStatus.getValue() == value) {
                    return careTeamStatus;
                }
            }
            return null;
        }
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        int event = parser.next();

        while (XmlUtils.isWithinElement(parser, event, elementName)) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                        // Both spellings set the same ID, so whichever appears later in the XML
                        // wins.
                        case "id":
                        case "objectid":
                            setId(parser.nextText());
                            break;
                        case "name":
                            setName(parser.nextText());
                            break;
                        case "oocenddate":
                            setOutOfContactEndDate(parser.nextText());
                            break;
                        case "sex":
                            // The nested parser is given the element name so it stops at the
                            // matching end tag and this loop carries on after it.
                            sex.parseXml(parser, "Sex");
                            break;
                        case "type":
                            setProviderType(parser.nextText());
                            break;
                        case "pcptype":
                            setPcpType(parser.nextText());
                            break;
                        case "department":
                            department.parseXml(parser, "Department");
                            break;
                        case "departmentids":
                            // Strings are appended to departmentIds, so earlier entries are kept.
                            XmlUtils.readStringElements(parser, event, departmentIds, "DepartmentIDs");
                            break;
                        case "ispcp":
                            setPcp(parser.nextText());
                            break;
                        case "departmentname":
                            setDepartmentName(StringUtils.stripHtml(parser.nextText()));
                            break;
                        case "phone":
                            setPhone(parser.nextText());
                            break;
                        case "address":
                            setAddress(parser.nextText());
                            break;
                        case "languages":
                            languages.addAll(XmlUtils.parseFromParser(parser, "Language",
                                    "Languages", Category.class).getList());
                            break;
                        case "specialties":
                            _specialties.addAll(XmlUtils.parseFromParser(parser, "Specialty",
                                    "Specialties", Category.class).getList());
                            break;
                        case "directscheduleorgswithprovids":
                            // The helper clears and refills the existing map in place, so any
                            // earlier entries, including ones loaded by Gson, are dropped.
                            _directScheduleOrgsWithProvIDs = parseOrgsWithProvIDs("DirectScheduleOrgsWithProvIDs", "key",
                                    "value", parser, _directScheduleOrgsWithProvIDs);
                            break;
                        case "candirectschedule":
                            // Boolean.parseBoolean gives true only for "true" in any case; any
                            // other text, including "1", gives false.
                            _canDirectSchedule = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "messageorgswithprovids":
                            _messageOrgsWithProvIDs = parseOrgsWithProvIDs("MessageOrgsWithProvIDs", "key", "value",
                                    parser, _messageOrgsWithProvIDs);
                            break;
                        case "canmessage":
                            _canMessage = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "isnewschedulingenabled":
                            _isNewSchedulingEnabled = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "photourl":
                            setPhotoUrl(parser.nextText());
                            break;
                        case "hasphotoonblob":
                            _hasProviderImageOnBlob = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "hasaccesstocommcenter":
                            _hasAccessToCommCenter = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "hasnoproviderrecord":
                            hasNoProviderRecord = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "requestappointmentorgswithprovids":
                            _requestAppointmentOrgsWithProvIDs = parseOrgsWithProvIDs("RequestAppointmentOrgsWithProvIDs", "key",
                                    "value", parser, _requestAppointmentOrgsWithProvIDs);
                            break;
                        case "canrequestappointment":
                            _canRequestAppointment = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "canrequestcustomappointment":
                            canRequestCustomAppointment = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "waittimeseconds":
                            setWaitTimeSeconds(parser.nextText());
                            break;
                        case "infoblurburl":
                            infoBlurbUrl = parser.nextText();
                            break;
                        case "webpageurl":
                            webPageUrl = parser.nextText();
                            break;
                        case "providercareteamstatus":
                            // The element carries the numeric value also used for Parcel and JSON;
                            // a number matching no constant gives null.
                            _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(Integer.parseInt(parser.nextText()));
                            break;
                        case "orginfo":
                            // setOrgInfo replaces the list, so whichever of orgInfo or
                            // Organizations appears last decides the organizations.
                            setOrgInfo(XmlUtils.parseFromParser(parser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getList());
                            break;
                        case "organizations":
                            setOrgInfo(XmlUtils.parseFromParser(parser, "OrganizationInfo", "Organizations", OrganizationInfo.class).getList());
                            break;
                        case "schedulablevisittypes":
                            schedulableVisitTypes.addAll(XmlUtils.parseFromParser(parser, "VisitType",
                                    "SchedulableVisitTypes", VisitType.class).getList());
                            break;
                        case "departments":
                            _departments.addAll(XmlUtils.parseFromParser(parser, "Department",
                                    "Departments", Department.class).getList());
                            break;
                        case "providerroles":
                            _providerRoles.addAll(XmlUtils.parseFromParser(parser, "RoleInfo",
                                    "ProviderRoles", RoleInfo.class).getList());
                            break;
                        default:
                            break;
                    }

                    break;
            }
            // Moves to the next event. Nested parsers called above have already moved to their own
            // end tag, so this step goes past it.
            event = parser.next();
        }
    }

    public boolean hasAccessToCommCenter() {
        return _hasAccessToCommCenter;
    }

    private void setName(String name) {
        _name = name;
    }

    private void setOutOfContactEndDate(String outOfContactEndDate) {
        this.outOfContactEndDate = outOfContactEndDate;
    }

    private List getDepartments() {
        return _departments;
    }

    private void setPcpType(String pcpType) {
        this.pcpType = pcpType;
    }

    private void setPhotoUrl(String photoUrl) {
        this._photoUrl = photoUrl;
    }

    /**
     * Any text that is not a number lands in the catch and becomes ERROR; a number that matches no
     * constant also gives ERROR through ProviderType.valueOf. For example "2" gives RESOURCE, "7"
     * gives ERROR and "abc" gives ERROR.
     */
    private void setProviderType(String providerType) {
        try {
            this.providerType = ProviderType.valueOf(Integer.parseInt(providerType));
        } catch (Exception e) {
            this.providerType = ProviderType.ERROR;
        }
    }

    /**
     * Text that cannot be parsed as an int, including empty text, sets 0 instead of letting the
     * exception leave parseXml.
     */
    private void setWaitTimeSeconds(String waitTimeSeconds) {
        try {
            this.waitTimeSeconds = Integer.parseInt(waitTimeSeconds);
        } catch (Exception e) {
            this.waitTimeSeconds = 0;
        }
    }

    /**
     * Reads pairs of key and value elements up to the end tag named by tag, or to the end of the
     * document. Each key element is parsed into a new OrganizationInfo, and each value element is
     * stored as the provider ID under the most recent key. A value that comes before any key is
     * stored under the initial empty OrganizationInfo.
     */
    private Map parseOrgsWithProvIDs(String tag,String keyName,String value, XmlPullParser parser, Map currentMap) throws IOException, XmlPullParserException {
        Map orgs;
        if (currentMap == null) {
            orgs = new HashMap();
        }
        else {
            // Reuses the caller's map, so the field keeps its object identity, and clears it so
            // entries from earlier parses are not kept.
            currentMap.clear();
            orgs = currentMap;
        }

        OrganizationInfo info;
        int event = parser.next();
        info = new OrganizationInfo();

        // The end-of-document check stops the loop on input whose closing tag never appears.
        while (!(event == XmlPullParser.END_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase(tag)) &&
                event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase(keyName)) {
                info = new OrganizationInfo();
                info.parseXml(parser, keyName);
            }
            else if (event == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase(value)) {

                String provId = parser.nextText();
                // If two values follow one key, the second replaces the first because both use the
                // same key object.
                orgs.put(info, provId);
            }
            event = parser.next();
        }
        return orgs;

    }

    private List getProviderRoles(){
        return _providerRoles;
    }

    private ArrayList getSpecialties(){
        return _specialties;
    }

    private void setIdEncrypted (boolean encrypted){
        idEncrypted = encrypted;
    }

    private void setDepartmentName(String departmentName){
        this.departmentName = departmentName;
    }

    private void setId(String id){
        _id = id;
    }

    private void setPcp(String pcp){
        this.pcp = Boolean.parseBoolean(pcp);
    }

    /**
     * Returns the first non-blank specialty name, looking in this order: role specialties, then
     * the provider's own specialties, then each department's specialty. Within each source the
     * first non-blank entry wins, and an empty string means nothing was found in any of them.
     */
    public CharSequence getDisplayTitle() {

        // Provider role specialty is used before specialty or department metadata
        List providerRoles = getProviderRoles();
        if(providerRoles != null && providerRoles.size() > 0){

            for(Object roleInfoObject : providerRoles) {
                RoleInfo roleInfo = (RoleInfo) roleInfoObject;

                Category specialty = roleInfo.getSpecialty();

                if(specialty != null && !StringUtils.isBlank(specialty.getName())) {
                    return specialty.getName();
                }
            }
        }

        // Specialty metadata is preferred over department metadata

        List specialties = getSpecialties();
        if(specialties != null && specialties.size() > 0) {

            for(Object specialtyObject : specialties) {
                Category category = (Category) specialtyObject;

                if(category != null && !StringUtils.isBlank(category.getName())) {
                    return category.getName();
                }
            }
        }

        // Department metadata is used if neither role nor specialty metadata is found

        List departments = getDepartments();
        if(departments != null && departments.size() > 0) {

            for(Object departmentObject : departments) {
                Department department = (Department) departmentObject;
                Category departmentSpecialty = department.getSpecialty();

                if(departmentSpecialty != null && !StringUtils.isBlank(departmentSpecialty.getName())) {
                    return departmentSpecialty.getName();
                }
            }
        }

        return "";
    }

    /**
     * For each role in order, a non-blank relationship name wins. Otherwise, a PCP type whose
     * value is "1" gives the localized PCP label, and any other PCP type gives its name if that is
     * not blank. A role that provides none of these passes to the next role, and the method
     * returns an empty string if no role yields text. For example, a role with a blank
     * relationship and PCP type value "1" gives the localized PCP string.
     */
    public CharSequence getRoleText(Context context) {

        List providerRoles = getProviderRoles();
        if (providerRoles != null && providerRoles.size() > 0) {

            for (Object roleInfoObject : providerRoles) {
                RoleInfo roleInfo = (RoleInfo) roleInfoObject;

                if (roleInfo.getRelationship() != null && !StringUtils.isBlank(roleInfo.getRelationship().getName())) {
                    return roleInfo.getRelationship().getName();
                } else if (roleInfo.getPcpType() != null) {
                    if ("1".equals(roleInfo.getPcpType().getValue())) {
                        return context.getString(R.string.wp_provider_pcp);
                    } else if (!StringUtils.isBlank(roleInfo.getPcpType().getName())) {
                        return roleInfo.getPcpType().getName();
                    }

                }
            }
        }
        return "";
    }

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Provider)) {
            return false;
        }

        Provider p = (Provider)o;

        // Compares IDs only, which keeps equals consistent with hashCode and with the 0 result
        // that compareTo gives for equal records.
        return p.getId().equals(this.getId());
    }

    public String getPhone(){
        return phone;
    }

    public String getId() {
        return _id;
    }

    @Override
    public OrganizationInfo getOrganization(){
        // The first organization in the list is the default; an empty list gives null, which
        // callers such as isExternalOrganization check for.
        if(getOrgInfo().size() > 0) {
            return (OrganizationInfo) getOrgInfo().get(0);
        }
        return null;
    }

    @Override
    public String getImageURL() {
        return getPhotoUrl();
    }

    public String getName(){
        // Stripping happens on each read, so getName and compareTo see the cleaned text while
        // _name keeps any markup.
        if(isNameFormatted) {
            return StringUtils.stripHtml(_name);
        }

        return _name;
    }

    @Override
    public Date getOutOfContactEndDate(){
        // Parses the stored string on every call; an empty string or a string in another format is
        // handled by DateUtil.parseDate.
        return DateUtil.parseDate(outOfContactEndDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {

        // When messaging is not available, the default organization is used; a null result is
        // replaced with an empty OrganizationInfo so the conversion below always has an object to
        // read.
        OrganizationInfo providerOrg = isMessageAvailable() ? getMessageOrganization() : getOrganization();
        if(providerOrg == null) {
            providerOrg = new OrganizationInfo();
        }

        return new PEOrganizationInfo(providerOrg.getOrganizationID(), providerOrg.getOrganizationName(),
                providerOrg.getImageURL(), providerOrg.getLinkStatus(), providerOrg.isExternal());
    }

    public String getPcpType(){
        return pcpType;
    }

    public String getPhotoUrl(){

        // A blob URL wins whenever it is non-empty; for example, blobPhotoUrl "" and _photoUrl "u"
        // return "u".
        return !TextHelper.isEmpty(blobPhotoUrl)? blobPhotoUrl : _photoUrl;
    }

    @Override
    public String getProviderID() {
        // Trims the ID and turns it into an empty string where TextHelper.trimOrEmpty does so, so
        // callers get a cleaned value rather than the raw _id.
        return TextHelper.trimOrEmpty(getId());
    }

    public String getDirectScheduleProviderId() {

        // Returns null, not the plain ID, when direct scheduling is not available, so callers can
        // tell "not allowed" apart from "no organization-specific ID".
        if (!isDirectScheduleAvailable()) {
            return null;
        }

        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        // Used when only _canDirectSchedule is true: the provider's own ID is the scheduling ID.
        return getId();
    }

    @Override
    public boolean hasImageOnBlob() {
        return _hasProviderImageOnBlob;
    }

    @Override
    public int hashCode() {
        // Hashes the same ID that equals compares, so equal providers land in the same hash
        // bucket.
        return this.getId().hashCode();
    }

    public boolean isIdEncrypted(){
        return idEncrypted;
    }

    /** Whether messages to this provider are written on the mobile-optimized web compose page. */
    public boolean usesWebMessaging() {
        // The result comes from a static WPUser feature check and reads no field of this object,
        // so it is the same for every provider.
        return WPUser.hasFeature(EpicServicesAvailable2020.MO_MESSAGES);
    }

    @Override
    public boolean isPcp(){
        return pcp;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    public String getMessageProviderId() {

        if (!isMessageAvailable()) {
            return null;
        }

        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            // The first map entry's provider ID, matching the organization chosen by
            // getMessageOrganization because both take the first entry of the same map.
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    public String getRequestAppointmentProviderId() {

        if (!isRequestAppointmentAvailable()) {
            return null;
        }

        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            // Pairs with getRequestAppointmentOrganization, which takes the first entry of the
            // same map, so the ID and the organization belong together.
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Replaces the contents of the final list instead of assigning a new one, so the caller's list
     * is copied and not shared.
     */
    public void setOrgInfo(List orgInfo) {
        _orgInfo.clear();
        _orgInfo.addAll(orgInfo);
    }

    /**
     * Returns a copy whose ID and only organization are the direct-scheduling ones. If direct
     * scheduling is not available, the request-appointment pair is used instead; if neither is
     * available, the copy keeps the original ID and organizations. Only the copy's own
     * organization list is replaced, but the organization-to-ID maps are still shared with this
     * provider.
     */
    public Provider copyWithDirectScheduleOrg() {
        Provider providerCopy = new Provider(this);
        List tempOrgInfo = new ArrayList();
        if (providerCopy.isDirectScheduleAvailable()) {
            // The ID is set before the organization list is replaced. The ID getter does not read
            // the list, so either order gives the same result.
            providerCopy.setProviderId(providerCopy.getDirectScheduleProviderId());
            tempOrgInfo.add(providerCopy.getDirectScheduleOrganization());
            providerCopy.setOrgInfo(tempOrgInfo);
        }
        else if (providerCopy.isRequestAppointmentAvailable()) {
            providerCopy.setProviderId(providerCopy.getRequestAppointmentProviderId());
            tempOrgInfo.add(providerCopy.getRequestAppointmentOrganization());
            providerCopy.setOrgInfo(tempOrgInfo);
        }
        return providerCopy;
    }

    /**
     * Check to see if direct schedule is available
     *
     * @return true if the list of Direct Schedule Org with Provider Ids is non-empty, otherwise
     * returns the canDirectSchedule
     */
    public boolean isDirectScheduleAvailable() {
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canDirectSchedule;
    }

    /**
     * Unlike the scheduling copy, there is no availability check. When messaging is unavailable,
     * the copy's ID becomes null and its only organization is a new empty OrganizationInfo,
     * because the two message getters return those values in that case.
     */
    public Provider copyWithMessageOrg(){
        Provider providerCopy = new Provider(this);
        providerCopy.setProviderId(providerCopy.getMessageProviderId());

        List tempOrgInfo = new ArrayList();
        tempOrgInfo.add(providerCopy.getMessageOrganization());
        providerCopy.setOrgInfo(tempOrgInfo);
        return providerCopy;
    }

    /**
     * Check to see if external organization is available
     *
     * @return true if getOrganization() is marked as an external organization
     */
    public boolean isExternalOrganization() {
        if (getOrganization() != null) {
            return getOrganization().isExternal();
        }

        return false;
    }

    /**
     * Check to see if message is available
     *
     * @return true if the message orgs list is non-empty | canMessage.
     */
    public boolean isMessageAvailable() {
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canMessage;
    }

    /**
     *
     * @return - true if the provider has a hidden status, otherwise false
     */
    public boolean isCareTeamHidden() {
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    public boolean isNewSchedulingEnabled() {
        return _isNewSchedulingEnabled;
    }

    /**
     * Check to see if request appointment is available
     *
     * @return true if the list of Request an Appointment Org with Provider Ids is non-empty, otherwise
     * returns the canRequestAppointment
     */
    public boolean isRequestAppointmentAvailable() {
        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canRequestAppointment;
    }

    /**
     * The write order must match the Parcel constructor field for field. Adding a field means
     * inserting the write here and the read there at the same position, and the boolean array's
     * length and order must also match the constructor's array of 11.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(departmentIds);

        dest.writeString(_id);

        dest.writeBooleanArray(new boolean[]{
                pcp, _canDirectSchedule, _canRequestAppointment, _canMessage,
                canRequestCustomAppointment, hasNoProviderRecord, isNameFormatted,
                _isNewSchedulingEnabled, _hasProviderImageOnBlob, _hasAccessToCommCenter,
                idEncrypted});

        dest.writeString(_name);
        dest.writeString(_photoUrl);
        dest.writeParcelable(sex, flags);
        dest.writeString(departmentName);
        dest.writeString(phone);
        dest.writeString(pcpType);
        dest.writeString(outOfContactEndDate);
        dest.writeString(address);

        dest.writeTypedList(languages);

        dest.writeTypedList(_specialties);

        dest.writeParcelable(department, flags);
        dest.writeString(blobPhotoUrl);
        dest.writeList(_providerRoles);
        dest.writeList(schedulableVisitTypes);
        dest.writeList(_departments);

        dest.writeString(infoBlurbUrl);
        dest.writeString(webPageUrl);
        dest.writeList(_orgInfo);
        // A null status is written as NoStatus (0), so a provider with no status comes back from
        // the Parcel with NoStatus rather than null.
        int careTeamValue = (_providerCareTeamStatus == null) ?
                ProviderCareTeamStatus.NoStatus.getValue() :
                _providerCareTeamStatus.getValue();
        // Only 0 and 1 exist, so narrowing to a byte loses nothing.
        dest.writeByte((byte) careTeamValue);
        // The maps are written last, in the order message, direct schedule, then request
        // appointment, which the constructor reads back in the same order.
        dest.writeMap(_messageOrgsWithProvIDs);
        dest.writeMap(_directScheduleOrgsWithProvIDs);
        dest.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    /**
     *
     * @return - the canDirectSchedule flag
     */
    public boolean canDirectSchedule() {
        return _canDirectSchedule;
    }

    /**
     * @return The department's location name or address, otherwise the provider's address
     */
    public String getLocationName() {
        // Checks in order: the department's location name, then the department address text if not
        // blank, then the provider's own address, which defaults to an empty string.
        if (department != null) {
            if (!StringUtils.isBlank(department.getLocationName())) {
                return department.getLocationName();
            } else if (department.getAddress() != null && !StringUtils.isBlank(department.getAddress().toString())) {
                return department.getAddress().toString();
            }
        }

        return address;
    }

    /**
     * Numeric codes for the type element. ERROR (-1) is never sent but marks text that was
     * unreadable or a number that matches no constant.
     */
    private enum ProviderType {
        ERROR(-1),
        UNKNOWN(0),
        PROVIDER(1),
        RESOURCE(2),
        CLASS(3);

        private int value = 0;
        ProviderType(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * A static overload taking an int, separate from the generated valueOf(String); any number
         * not listed gives ERROR.
         */
        public static ProviderType valueOf(int inValue) {
            for(ProviderType type : ProviderType.values()) {
                if(type.getValue() == inValue) {
                    return type;
                }
            }
            return ERROR;
        }
    }

    /**
     * Required by Parcelable so Android can rebuild providers from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {

        public Provider createFromParcel(Parcel parcel) {
            return new Provider(parcel);
        }

        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every later
     * read onto the wrong data. Lists and maps are filled in place into the fields created by
     * their initializers.
     */
    public Provider(Parcel inParcel) {
        inParcel.readStringList(departmentIds);

        _id = inParcel.readString();

        // The array length must equal the number of booleans written, and the indexes follow the
        // write order: for example, index 6 is isNameFormatted and index 10 is idEncrypted.
        boolean[] bools = new boolean[11];
        inParcel.readBooleanArray(bools);
        pcp = bools[0];
        _canDirectSchedule = bools[1];
        _canRequestAppointment = bools[2];
        _canMessage = bools[3];
        canRequestCustomAppointment = bools[4];
        hasNoProviderRecord = bools[5];
        isNameFormatted = bools[6];
        _isNewSchedulingEnabled = bools[7];
        _hasProviderImageOnBlob = bools[8];
        _hasAccessToCommCenter = bools[9];
        idEncrypted = bools[10];

        _name = inParcel.readString();
        _photoUrl = inParcel.readString();
        sex = (Category) inParcel.readParcelable(Category.class.getClassLoader());
        departmentName = inParcel.readString();
        phone = inParcel.readString();
        pcpType = inParcel.readString();
        outOfContactEndDate = inParcel.readString();
        address = inParcel.readString();

        inParcel.readTypedList(languages, Category.CREATOR);

        inParcel.readTypedList(_specialties, Category.CREATOR);

        department = (Department) inParcel.readParcelable(Department.class.getClassLoader());
        blobPhotoUrl = inParcel.readString();

        inParcel.readList(_providerRoles, RoleInfo.class.getClassLoader());
        inParcel.readList(schedulableVisitTypes, VisitType.class.getClassLoader());
        inParcel.readList(_departments, Department.class.getClassLoader());

        infoBlurbUrl = inParcel.readString();
        webPageUrl = inParcel.readString();
        inParcel.readList(_orgInfo, OrganizationInfo.class.getClassLoader());
        // The byte is widened back to an int for fromValue; 0 and 1 give NoStatus and Hidden.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(inParcel.readByte());
        inParcel.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        inParcel.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        inParcel.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

}
