/*
 * Represents one outpatient care team provider. Gson builds it from JSON by the SerializedName
 * keys, and Android passes it between components as a Parcelable. The role, specialty and
 * department arrays supply the display strings that the comparators from getSortOptions sort by.
 * Messaging, direct scheduling and appointment requests each have a boolean flag and an
 * organization-to-provider-ID map. A non-empty map turns its feature on and supplies the
 * organization and ID; otherwise the provider's own organization and ID are used. The copy methods
 * return a copy whose ID and organization may be swapped for one feature's target.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import epic.mychart.android.library.sharedmodel.Provider.ProviderCareTeamStatus;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * In the parcel layout the base class's fields come first, through super.writeToParcel and
 * super(in), and this class's own fields follow them.
 */
public class OutpatientProvider extends BaseParcelableProvider implements CareTeamItem, IAppointmentComponentAPI.IAppointmentProvider, IMessagingComponentAPI.IMessageProvider {

    /**
     * Ordered role entries. getRoleName, isPcp and getPcpType scan all of them, while
     * getRoleDisplayName looks only at index 0.
     */
    @SerializedName("ProviderRoles")
    private final RoleInfo[] _roles;
    /**
     * getRoleDisplayName reads these specialties and the departments below only at index 0, and
     * only when each earlier source gives a blank name.
     */
    @SerializedName("Specialties")
    private final SpecialtyCategory[] _specialties;
    @SerializedName("Departments")
    private final Department[] _departments;
    /**
     * The messaging, request-appointment and direct-schedule flags are read only when the matching
     * organization map is empty; a non-empty map makes the feature available whatever the flag
     * says.
     */
    @SerializedName("CanMessage")
    private final boolean _canMessage;
    @SerializedName("CanRequestAppointment")
    private final boolean _canRequestAppointment;
    @SerializedName("IsNewSchedulingEnabled")
    private final boolean _isNewSchedulingEnabled;
    @SerializedName("HasNoProviderRecord")
    private final boolean _hasNoProviderRecord;
    @SerializedName("CanDirectSchedule")
    private final boolean _canDirectSchedule;
    @SerializedName("CanViewProviderDetails")
    private final boolean _canViewProviderDetails;
    @SerializedName("CanHideProvider")
    private final boolean _canHideProvider;
    @SerializedName("SuppressHideMessage")
    private boolean _suppressHideMessage;
    /**
     * Not final because setCareTeamStatus changes it. A null value counts as not hidden in
     * isCareTeamHidden and is parcelled as NoStatus.
     */
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;

    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;

    /**
     * Keys are organizations and values are the provider ID to use at that organization. The
     * getters use only the first entry in the map's iteration order. The empty HashMap initializer
     * gives readMap in the Parcel constructor a map to fill.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();

    /**
     * Same shape as the message map: a non-empty map makes direct scheduling available and
     * supplies its organization and provider ID.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();

    /**
     * Same shape again, for requesting an appointment; it is consulted only when direct scheduling
     * is unavailable in getActiveOrganizationInfo and copyForDirectSchedule.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();

    /**
     * Transient, so Gson skips it, and it is not written to the parcel. It stays null until
     * getSortOptions runs, and the comparators read this field each time they compare.
     */
    private transient Collator collator;

    /**
     * Creates a list of sort options that sort by Relevance, Name, Role, and Specialty.
     */
    @Override
    public ArrayList getSortOptions(Context context) {
        // The options are added in the order relevance, name, role, specialty, and that is the
        // order they appear in the returned list.
        ArrayList ret = new ArrayList<>();

        // Set up the collator depending on the language
        collator = Collator.getInstance(LocaleUtil.getCurrentJavaLocale());
        // Canonical decomposition lets a precomposed accented letter equal its
        // base-plus-combining-mark form. SECONDARY strength counts accent differences but not
        // case, so "anna" ties with "Anna" while "Ana" and "Ána" differ.
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);

        // Each SortOption pairs a menu item ID, a localized label and the comparator used for that
        // choice.
        ret.add(new CareTeamProviderList.SortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_relevance_item,
                context.getResources().getString(R.string.wp_care_team_sorting_relevance_option),
                new Comparator<CareTeamItem>() {
                    @Override
                    public int compare(CareTeamItem providerOne, CareTeamItem providerTwo) {
                        // Every pair ties, so a stable sort leaves the list in the order it
                        // arrived.
                        return 0;
                    }
        }));

        ret.add(new CareTeamProviderList.SortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                new Comparator<CareTeamItem>(){
                    @Override
                    public int compare(CareTeamItem providerOne, CareTeamItem providerTwo){

                        // Because this reads the collator field at compare time, a later
                        // getSortOptions call on the same instance swaps the collator under
                        // comparators already handed out.
                        return collator.compare(providerOne.getName(), providerTwo.getName());
                    }
                }));

        ret.add(new CareTeamProviderList.SortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                new Comparator<CareTeamItem>() {
                    @Override
                    public int compare(CareTeamItem providerOne, CareTeamItem providerTwo) {
                        // Items with a non-blank role sort before items without one: ("Surgeon",
                        // "") gives -1 and ("", "Surgeon") gives 1. Two non-blank roles are
                        // ordered by the collator, and a tie falls back to name order.
                        String roleNameOne = providerOne.getRoleName(context);
                        String roleNameTwo = providerTwo.getRoleName(context);

                        if (!StringUtils.isBlank(roleNameOne) && StringUtils.isBlank(roleNameTwo))
                        {
                            return -1;
                        } else if (StringUtils.isBlank(roleNameOne) && !StringUtils.isBlank(roleNameTwo))
                        {
                            return 1;
                        } else {
                              int compareRoles = collator.compare(roleNameOne, roleNameTwo);
                              if(compareRoles != 0) {
                                   // Roles are unequal, sort by Roles alphabetical order
                                  return compareRoles;
                              }
                            // If roles are equal, compare by name instead
                            return collator.compare(providerOne.getName(), providerTwo.getName());
                        }
                    }
                }));

        ret.add(new CareTeamProviderList.SortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_specialty_item,
                context.getResources().getString(R.string.wp_care_team_sorting_specialty_option),
                new Comparator<CareTeamItem>(){
                    @Override
                    public int compare(CareTeamItem providerOne, CareTeamItem providerTwo){
                        // Items that are not OutpatientProvider count as having a blank specialty;
                        // pairs of such items fall back to name order.
                        if(providerOne instanceof OutpatientProvider || providerTwo instanceof OutpatientProvider) {

                            // The specialty here comes from the getRoleDisplayName fallback chain,
                            // not from getRoleName. For example, an OutpatientProvider whose
                            // specialty is "Cardiology" sorts before an item that is not an
                            // OutpatientProvider.
                            String specialtyOne = providerOne instanceof OutpatientProvider ? ((OutpatientProvider) providerOne).getRoleDisplayName() : "";
                            String specialtyTwo = providerTwo instanceof OutpatientProvider ? ((OutpatientProvider) providerTwo).getRoleDisplayName() : "";

                            if (!StringUtils.isBlank(specialtyOne) && StringUtils.isBlank(specialtyTwo)) {
                                return -1;
                            } else if (StringUtils.isBlank(specialtyOne) && !StringUtils.isBlank(specialtyTwo)) {
                                return 1;
                            } else {
                                int compareSpecialty = collator.compare(specialtyOne, specialtyTwo);
                                if(compareSpecialty != 0) {
                                    // Specialties are unequal, sort by Specialties alphabetical order
                                    return compareSpecialty;
                                }
                                // If specialties are equal, compare by name instead
                                return collator.compare(providerOne.getName(), providerTwo.getName());
                            }
                        }
                        // Reached only when neither item is an OutpatientProvider.
                        return collator.compare(providerOne.getName(), providerTwo.getName());
                    }
                }));

        return ret;
    }

    /**
     * Called only through CREATOR. super(in) must consume exactly what super.writeToParcel wrote
     * before this class's own fields can be read.
     */
    private OutpatientProvider(Parcel in) {
        super(in);

        // Read order must mirror writeToParcel exactly: three typed arrays, ten status bytes,
        // then the three maps; any reordering on one side misreads every later field.
        _roles = in.createTypedArray(RoleInfo.CREATOR);
        _specialties = in.createTypedArray(SpecialtyCategory.CREATOR);
        _departments = in.createTypedArray(Department.CREATOR);
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        _canMessage = in.readByte() != 0;
        _canRequestAppointment = in.readByte() != 0;
        _isNewSchedulingEnabled = in.readByte() != 0;
        _hasNoProviderRecord = in.readByte() != 0;
        _canDirectSchedule = in.readByte() != 0;
        _canViewProviderDetails = in.readByte() != 0;
        _canHideProvider = in.readByte() != 0;
        // The status comes back as one byte mapped through fromValue. A status that was null when
        // written arrives as whatever fromValue gives for NoStatus's value.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(in.readByte());
        _hasAccessToCommCenter = in.readByte() != 0;
        _suppressHideMessage = in.readByte() != 0;
        // readMap adds entries into the HashMaps made by the field initializers, which run before
        // this constructor body, so the targets exist here.
        in.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedArray accepts a null array, and createTypedArray returns null for it on the
        // reading side, so null role, specialty or department arrays survive the round trip.
        dest.writeTypedArray(_roles, flags);
        dest.writeTypedArray(_specialties, flags);
        dest.writeTypedArray(_departments, flags);
        dest.writeByte((byte) (_canMessage ? 1 : 0));
        dest.writeByte((byte) (_canRequestAppointment ? 1 : 0));
        dest.writeByte((byte) (_isNewSchedulingEnabled ? 1 : 0));
        dest.writeByte((byte) (_hasNoProviderRecord ? 1 : 0));
        dest.writeByte((byte) (_canDirectSchedule ? 1 : 0));
        dest.writeByte((byte) (_canViewProviderDetails ? 1 : 0));
        dest.writeByte((byte) (_canHideProvider ? 1 : 0));
        // A byte cannot carry null, so a missing status is written as NoStatus's value.
        dest.writeByte((byte) (_providerCareTeamStatus == null ? ProviderCareTeamStatus.NoStatus.getValue() : _providerCareTeamStatus.getValue()));
        dest.writeByte((byte) (_hasAccessToCommCenter ? 1 : 0));
        dest.writeByte((byte) (_suppressHideMessage ? 1 : 0));
        // writeMap writes each key and value with writeValue, so the OrganizationInfo keys have to
        // be of a type writeValue supports.
        dest.writeMap(_messageOrgsWithProvIDs);
        dest.writeMap(_directScheduleOrgsWithProvIDs);
        dest.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers rebuild instances through this CREATOR, which is the only caller of the
     * private Parcel constructor.
     */
    public static final Creator<OutpatientProvider> CREATOR = new Creator<OutpatientProvider>() {
        @Override
        public OutpatientProvider createFromParcel(Parcel in) {
            return new OutpatientProvider(in);
        }

        @Override
        public OutpatientProvider[] newArray(int size) {
            return new OutpatientProvider[size];
        }
    };

    /**
     * Takes the first usable label from the earliest role that has one. PCP type "1" gives the
     * localized PCP string; otherwise a non-blank relationship name is used, then a non-blank PCP
     * type name. The loop stops at the first role that yields anything, so roles [relationship
     * "Surgeon", PCP type "1"] give "Surgeon" even though isPcp returns true. Returns "" when
     * there are no roles or none match.
     */
    @Override
    public String getRoleName(Context context) {
        String roleName = "";

        if (_roles != null) {
            for (RoleInfo role : _roles) {
                PcpTypeCategory pcpType = RoleInfo.getPcpCategory(role);
                if (pcpType != null && pcpType._id != null && pcpType._id.equals("1") /* "1" is primary care physician */)
                {
                    roleName = context.getResources().getString(R.string.wp_care_team_roles_pcp);
                    break;
                } else if (RoleInfo.getRelationship(role) != null && !StringUtils.isBlank(RoleInfo.getRelationship(role)._name))
                {
                    roleName = RoleInfo.getRelationship(role)._name;
                    break;
                }
                else if (RoleInfo.getPcpCategory(role) != null && !StringUtils.isBlank(RoleInfo.getPcpCategory(role)._name))
                {
                    roleName = RoleInfo.getPcpCategory(role)._name;
                    break;
                }
            }
        }

        return roleName;
    }

    /**
     * Checks index 0 only, in this order: the first role's specialty name, then the first
     * specialty's name, then the first department's specialty name. It returns "" when all three
     * are missing or blank, and the specialty comparator sorts that value last.
     */
    public String getRoleDisplayName() {
        String roleDisplayName = "";

        if (_roles != null && _roles.length > 0 && RoleInfo.getSpecialty(_roles[0]) != null && !StringUtils.isBlank(RoleInfo.getSpecialty(_roles[0])._name))
        {
            roleDisplayName = RoleInfo.getSpecialty(_roles[0])._name;
        }
        else if (_specialties != null && _specialties.length > 0 && !StringUtils.isBlank(_specialties[0]._name))
        {
            roleDisplayName = _specialties[0]._name;
        }
        else if (_departments != null && _departments.length > 0 && Department.getSpecialty(_departments[0]) != null && !StringUtils.isBlank(Department.getSpecialty(_departments[0])._name))
        {
            roleDisplayName = Department.getSpecialty(_departments[0])._name;
        }

        return roleDisplayName;
    }

    public boolean hasAccessToCommCenter() {
        return _hasAccessToCommCenter;
    }

    /**
     * Uses the provider ID held by the base class, which copyForDirectSchedule and copyForMessage
     * replace through setProviderId.
     */
    @Override
    public String getId() {
        return getProviderID();
    }

    /**
     * Returns null when messaging is unavailable. Otherwise it returns the first map entry's
     * value, so {OrgA -> "P7"} gives "P7". When the map is empty but the messaging flag is true,
     * it returns the provider's own ID.
     */
    public String getMessageProviderId() {
        String messageProviderId = null;
        if (isMessageAvailable()) {
            if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
                messageProviderId = _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
            } else {
                messageProviderId = getId();
            }
        }

        return messageProviderId;

    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }


    /**
     * Same rule as getMessageProviderId, applied to the request-appointment map and flag.
     */
    public String getRequestAppointmentProviderId() {
        String requestAppointmentProviderId = null;
        if (isRequestAppointmentAvailable()) {
            if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
                requestAppointmentProviderId = _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
            } else {
                requestAppointmentProviderId = getId();
            }
        }

        return requestAppointmentProviderId;
    }


    @Override
    public Date getOutOfContactEndDate() {
        // No contact end date for OutpatientProvider
        return null;
    }

    public ProviderCareTeamStatus getCareTeamStatus() {
        return _providerCareTeamStatus;
    }

    @Override
    public boolean isIdEncrypted() {
        return false;
    }

    /**
     * True when any role has PCP type ID "1", checked across all roles rather than only the first.
     */
    @Override
    public boolean isPcp() {
        boolean isPcp = false;

        if(_roles == null) return isPcp;

        for (RoleInfo role : _roles) {
            PcpTypeCategory pcpType = RoleInfo.getPcpCategory(role);
            if (pcpType != null && pcpType._id != null && pcpType._id.equals("1") /* "1" is primary care physician */)
            {
                isPcp = true;
                break;
            }
        }

        return isPcp;
    }

    @Override
    public String getPhotoUrl() {
        return getImageURL();
    }

    /**
     * Returns the first non-null PCP type ID, whatever its value. For roles [PCP type "2", PCP
     * type "1"] this returns "2" while isPcp returns true.
     */
    @Override
    public String getPcpType() {
        String pcpType = "";

        if(_roles == null)
            return pcpType;

        for (RoleInfo role : _roles) {
            PcpTypeCategory pcpTypeCategory = RoleInfo.getPcpCategory(role);
            if (pcpTypeCategory != null && pcpTypeCategory._id != null)
            {
                pcpType = pcpTypeCategory._id;
                break;
            }

        }

        return pcpType;
    }

    /**
     * A provider with no organization counts as not external.
     */
    public boolean isExternalOrganization() {
        OrganizationInfo organization = getOrganization();
        return organization != null && organization.isExternal();
    }

    /**
     * Compares by identity with Hidden, so a null status gives false.
     */
    public boolean isCareTeamHidden() {
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    public void setCareTeamStatus(ProviderCareTeamStatus status) {
        _providerCareTeamStatus = status;
    }

    /**
     * Returns the raw flag only; isDirectScheduleAvailable also returns true when the
     * direct-schedule map is non-empty.
     */
    public boolean isDirectScheduleAllowed() {
        return _canDirectSchedule;
    }

    public boolean hasNoProviderRecord() {
        return _hasNoProviderRecord;
    }

    /**
     * Returns an empty OrganizationInfo, not null, when direct scheduling is unavailable.
     * Otherwise it returns the first map entry's key, or the provider's own organization, which
     * callers such as getActiveOrganizationInfo still check for null.
     */
    public OrganizationInfo getDirectScheduleOrganization() {
        if (!isDirectScheduleAvailable()) {
            return new OrganizationInfo();
        }

        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
        } else {
            return getOrganization();
        }
    }

    public OrganizationInfo getMessageOrganization() {
        if (!isMessageAvailable()) {
            return new OrganizationInfo();
        }

        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
        } else {
            return getOrganization();
        }
    }

    public OrganizationInfo getRequestAppointmentOrganization() {
        if (!isRequestAppointmentAvailable()) {
            return new OrganizationInfo();
        }

        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
        } else {
            return getOrganization();
        }
    }

    /**
     * Returns the active organization info.
     * If direct schedule is available, return the direct schedule org.
     * Else if request appointment is available, return the request appt org.
     * Else send down the default org.
     */
    public PEOrganizationInfo getActiveOrganizationInfo() {
        OrganizationInfo organizationInfo = null;

        // Direct scheduling takes priority over requesting an appointment even when both are
        // available.
        if (isDirectScheduleAvailable()) {
            organizationInfo = getDirectScheduleOrganization();
        } else if (isRequestAppointmentAvailable()) {
            organizationInfo = getRequestAppointmentOrganization();
         } else {
            organizationInfo = getOrganization();
        }

        // Guards against a null organization, so the PEOrganizationInfo is built from an empty
        // OrganizationInfo's values instead of failing.
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }

        return new PEOrganizationInfo(organizationInfo.getOrganizationID(),
                organizationInfo.getOrganizationName(), organizationInfo.getLogoUrl(),
                organizationInfo.getLinkStatus(), organizationInfo.isExternal());
    }

    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        OrganizationInfo organizationInfo;
        // When messaging is unavailable it falls straight back to the provider's own organization
        // rather than the empty object that getMessageOrganization would return.
        if(isMessageAvailable()) {
            organizationInfo = getMessageOrganization();
        } else {
            organizationInfo = getOrganization();
        }

        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }

        return new PEOrganizationInfo(organizationInfo.getOrganizationID(),
                organizationInfo.getOrganizationName(), organizationInfo.getLogoUrl(),
                organizationInfo.getLinkStatus(), organizationInfo.isExternal());
    }

    /**
     * Same rule as getMessageProviderId: null when unavailable, then the first map value, then the
     * provider's own ID.
     */
    public String getDirectScheduleProviderId() {

        String directScheduleProviderId = null;
        if (isDirectScheduleAvailable()) {
            if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
                directScheduleProviderId = _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
            } else {
                directScheduleProviderId = getId();
            }
        }

        return directScheduleProviderId;
    }

    /**
     * A non-empty map is enough on its own; the flag decides only when the map is null or empty.
     * The two sibling methods below follow the same rule.
     */
    public boolean isDirectScheduleAvailable() {
        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return true;
        } else {
            return _canDirectSchedule;
        }
    }

    public boolean isMessageAvailable() {
        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return true;
        } else {
            return _canMessage;
        }
    }

    public boolean isRequestAppointmentAvailable() {
        if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return true;
        } else {
            return _canRequestAppointment;
        }
    }


    public boolean isHideAllowed() {
        return _canHideProvider;
    }

    /**
     * @return true when the card should not explain why this provider can't be hidden
     */
    public boolean isHideMessageSuppressed() {
        return _suppressHideMessage;
    }

    public boolean isViewDetailsAllowed() {
        return _canViewProviderDetails;
    }

    public boolean isNewSchedulingEnabled() {
        return _isNewSchedulingEnabled;
    }

    /**
     * Creates a copy of this OutpatientProvider object.
     * If direct scheduling is available, the copy gets the direct schedule organization and provider ID.
     * Otherwise, if requesting an appointment is available, the copy gets the request appointment organization and provider ID.
     * @return A copy of this OutpatientProvider object
     */
    public OutpatientProvider copyForDirectSchedule()
    {
        // The copy shares the original's arrays and maps; only its provider ID and organization
        // list are replaced below. When neither feature is available, the copy is returned
        // unchanged.
        OutpatientProvider copy = new OutpatientProvider(this);
        if(copy.isDirectScheduleAvailable()) {
            // For example, a direct-schedule map {OrgA -> "P2"} gives a copy with ID "P2" and
            // organizations [OrgA].
            copy.setProviderId(copy.getDirectScheduleProviderId());
            copy.setOrganizations(new OrganizationInfo[]{copy.getDirectScheduleOrganization()});
        } else if(copy.isRequestAppointmentAvailable()) {
            copy.setProviderId(copy.getRequestAppointmentProviderId());
            copy.setOrganizations(new OrganizationInfo[]{copy.getRequestAppointmentOrganization()});
        }

        return copy;
    }

    /**
     * Replaces the ID and organization without checking availability. When messaging is
     * unavailable, the copy's provider ID becomes null and its organization list holds one empty
     * OrganizationInfo.
     */
    public OutpatientProvider copyForMessage()
    {
        OutpatientProvider copy = new OutpatientProvider(this);
        copy.setProviderId(copy.getMessageProviderId());
        copy.setOrganizations(new OrganizationInfo[]{copy.getMessageOrganization()});
        return copy;
    }

    /**
     * Copy constructor
     * @param original The original object that should be copied
     */
    private OutpatientProvider(OutpatientProvider original) {
        // The array and map fields are assigned, not cloned, so a change to a shared map's
        // contents shows in both objects.
        super(original);
        _roles = original._roles;
        _specialties = original._specialties;
        _departments = original._departments;
        _canMessage = original._canMessage;
        _canRequestAppointment = original._canRequestAppointment;
        _isNewSchedulingEnabled = original._isNewSchedulingEnabled;
        _hasNoProviderRecord = original._hasNoProviderRecord;
        _canDirectSchedule = original._canDirectSchedule;
        _canViewProviderDetails = original._canViewProviderDetails;
        _canHideProvider = original._canHideProvider;
        _providerCareTeamStatus = original._providerCareTeamStatus;
        _hasAccessToCommCenter = original._hasAccessToCommCenter;
        _suppressHideMessage = original._suppressHideMessage;
        _messageOrgsWithProvIDs = original._messageOrgsWithProvIDs;
        _directScheduleOrgsWithProvIDs = original._directScheduleOrgsWithProvIDs;
        _requestAppointmentOrgsWithProvIDs = original._requestAppointmentOrgsWithProvIDs;
    }

    /**
     * Any of the three parts may be null, and the outer methods check each one before use. The
     * static accessors let the outer class read the private fields.
     */
    private static class RoleInfo implements Parcelable {
        @SerializedName("Relationship")
        private final RelationshipCategory _relationship;
        @SerializedName("PCPType")
        private final PcpTypeCategory _pcpType;
        @SerializedName("Specialty")
        private final SpecialtyCategory _specialty;

        static RelationshipCategory getRelationship(RoleInfo ri) { return ri._relationship; }
        static PcpTypeCategory getPcpCategory(RoleInfo ri) { return ri._pcpType; }
        static SpecialtyCategory getSpecialty(RoleInfo ri) { return ri._specialty; }

        /**
         * Reads relationship, PCP type and specialty in the same order that writeToParcel writes
         * them; readParcelable returns null for a part written as null.
         */
        private RoleInfo(Parcel in) {
            _relationship = in.readParcelable(RelationshipCategory.class.getClassLoader());
            _pcpType = in.readParcelable(PcpTypeCategory.class.getClassLoader());
            _specialty = in.readParcelable(SpecialtyCategory.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(_relationship, flags);
            dest.writeParcelable(_pcpType, flags);
            dest.writeParcelable(_specialty, flags);
        }

        public static final Creator<RoleInfo> CREATOR = new Creator<RoleInfo>() {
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

    /**
     * A code-and-label pair: _id holds the JSON "Value" code that isPcp and getPcpType read, and
     * _name holds the display text used by the role and specialty strings.
     */
    private abstract static class Category implements Parcelable {
        @SerializedName("Value")
        final String _id;
        @SerializedName("Name")
        final String _name;

        /**
         * Reads _id then _name, matching writeToParcel. The subclasses add only a CREATOR, so the
         * concrete type is set by which CREATOR reads the data.
         */
        private Category(Parcel in) {
            _id = in.readString();
            _name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
        }
    }

    private static class RelationshipCategory extends Category {
        private RelationshipCategory(Parcel in) {
            super(in);
        }

        public static final Creator<RelationshipCategory> CREATOR = new Creator<RelationshipCategory>() {
            @Override
            public RelationshipCategory createFromParcel(Parcel in) {
                return new RelationshipCategory(in);
            }

            @Override
            public RelationshipCategory[] newArray(int size) {
                return new RelationshipCategory[size];
            }
        };
    }

    private static class PcpTypeCategory extends Category {
        private PcpTypeCategory(Parcel in) {
            super(in);
        }

        public static final Creator<PcpTypeCategory> CREATOR = new Creator<PcpTypeCategory>() {
            @Override
            public PcpTypeCategory createFromParcel(Parcel in) {
                return new PcpTypeCategory(in);
            }

            @Override
            public PcpTypeCategory[] newArray(int size) {
                return new PcpTypeCategory[size];
            }
        };
    }

    private static class SpecialtyCategory extends Category {
        private SpecialtyCategory(Parcel in) {
            super(in);
        }

        public static final Creator<SpecialtyCategory> CREATOR = new Creator<SpecialtyCategory>() {
            @Override
            public SpecialtyCategory createFromParcel(Parcel in) {
                return new SpecialtyCategory(in);
            }

            @Override
            public SpecialtyCategory[] newArray(int size) {
                return new SpecialtyCategory[size];
            }
        };
    }

    /**
     * This class reads only the department's specialty, as the last fallback in
     * getRoleDisplayName; the ID and name are carried through parcels without being used here.
     */
    private static class Department implements Parcelable {
        @SerializedName("ID")
        private final String _id;
        @SerializedName("Name")
        private final String _name;
        @SerializedName("Specialty")
        private final SpecialtyCategory _specialty;

        static SpecialtyCategory getSpecialty(Department department) { return department._specialty; }

        /**
         * Reads ID, name, then specialty, the same order that writeToParcel writes them.
         */
        private Department(Parcel in) {
            _id = in.readString();
            _name = in.readString();
            _specialty = in.readParcelable(Department.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
            dest.writeParcelable(_specialty, flags);
        }

        public static final Creator<Department> CREATOR = new Creator<Department>() {
            @Override
            public Department createFromParcel(Parcel in) {
                return new Department(in);
            }

            @Override
            public Department[] newArray(int size) {
                return new Department[size];
            }
        };
    }
}
