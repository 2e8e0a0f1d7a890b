/*
 * Holds one appointment as read from the server's XML, carries it between Android components as a
 * Parcel, and answers the questions that list, detail, arrival and video-visit code ask about it.
 * parseXml walks the children of one element and sets fields by tag name, and several derived
 * answers depend on which tags arrived. writeToParcel and the Parcel constructor must write and
 * read the same fields in the same order, including a 42-slot boolean array. Some getters fill
 * fields lazily and keep the result: getProvider, getDepartment, resolveTimeZone and
 * getOrganizationInfos. Multi-part visits keep component appointments whose titles, locations,
 * e-check-in states and additional actions roll up into the parent. The nested enums map the
 * server's integer codes to values and fall back to a default on unknown codes, except VisitMode,
 * which returns null.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.header.ObjectUtil;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Representation of an appointment in a patient's records.
 */
public class Appointment implements IParcelable
{
    /**
     * Parts of a multi-part visit, each a full Appointment. Both the componentappointments and
     * detailedcomponentappointments tags clear and refill this list, so whichever comes later in
     * the XML wins. The field is final: only its contents change.
     */
    private final List<Appointment> componentAppointments = new ArrayList<>(0);
    private String appointmentId;
    private String contactSerialNumber;

    private String subtitle;

    private Provider primaryProvider;

    private Department department;

    /**
     * Raw list of Provider. A "provider" tag replaces it with that one provider. A "providers" tag
     * replaces it with the parsed list, or with one blank Provider(true) when the list is empty,
     * so index 0 exists for getProvider.
     */
    private final ArrayList providers = new ArrayList(1);
    private final ArrayList historyQuestionnaires = new ArrayList(0);
    private final ArrayList questionnaires = new ArrayList(0);
    private final ArrayList feedbackQuestionnaireLinks = new ArrayList(0);
    /**
     * Filled by the "deeplinks" tag and parceled. getDeepLinks turns an empty list into null.
     */
    private final ArrayList<String> deepLinks = new ArrayList<>(0);
    private boolean supportsPastVisitDetails;
    private String linkedAppointmentId;
    /**
     * Steps of electronic check-in, replaced as a whole by the "echeckinsteps" tag.
     */
    private final ArrayList<ECheckInStep> eCheckInSteps = new ArrayList<>(0);
    private boolean canInviteVideoVisitGuests;
    private final ArrayList videoVisitInvitedGuests = new ArrayList();
    /**
     * Stays UNDEFINED (-1) until a "cannotjoinreason" tag or a parcel supplies a code.
     */
    private TelemedicineCannotJoinReason cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;
    private String patientInstructions;
    private String htmlInstructions;
    private String surgeryTimeOfDay;
    /**
     * May become null when "telehealthmode" carries a code VisitMode has no entry for.
     * writeToParcel writes 0 for null, so it reads back as Unknown.
     */
    private VisitMode visitMode = VisitMode.Unknown;
    private ECheckInStatus eCheckInStatus = Appointment.ECheckInStatus.Unknown;
    /**
     * Raw image bytes decoded from base64. A parcel round trip turns null into a zero-length
     * array, because the length 0 is written and an array of that size is allocated on read.
     */
    private byte[] barcode = null;
    private String waitingRoomFdiid;
    /**
     * -1 from the no-arg constructor marks that no value was parsed; a non-numeric "vendorid" text
     * sets 0 instead.
     */
    private int vendorId;

    private String barcodeKey;
    private String earlyArrivalReason;

    /**
     * Set from "arrivalstatus"; a non-numeric or unlisted code leaves DEFAULT.
     */
    private ArrivalStatus arrivalStatus = ArrivalStatus.DEFAULT;
    private int earlyStartDuration;
    /**
     * Filled from either the "duration" or the "durationminutes" tag; 0 when the text is not an
     * integer.
     */
    private int duration;

    private Date queueJoinTime;

    private Date arrivalDateTime;
    private Date arrivalWindowStart;
    private Date arrivalWindowEnd;


    private String fdiId;
    /**
     * True for an appointment known only by date. isArrivalCheckInAvailable refuses to offer
     * arrival check-in while it is set.
     */
    private boolean isTimeNull;
    private boolean cancelRequestAllowed;
    private boolean cancelAllowed;
    private boolean cancelRequestSent;
    private boolean isPending;
    private boolean isSurgery;
    private boolean isTelemedicine;
    private boolean canJoinVideoVisit;
    private boolean isTimeTbd;
    private boolean canAddToWaitList;
    private boolean hasPdfSnapshot;
    private boolean canDisplayDuration;
    private boolean isNotViewed;
    private boolean areAdditionalStepsRequired;
    private boolean hasArrivalAdditionalActions;
    private boolean canReschedule;
    private boolean hasPvg;

    private String hardwareTestFdiid;

    private Date dateTime;
    private Date dischargeDate;

    private Copay copay;
    private String timeZoneId;
    private boolean isOnDemand;
    private boolean isClinicalNoteAvailable;
    private boolean isCanceled;
    private boolean isNoShow;
    private boolean leftWithoutSeen;
    private boolean isInHomeVisit;
    private boolean isClinicalInformationAvailable;
    private boolean isEVisit;
    private boolean isHovPreadmission;
    private boolean showOnlyArrivalTime;
    private boolean isUserInitiatedArrivalAllowed;
    private boolean isInProgress;
    private boolean isNotesOnly;
    /**
     * Can be null: AppointmentConfirmStatus.getEnum returns null for codes it does not list. The
     * parcel writes null as "" and restores it as null.
     */
    private AppointmentConfirmStatus confirmStatus;
    /**
     * Count sent by the server. When it is not positive, getProcedureCount counts the procedures
     * in surgicalCases instead.
     */
    private int procedureCount;
    private int numberOfAvailableAppointments;
    private boolean hasNotificationBeenSentFlag;
    private boolean isInfinite;
    private boolean isOnWaitList;
    private boolean hasExternalApptDetailsSecurity;
    private boolean hasExternalAdmissionsSecurity;
    private boolean hasExternalVisitSummarySecurity;
    private boolean hasMoAvs = false;
    private boolean hasMoPvd;
    private boolean isUnverifiedOnDemandVideoVisit;
    private boolean shouldHideVisitTime;
    private boolean isDxrAppointment;
    private boolean isResidentialMed;

    private WaitListEntry waitListEntry;
    private String referenceId;
    private String primaryProcedureName;
    /**
     * Final and never replaced after construction: parseVisitType edits this Category in place, so
     * both constructors must assign it.
     */
    private final Category visitType;
    private int selfArrivalMechanism;
    /**
     * Null until an "islocationbasedarrivalallowed" tag is parsed; getArrivalAllowedStatus reports
     * null as UNKNOWN.
     */
    private ArrivalAllowedStatus arrivalAllowedStatus;
    private JustScheduledDetails justScheduledDetails;
    private String appointmentName;

    private String encryptedLvvId;
    private VisitCategory visitCategory = VisitCategory.Unknown;
    private String ticketId;
    private EVisit eVisit;
    /**
     * Raw list of SurgicalCase, replaced as a whole by the "cases" tag. getSurgicalCases restores
     * an empty list if it is ever null.
     */
    private List surgicalCases = new ArrayList<>();
    private String patientNextStepInstructions;
    /**
     * Starts as an empty OrganizationInfo. The "orginfo" tag parses into this same object, and
     * getOrganizationInfos may add it to organizationInfos as the first entry.
     */
    private OrganizationInfo organizationInfo = new OrganizationInfo();
    private List organizationInfos = new ArrayList<>();
    private AppointmentLocation location = new AppointmentLocation();
    /**
     * featureDetails and contextualFeatures are kept in step only by setArrivalAdditionalActions:
     * one CustomFeature per FeatureDetails, in the same order.
     */
    private List featureDetails = new ArrayList<>();
    private List contextualFeatures = new ArrayList<>();
    private AvsType avsType = AvsType.Unknown;
    /**
     * Filled on the first resolveTimeZone call and reused after that, so later changes to
     * timeZoneId or the location's zone do not change the answer.
     */
    private TimeZone cachedTimeZone;
    /**
     * Plain strings from the "additionalactions" tag; getAdditionalActions merges these with those
     * of the component appointments.
     */
    private final ArrayList additionalActions = new ArrayList<>();

    /**
     * Rebuilds an Appointment from a Parcel through the Parcel constructor. The constructor also
     * passes it to readTypedList, so component appointments are rebuilt the same way, recursively.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>()
    {
        @Override
        public Appointment createFromParcel(Parcel in)
        {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size)
        {
            return new Appointment[size];
        }
    };


    // members the list and the arrival utilities read

    /**
     * 0 for a standard appointment (one visit at a set time); 1 for on-demand, E-Visit, ED and
     * multi-part visits.
     */
    public int getAppointmentType()
    {
        // Delegates the standard-or-not decision to AppointmentDisplayManager, so the 0/1 split
        // follows that class's rules, not any field here.
        return AppointmentDisplayManager.isStandardAppointment(this) ? 0 : 1;
    }

    /**
     * Additional steps (such as an authorization) must be done before the visit.
     */
    public boolean isAuthorizationRequired()
    {
        return areAdditionalStepsRequired;
    }

    /**
     * An upcoming hospital visit: an ED visit, an admission or labor and delivery.
     */
    public boolean isUpcomingVisit()
    {
        return visitCategory == VisitCategory.UpcomingED || visitCategory == VisitCategory.UpcomingAdmission
                || visitCategory == VisitCategory.UpcomingLD;
    }

    public boolean isUpcomingProcedure()
    {
        // Same answer as isSurgeryVisit: the visit category decides, and the isSurgery flag counts
        // only when the category is Unknown.
        return isSurgeryVisit();
    }

    /**
     * Video visits and visits in the patient's home have no clinic to arrive at.
     */
    public boolean shouldIgnoreCoordinates()
    {
        return isTelemedicine || isInHomeVisit;
    }

    public boolean shouldIgnoreArrivalLocation()
    {
        return shouldIgnoreCoordinates();
    }

    /**
     * The department the patient arrives at, or null.
     */
    public Department getArrivalLocation()
    {
        // Goes through getDepartment, so with the panel-appointments feature off this can fall
        // back to the provider's department and keep it in the field.
        return getDepartment();
    }

    /**
     * An admission's hospital; never null, an empty department when none is known.
     */
    public Department getHospitalLocation()
    {
        // Reads the field directly, so unlike getArrivalLocation it never falls back to the
        // provider's department; callers get an empty Department rather than null.
        return department != null ? department : new Department();
    }

    public boolean isAdmission()
    {
        // Also true for UpcomingLD, because isResidentialMedOrAdmission counts labor and delivery
        // with admissions.
        return isResidentialMedOrAdmission();
    }

    public Date getArrivalDate()
    {
        return arrivalDateTime;
    }

    public boolean isTimeTbd()
    {
        return isTimeTbd;
    }

    public boolean isDateOnly()
    {
        return isTimeNull;
    }

    /**
     * A stay that is discharged on a later day than it starts.
     */
    public boolean isMultiDay()
    {
        // Needs both dates, a discharge after the start, and different calendar days. Admitted
        // Monday 10:00 and discharged Tuesday 09:00 gives true; discharged Monday 18:00 gives
        // false.
        return dateTime != null && dischargeDate != null && dischargeDate.after(dateTime) && !DateUtil.isSameDay(dateTime, dischargeDate);
    }

    /**
     * E-Visits and surgeries known only by morning or afternoon have no exact time.
     */
    public boolean isAllDay()
    {
        // E-Visits always count. A surgery counts only when a time-of-day text such as "AM" is
        // present; a surgery with an exact time does not.
        return isEVisit || (isSurgeryVisit() && hasSurgeryTimeOfDay());
    }

    public boolean hasKnownDuration()
    {
        return canDisplayDuration;
    }

    public boolean isArrivalTimeHidden()
    {
        return shouldHideVisitTime;
    }

    public boolean isTelehealth()
    {
        // The telemedicine flag alone is enough. Otherwise the visit mode decides: with the flag
        // false, Telephone gives true and InPerson gives false.
        return isTelemedicine || visitMode == VisitMode.Video || visitMode == VisitMode.Telephone
                || visitMode == VisitMode.ClinicToClinicVideo;
    }

    public boolean isVideoVisit()
    {
        // The telemedicine flag counts as video unless the mode is Telephone. The flag with mode
        // Unknown gives true; the flag with Telephone gives false; Video without the flag gives
        // true.
        return visitMode == VisitMode.Video || visitMode == VisitMode.ClinicToClinicVideo
                || (isTelemedicine && visitMode != VisitMode.Telephone);
    }

    public String getVisitTypeName()
    {
        return visitType == null ? "" : visitType.getName();
    }

    public Appointment()
    {
        // visitType starts as an empty Category so getVisitTitle and getVisitTypeName can call
        // getName before any XML is parsed.
        visitType = new Category();

        vendorId = -1;
    }

    public Appointment(Parcel in)
    {
        // Reads fields in exactly the order writeToParcel writes them; any field added, removed or
        // moved in one method must be changed at the same position in the other, or every later
        // read is shifted.
        in.readTypedList(componentAppointments, CREATOR);
        appointmentId = in.readString();
        contactSerialNumber = in.readString();
        visitType = in.readParcelable(Category.class.getClassLoader());
        subtitle = in.readString();
        primaryProvider = in.readParcelable(Provider.class.getClassLoader());
        department = in.readParcelable(Department.class.getClassLoader());
        in.readTypedList(historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        in.readTypedList(questionnaires, Questionnaire.CREATOR);
        in.readStringList(feedbackQuestionnaireLinks);
        in.readTypedList(eCheckInSteps, ECheckInStep.CREATOR);
        try
        {
            // A null status was written as "", and Enum.valueOf("") throws
            // IllegalArgumentException, so that catch is what turns it back into null.
            confirmStatus = Appointment.AppointmentConfirmStatus.valueOf(in.readString());
        }
        catch(IllegalArgumentException ex)
        {
            confirmStatus = null;
        }
        patientInstructions = in.readString();
        htmlInstructions = in.readString();
        surgeryTimeOfDay = in.readString();

        // The array length must equal the 42 written by writeToParcel. Each index must map to the
        // same field on both sides, so new flags go into the unused slots or grow both arrays
        // together.
        boolean[] b = new boolean[42];
        in.readBooleanArray(b);
        isTimeNull = b[0];
        cancelRequestAllowed = b[1];
        cancelAllowed = b[2];
        cancelRequestSent = b[3];
        isSurgery = b[4];
        isClinicalInformationAvailable = b[6];
        isTelemedicine = b[7];
        canJoinVideoVisit = b[8];
        isTimeTbd = b[9];
        canAddToWaitList = b[10];
        hasPdfSnapshot = b[11];
        canDisplayDuration = b[12];
        isOnWaitList = b[13];
        areAdditionalStepsRequired = b[14];
        canReschedule = b[15];
        hasArrivalAdditionalActions = b[16];
        hasPvg = b[17];
        isInHomeVisit = b[18];
        isOnDemand = b[19];
        isNotViewed = b[20];
        isCanceled = b[21];
        isNoShow = b[22];
        leftWithoutSeen = b[23];
        hasMoAvs = b[24];
        isDxrAppointment = b[25];
        isClinicalNoteAvailable = b[26];
        isEVisit = b[27];
        showOnlyArrivalTime = b[28];
        isUserInitiatedArrivalAllowed = b[29];
        hasNotificationBeenSentFlag = b[30];
        isHovPreadmission = b[31];
        shouldHideVisitTime = b[32];
        isInfinite = b[33];
        isInProgress = b[34];
        isNotesOnly = b[35];
        isResidentialMed = b[36];
        hasMoPvd = b[37];
        isUnverifiedOnDemandVideoVisit = b[38];
        hasExternalApptDetailsSecurity = b[39];
        hasExternalVisitSummarySecurity = b[40];
        hasExternalAdmissionsSecurity = b[41];

        // Dates travel as epoch milliseconds with -1 for null; only positive values become a Date,
        // so a time at or before the epoch also reads back as null.
        long longDate = in.readLong();
        if(longDate > 0)
        {
            dateTime = new Date(longDate);
        }

        longDate = in.readLong();
        if(longDate > 0)
        {
            dischargeDate = new Date(longDate);
        }

        copay = in.readParcelable(Copay.class.getClassLoader());
        timeZoneId = in.readString();
        in.readTypedList(providers, Provider.CREATOR);

        waitListEntry = in.readParcelable(WaitListEntry.class.getClassLoader());
        // Codes that ECheckInStatus does not list read back as Unknown rather than failing.
        eCheckInStatus = ECheckInStatus.valueOf(in.readInt());

        longDate = in.readLong();
        if(longDate > 0)
        {
            arrivalDateTime = new Date(longDate);
        }

        longDate = in.readLong();
        if(longDate > 0)
        {
            arrivalWindowStart = new Date(longDate);
        }

        longDate = in.readLong();
        if(longDate > 0)
        {
            arrivalWindowEnd = new Date(longDate);
        }

        longDate = in.readLong();
        if(longDate > 0)
        {
            queueJoinTime = new Date(longDate);
        }

        // Length first, then the bytes. A length of 0 allocates an empty array, which
        // readByteArray fills with nothing.
        barcode = new byte[in.readInt()];
        in.readByteArray(barcode);

        duration = in.readInt();
        earlyArrivalReason = in.readString();
        barcodeKey = in.readString();
        // An unknown code becomes UNDEFINED.
        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(in.readInt());
        vendorId = in.readInt();
        fdiId = in.readString();
        waitingRoomFdiid = in.readString();
        hardwareTestFdiid = in.readString();
        earlyStartDuration = in.readInt();

        organizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        in.readTypedList(organizationInfos, OrganizationInfo.CREATOR);
        referenceId = in.readString();
        // 0 maps to Unknown; this is also how a null visitMode, written as 0, comes back.
        visitMode = VisitMode.valueOf(in.readInt());
        visitCategory = VisitCategory.valueOf(in.readInt());

        location = in.readParcelable(AppointmentLocation.class.getClassLoader());
        avsType = AvsType.valueOf(in.readInt());
        eVisit = in.readParcelable(EVisit.class.getClassLoader());
        patientNextStepInstructions = in.readString();
        in.readTypedList(featureDetails, FeatureDetails.CREATOR);
        // Passes a copy because setArrivalAdditionalActions clears featureDetails before adding;
        // passing the list itself would empty it. The call also rebuilds contextualFeatures, which
        // is not parceled.
        setArrivalAdditionalActions(new ArrayList<>(featureDetails));
        selfArrivalMechanism = in.readInt();
        justScheduledDetails = in.readParcelable(JustScheduledDetails.class.getClassLoader());
        numberOfAvailableAppointments = in.readInt();
        appointmentName = in.readString();
        ticketId = in.readString();
        encryptedLvvId = in.readString();
        in.readStringList(deepLinks);
        // The flag travels as one byte, 1 for true and 0 for false.
        supportsPastVisitDetails = in.readByte() != 0;
        linkedAppointmentId = in.readString();
    }

    private void setHtmlInstructions(String htmlInstructions)
    {
        this.htmlInstructions = htmlInstructions;
    }

    /**
     * Reads the after-visit summary PDFs; only past visits keep them.
     */
    protected void parseAvsPdfs(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
    }

    @Override
    public void parseXml(XmlPullParser xpp, String parentTag) throws IOException, XmlPullParserException
    {
        // Advances one parser event at a time while still inside parentTag and acts only on start
        // tags. Each handler that reads text or a nested element leaves the parser on that
        // element's end, so the xpp.next() at the bottom of the loop moves past it. The case
        // labels are lowercase and matched against the normalized local name. A tag that appears
        // twice overwrites the earlier value.
        int type;
        String name;
        type = xpp.next();
        while(XmlUtils.isWithinElement(xpp, type, parentTag))
        {
            if(type == XmlPullParser.START_TAG)
            {
                name = XmlUtils.getLocalName(xpp);
                switch(TextHelper.normalizeString(name))
                {
                    case "queuejointimeiso":
                        // ISO 8601 text; the other date tags here use the same format except
                        // "date", which uses parseServerDate.
                        queueJoinTime = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "vendorid":
                        try
                        {
                            // A non-numeric text gives 0, not the -1 set by the no-arg
                            // constructor.
                            vendorId = Integer.valueOf(xpp.nextText());
                        }
                        catch(NumberFormatException ex)
                        {
                            vendorId = 0;
                        }
                        break;
                    case "duration":
                    // Two tag names feed one field; if both appear, the later one wins.
                    case "durationminutes":
                        try
                        {
                            duration = Integer.valueOf(xpp.nextText());
                        }
                        catch(NumberFormatException ex)
                        {
                            duration = 0;
                        }
                        break;
                    case "videovisitinvitedguests":
                        // Cleared first so that a repeated element replaces the list instead of
                        // appending to it. The same applies to the other list tags below.
                        videoVisitInvitedGuests.clear();
                        XmlUtils.readStringElements(xpp, type, videoVisitInvitedGuests, "VideoVisitInvitedGuests");
                        break;
                    case "deeplinks":
                        deepLinks.clear();
                        XmlUtils.readStringElements(xpp, type, deepLinks, "DeepLinks");
                        break;
                    case "supportspastvisitdetails":
                        supportsPastVisitDetails = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "linkedappointmentid":
                        linkedAppointmentId = xpp.nextText();
                        break;
                    case "feedbackquestionnairelinks":
                        feedbackQuestionnaireLinks.clear();
                        XmlUtils.readStringElements(xpp, type, feedbackQuestionnaireLinks, "FeedbackQuestionnaireLinks");
                        break;
                    case "isclinicalinformationavailable":
                        setClinicalInformationAvailable(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "hasnotificationbeensent":
                        setHasNotificationBeenSent(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "appointmentname":
                        appointmentName = xpp.nextText();
                        break;
                    case "telehealthmode":
                        // The numeric code goes through VisitMode.valueOf, which returns null for
                        // an unlisted code, so visitMode can become null here.
                        setVisitMode(VisitMode.valueOf(Integer.valueOf(xpp.nextText())));
                        break;
                    case "questionnaires":
                        questionnaires.clear();
                        questionnaires.addAll(XmlUtils.parseFromParser(xpp, "Questionnaire", "Questionnaires", Questionnaire.class).getItems());
                        break;
                    case "hardwaretestfdiid":
                        hardwareTestFdiid = xpp.nextText();
                        break;
                    case "evisit":
                        // A nil element leaves isEVisit and eVisit as they were. A non-nil one
                        // sets both together, which getVisitTitle relies on when it reads eVisit
                        // for an E-Visit.
                        if (!XmlUtils.isNil(xpp))
                        {
                            isEVisit = true;
                            eVisit = EVisitParser.parseEVisit(xpp, "evisit");
                        }
                        break;
                    case "componentappointments":
                        componentAppointments.clear();
                        // Replaces whatever detailedcomponentappointments may already have loaded,
                        // and the reverse holds for that tag.
                        componentAppointments.addAll(XmlUtils.parseFromParser(xpp, "Appointment", "ComponentAppointments", Appointment.class).getItems());
                        break;
                    case "isinprogress":
                        isInProgress = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "haspvg":
                        hasPvg = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "orginfo":
                        // Parses into the existing organizationInfo object and sets that same
                        // object back, so any list entry already pointing to it sees the new
                        // values.
                        organizationInfo.parseXml(xpp, "orgInfo");
                        setOrganizationInfo(organizationInfo);
                        break;
                    case "islocationbasedarrivalallowed":
                        try
                        {
                            // Boolean.valueOf treats only "true", in any case, as true, so any
                            // other text, including an empty one, gives NO.
                            setArrivalAllowedStatus(Boolean.valueOf(xpp.nextText()) ? ArrivalAllowedStatus.YES : ArrivalAllowedStatus.NO);
                        }
                        catch(NumberFormatException ex)
                        {
                            setArrivalAllowedStatus(ArrivalAllowedStatus.UNKNOWN);
                        }
                        break;
                    case "isonwaitlist":
                        isOnWaitList = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "candisplayduration":
                        canDisplayDuration = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "surgerytimeofday":
                        setSurgeryTimeOfDay(xpp.nextText());
                        break;
                    case "isunverifiedondemandvideovisit":
                        isUnverifiedOnDemandVideoVisit = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "provider":
                    {
                        // A single "provider" both becomes the primary provider and replaces the
                        // whole providers list, unlike "primaryprovider", which leaves the list
                        // alone.
                        Provider provider = new Provider(true);
                        provider.parseXml(xpp, "provider");
                        setPrimaryProvider(provider);
                        providers.clear();
                        providers.add(provider);
                        break;
                    }
                    case "iscanceled":
                        setCanceled(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "earlystartduration":
                        try
                        {
                            earlyStartDuration = Integer.valueOf(xpp.nextText());
                        }
                        catch(NumberFormatException ex)
                        {
                            earlyStartDuration = 0;
                        }
                        break;
                    case "patientinstruction":
                        // Carriage returns are stripped before the text is stored;
                        // getPatientInstructions may still return surgical-case text instead.
                        setPatientInstructions(TextHelper.removeCarriageReturns(xpp.nextText()));
                        break;
                    case "hasexternaladmissionssecurity":
                        hasExternalAdmissionsSecurity = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "echeckinstatus":
                        try
                        {
                            // A non-numeric text gives Unknown, and ECheckInStatus.valueOf also
                            // gives Unknown for unlisted numbers.
                            eCheckInStatus = ECheckInStatus.valueOf(Integer.valueOf(xpp.nextText()));
                        }
                        catch(NumberFormatException ex)
                        {
                            eCheckInStatus = ECheckInStatus.Unknown;
                        }
                        break;
                    case "waitingroomfdiid":
                        waitingRoomFdiid = xpp.nextText();
                        break;
                    case "numberofavailableappointments":
                        numberOfAvailableAppointments = Integer.valueOf(xpp.nextText());
                        break;
                    case "isinhomevisit":
                        isInHomeVisit = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "hasexternalapptdetailssecurity":
                        hasExternalApptDetailsSecurity = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "encryptedlvvid":
                        encryptedLvvId = String.valueOf(xpp.nextText());
                        break;
                    case "isinfinite":
                        isInfinite = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "ishovpreadmission":
                        isHovPreadmission = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "canceldirectallowed":
                        setCancelAllowed(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "avstype":
                        // The integer goes through AvsType.valueOf, so an unlisted code gives
                        // Unknown, which isAfterVisitSummaryHidden treats as no summary.
                        setAvsType(AvsType.valueOf(Integer.parseInt(xpp.nextText())));
                        break;
                    case "avspdfs":
                        // Does nothing in this class, so the "avspdfs" element's children are then
                        // visited by the loop like any others.
                        parseAvsPdfs(xpp);
                        break;
                    case "patientnextstepinstructions":
                        setPatientNextStepInstructions(xpp.nextText());
                        break;
                    case "providers":
                        providers.clear();
                        providers.addAll(XmlUtils.parseFromParser(xpp, "provider", "providers", Provider.class).getItems());
                        // An empty list gets one blank Provider(true), so providers.get(0) in
                        // getProvider always has an element after this tag. The primary provider
                        // itself is not set here.
                        if(providers.size() == 0)
                        {
                            providers.add(new Provider(true));
                        }
                        break;
                    case "detailedcomponentappointments":
                        componentAppointments.clear();
                        componentAppointments.addAll(XmlUtils.parseFromParser(xpp, "DetailedAppointment", "DetailedComponentAppointments", Appointment.class).getItems());
                        break;
                    case "additionalactions":
                        additionalActions.clear();
                        // Read as plain strings; component appointments' actions are merged in
                        // later by getAdditionalActions.
                        XmlUtils.readStringElements(xpp, type, additionalActions, "AdditionalActions");
                        break;
                    case "canaddtowaitlist":
                        canAddToWaitList = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "barcode":
                        // Stores raw bytes; getBarcodeBitmap decodes them into an image on demand.
                        barcode = ActivityUtils.decodeBase64(xpp.nextText());
                        break;
                    case "procedurecount":
                        procedureCount = Integer.valueOf(xpp.nextText());
                        break;
                    case "dischargedateiso":
                        setDischargeDate(DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "primaryprocedurename":
                        primaryProcedureName = xpp.nextText();
                        break;
                    case "canjoinvideovisit":
                        canJoinVideoVisit = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "referenceid":
                        setReferenceId(xpp.nextText());
                        break;
                    case "isdxrappointment":
                        isDxrAppointment = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "csn":
                        // "csn" is the contact serial number, which equals() compares before the
                        // appointment id.
                        setContactSerialNumber(xpp.nextText());
                        break;
                    case "subtitle":
                        subtitle = xpp.nextText();
                        break;
                    case "dat":
                        // The "dat" tag carries the appointment id.
                        setAppointmentId(xpp.nextText());
                        break;
                    case "date":
                        // "date" uses parseServerDate while "datetime" uses ISO 8601; both set
                        // dateTime, so whichever tag comes later wins.
                        setDateTime(DateUtil.parseServerDate(xpp.nextText()));
                        break;
                    case "cases":
                        // Replaces the list outright; getProcedureCount and getPatientInstructions
                        // read it.
                        surgicalCases = XmlUtils.parseFromParser(xpp, "SurgicalCase", "Cases", SurgicalCase.class).getItems();
                        break;
                    case "copay":
                        // A nil copay leaves any earlier value. Otherwise a new Copay is parsed
                        // and replaces the old one.
                        if (!XmlUtils.isNil(xpp))
                        {
                            Copay copay = new Copay();
                            copay.parseXml(xpp, "copay");
                            this.copay = copay;
                        }
                        break;
                    case "fdiid":
                        fdiId = xpp.nextText();
                        break;
                    case "cancelrequestallowed":
                        setCancelRequestAllowed(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "hasmoavs":
                        setHasMoAvs(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "hasmopvd":
                        hasMoPvd = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "orginfolist":
                        // setOrganizationInfoList copies the parsed items into the existing list,
                        // whose first entry getOrganizationInfo then returns.
                        setOrganizationInfoList(XmlUtils.parseFromParser(xpp, "OrganizationInfo", "orgInfoList", OrganizationInfo.class).getItems());
                        break;
                    case "issurgery":
                        setSurgery(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "primaryprovider":
                    {
                        Provider provider = new Provider(true);
                        // Sets only the primary provider; the providers list keeps whatever an
                        // earlier tag put there.
                        provider.parseXml(xpp, "PrimaryProvider");
                        setPrimaryProvider(provider);
                        break;
                    }
                    case "isuserinitiatedarrivalallowed":
                        setUserInitiatedArrivalAllowed(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "leftwithoutseen":
                        setLeftWithoutSeen(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "arrivalwindowstartdatetime":
                        arrivalWindowStart = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "arrivalstatus":
                        try
                        {
                            // A non-numeric text gives DEFAULT, and so does an unlisted number
                            // through ArrivalStatus.valueOf.
                            arrivalStatus = ArrivalStatus.valueOf(Integer.parseInt(xpp.nextText()));
                        }
                        catch(NumberFormatException ex)
                        {
                            arrivalStatus = ArrivalStatus.DEFAULT;
                        }
                        break;
                    case "arrivalwindowenddatetime":
                        arrivalWindowEnd = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "isnoshow":
                        setNoShow(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "arrivaladditionalactions":
                        // Sets featureDetails and rebuilds contextualFeatures from it in one step.
                        setArrivalAdditionalActions(XmlUtils.parseFromParser(xpp, "CustomFeature", "ArrivalAdditionalActions", FeatureDetails.class).getItems());
                        break;
                    case "primarydepartment":
                    {
                        // Setting the department here means getDepartment no longer falls back to
                        // the provider's department.
                        Department department = new Department();
                        department.parseXml(xpp, "PrimaryDepartment");
                        this.department = department;
                        break;
                    }
                    case "historyquestionnaires":
                        historyQuestionnaires.clear();
                        historyQuestionnaires.addAll(XmlUtils.parseFromParser(xpp, "HistoryQuestionnaire", "HistoryQuestionnaires", HistoryQuestionnaire.class).getItems());
                        break;
                    case "echeckinsteps":
                        eCheckInSteps.clear();
                        eCheckInSteps.addAll(XmlUtils.parseFromParser(xpp, "ECheckInStep", "ECheckInSteps", ECheckInStep.class).getItems());
                        break;
                    case "arrivaldatetime":
                        arrivalDateTime = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "istimetbd":
                        isTimeTbd = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "barcodekey":
                        barcodeKey = xpp.nextText();
                        break;
                    case "cannotjoinreason":
                        // Unknown codes become UNDEFINED through getEnum(int).
                        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(Integer.valueOf(xpp.nextText()).intValue());
                        break;
                    case "hasexternalvisitsummarysecurity":
                        hasExternalVisitSummarySecurity = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "isnotesonly":
                        setNotesOnly(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "showonlyarrivaltime":
                        setShowOnlyArrivalTime(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "cancelrequestsent":
                        setCancelRequestSent(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "canreschedule":
                        canReschedule = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "isondemand":
                        isOnDemand = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "waitlistentry":
                        if (!XmlUtils.isNil(xpp))
                        {
                            WaitListEntry waitListEntry = new WaitListEntry();
                            waitListEntry.parseXml(xpp, "WaitListEntry");
                            setWaitListEntry(waitListEntry);
                        }
                        break;
                    case "confirmstatus":
                        // Only "", "0", "1", "2" and "3" map to a status; any other text sets
                        // confirmStatus to null.
                        setConfirmStatus(AppointmentConfirmStatus.getEnum(xpp.nextText()));
                        break;
                    case "haspdfsnapshot":
                        setHasPdfSnapshot(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "caninvitevideovisitguests":
                        canInviteVideoVisitGuests = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "istimenull":
                        setTimeNull(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "depttimezone":
                        setTimeZoneId(xpp.nextText());
                        break;
                    case "earlyarrivalreason":
                        // Blank text is stored as null, so callers can test for null alone.
                        earlyArrivalReason = StringUtils.nullIfBlank(xpp.nextText());
                        break;
                    case "isnotviewed":
                        setNotViewed(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "isresidentialmed":
                        isResidentialMed = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "istelemedicine":
                        isTelemedicine = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "visitcategory":
                        // Unlisted codes become Unknown, which makes isSurgeryVisit fall back to
                        // the isSurgery flag.
                        setVisitCategory(VisitCategory.valueOf(Integer.parseInt(xpp.nextText())));
                        break;
                    case "areadditionalstepsrequired":
                        areAdditionalStepsRequired = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "datetime":
                        setDateTime(DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "isclinicalnoteavailable":
                        setClinicalNoteAvailable(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "visittype":
                        // How the element is read depends on its namespace; see parseVisitType.
                        parseVisitType(xpp);
                        break;
                    case "location":
                        // Parses into the existing AppointmentLocation, whose time zone id
                        // resolveTimeZone tries first.
                        location.parseXml(xpp, "location");
                        break;
                    case "ticketid":
                        ticketId = xpp.nextText();
                        break;
                    case "selfarrivalmechanism":
                        setSelfArrivalMechanism(Integer.valueOf(xpp.nextText()));
                        break;
                    case "htmlpatientinstructions":
                        setHtmlInstructions(xpp.nextText());
                        break;
                    case "shouldhidevisittime":
                        shouldHideVisitTime = Boolean.parseBoolean(xpp.nextText());
                        break;
                    default:
                        break;
                }
            }
            type = xpp.next();
        }
    }

    public void setSelfArrivalMechanism(int selfArrivalMechanism)
    {
        this.selfArrivalMechanism = selfArrivalMechanism;
    }

    public void setHasArrivalAdditionalActions(boolean hasArrivalAdditionalActions)
    {
        this.hasArrivalAdditionalActions = hasArrivalAdditionalActions;
    }

    public boolean hasMoPvd()
    {
        return hasMoPvd;
    }

    public void setConfirmStatus(AppointmentConfirmStatus confirmStatus)
    {
        this.confirmStatus = confirmStatus;
    }

    public String getTicketId()
    {
        return ticketId;
    }

    public String getAppointmentId()
    {
        return appointmentId;
    }

    public List getFeedbackQuestionnaireLinks()
    {
        return feedbackQuestionnaireLinks;
    }

    public void setArrivalAllowedStatus(ArrivalAllowedStatus arrivalAllowedStatus)
    {
        this.arrivalAllowedStatus = arrivalAllowedStatus;
    }

    public boolean isTimeTbdShown()
    {
        // A TBD time is not reported as shown when a surgery time-of-day text exists. isTimeTbd
        // true with "PM" gives false; with null or "" it gives true; isTimeTbd false always gives
        // false.
        if(isTimeTbd && surgeryTimeOfDay != null && !surgeryTimeOfDay.isEmpty())
        {
            return false;
        }

        return isTimeTbd;
    }

    public boolean hasMultipleComponents()
    {
        // Two or more parts; a single component does not count as multiple.
        return getComponentAppointments().size() > 1;
    }

    public void setAvsType(AvsType avsType) {
        this.avsType = avsType;
    }

    public LatLng getCoordinates()
    {
        // Returns the department's coordinates only when both a provider and a department exist,
        // otherwise (0, 0). Both getters may fill their fields as a side effect.
        if (getProvider() != null && getDepartment() != null)
        {

            return getDepartment().getLatLng();
        }
        return new LatLng(0, 0);
    }

    /**
     * @return the date and time the appointment is shown and booked at (see getAdjustedDateTime)
     */
    public Date getAppointmentDate()
    {
        return getAdjustedDateTime();
    }

    public Date getAdjustedDateTime()
    {
        // A surgery known only by "AM" or "PM" keeps its date and minutes but moves to hour 0 or
        // 12 in the appointment's time zone. For example, 09:30 with "am" gives 00:30 the same
        // day, and with "PM" gives 12:30. Text containing neither returns dateTime unchanged.
        if (hasSurgeryTimeOfDay())
        {
            Calendar adjustedDate = Calendar.getInstance(getTimeZone());
            adjustedDate.setTime(dateTime);
            // "am" is checked first, so a text containing both strings is treated as morning.
            if (surgeryTimeOfDay.toLowerCase().contains("am"))
            {
                adjustedDate.set(Calendar.HOUR_OF_DAY, 0);
                return adjustedDate.getTime();
            }
            else if (surgeryTimeOfDay.toLowerCase().contains("pm"))
            {
                adjustedDate.set(Calendar.HOUR_OF_DAY, 12);
                return adjustedDate.getTime();
            }
        }
        return dateTime;
    }

    public boolean isClinicalNoteAvailable()
    {
        return isClinicalNoteAvailable;
    }

    /**
     * Sets the VisitCategory for the Appointment
     */
    public void setVisitCategory(VisitCategory category)
    {
        visitCategory = category;
    }


    public void setHasNotificationBeenSent(boolean hasNotificationBeenSent)
    {
        hasNotificationBeenSentFlag = hasNotificationBeenSent;
    }

    /**
     * @return If the appointment has a location to display or not
     */
    public boolean hasDisplayLocation()
    {
        // Uses the same component-or-department-or-provider lookup as getDisplayLocation, so it
        // can cache a department or provider as a side effect.
        return !(StringUtils.isNullOrEmpty(getDisplayLocation()));
    }

    /**
     * Returns the appropriate TimeZone for this appointment. Telemedicine and in-home visits use the system default time zone.
     *
     * @return The appropriate TimeZone for this appointment
     */
    public TimeZone getTimeZone()
    {
        // Telemedicine and in-home visits follow the device zone. Every other visit uses
        // resolveTimeZone, which always returns a zone once called, so the default here only
        // covers a null result.
        if (isExternalDisplay())
        {
            return TimeZone.getDefault();
        }
        else
        {
            TimeZone timeZone = resolveTimeZone();
            return timeZone == null ? TimeZone.getDefault() : timeZone;
        }
    }

    public void setVisitMode(VisitMode visitMode)
    {
        this.visitMode = visitMode;
    }


    public TimeZone resolveTimeZone()
    {
        // Tries the location's zone id, then timeZoneId, then the department's zone, then the
        // device default, and keeps the first hit. TimeZone.getTimeZone returns GMT for an id it
        // does not know, so a bad id yields GMT, not the next fallback.
        if (cachedTimeZone == null)
        {
            if (!TextHelper.isEmpty(location.getTimeZoneId()))
            {
                cachedTimeZone = TimeZone.getTimeZone(location.getTimeZoneId());
            }
            else if (!TextHelper.isEmpty(timeZoneId))
            {
                cachedTimeZone = TimeZone.getTimeZone(timeZoneId);
            }
            else if (getDepartment() != null && getDepartment().getTimeZone() != null)
            {
                cachedTimeZone = getDepartment().getTimeZone();
            }
            else
            {
                cachedTimeZone = TimeZone.getDefault();
            }
        }
        return cachedTimeZone;
    }

    public void setJustScheduledDetails(final JustScheduledDetails justScheduledDetails)
    {
        this.justScheduledDetails = justScheduledDetails;
    }

    public boolean isUnverifiedOnDemandVideoVisit()
    {
        return isUnverifiedOnDemandVideoVisit;
    }

    public boolean hasComponentAppointments()
    {
        return componentAppointments.size() > 0;
    }

    public void setWaitListEntry(WaitListEntry waitListEntry)
    {
        this.waitListEntry = waitListEntry;
    }


    public List<CustomFeature> getContextualFeatures()
    {
        return contextualFeatures;
    }

    public String getHardwareTestFdiid()
    {
        // Returns "" rather than null when no id is set, so callers can use the value without a
        // null check.
        return hasHardwareTestFdiid() ? hardwareTestFdiid : "";
    }


    public void setOrganizationInfo(OrganizationInfo info)
    {
        organizationInfo = info;
    }


    /**
     * Sets whether the cancellation request has been sent
     *
     * @param canceled If the cancellation request has been sent or not
     */
    public void setCancelRequestSent(boolean canceled)
    {
        cancelRequestSent = canceled;
    }

    public boolean isPending()
    {
        return isPending;
    }

    public void setPending(boolean pending)
    {
        isPending = pending;
    }


    public void setPrimaryProvider(Provider primaryProvider)
    {
        this.primaryProvider = primaryProvider;
    }

    public ArrayList getVideoVisitInvitedGuests()
    {
        return videoVisitInvitedGuests;
    }

    public void setContactSerialNumber(String contactSerialNumber)
    {
        this.contactSerialNumber = contactSerialNumber;
    }

    /**
     * @return If the Appointment is an ED category appointment or not
     */
    public boolean isUpcomingED()
    {
        return visitCategory == VisitCategory.UpcomingED;
    }

    /**
     * @return whether this is a DXR-type appointment
     */
    public boolean isDxrAppointment()
    {
        return isDxrAppointment;
    }

    public void setDateTime(Date dateTime)
    {
        this.dateTime = dateTime;
    }

    public Date getArrivalDateTime()
    {
        return arrivalDateTime;
    }

    public void setArrivalAdditionalActions(List arrivalAdditionalActions)
    {
        // Clears and refills featureDetails, then derives contextualFeatures from it. The source
        // list must not be featureDetails itself, or it would be emptied before being copied.
        featureDetails.clear();
        featureDetails.addAll(arrivalAdditionalActions);
        contextualFeatures.clear();
        for (FeatureDetails feature : (List<FeatureDetails>) getFeatureDetails())
        {
            // Each detail becomes a CustomFeature tagged as a contextual FDI, one per entry and in
            // the same order.
            CustomFeature contextualFeature = CustomFeature.fromDetails(feature, true);
            contextualFeature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
            contextualFeatures.add(contextualFeature);
        }
    }

    public void setClinicalInformationAvailable(boolean clinicalInformationAvailable)
    {
        this.isClinicalInformationAvailable = clinicalInformationAvailable;
    }

    /**
     * Updates {@link #visitType} from the parser, either as a nested element or as plain text.
     */
    void parseVisitType(XmlPullParser xpp)
            throws IOException, XmlPullParserException
    {
        // Under the MyChart 2014 service namespace the visit type is a nested Category element;
        // under any other namespace it is plain text, and only the name is set.
        if(xpp.getNamespace().equalsIgnoreCase(XmlUtils.getNamespaceUri(CustomAsyncTask.Namespace.MyChart_2014_Service)))
        {
            visitType.parseXml(xpp, "VisitType");
        }
        else
        {
            visitType.setName(xpp.nextText());
        }
    }


    /**
     * Returns the visit category enum
     * @return VisitCategory for this appointment
     */
    public VisitCategory getVisitCategory()
    {
        return visitCategory;
    }


    /**
     * Method for determining if the Appointment has been sent a notification for upcoming appointments
     */
    public boolean hasNotificationBeenSent()
    {
        return hasNotificationBeenSentFlag;
    }


    public void setHasPdfSnapshot(boolean hasPdfSnapshot)
    {
        this.hasPdfSnapshot = hasPdfSnapshot;
    }


    public boolean isUserInitiatedArrivalAllowed()
    {
        return isUserInitiatedArrivalAllowed;
    }


    public boolean areAdditionalStepsRequired()
    {
        return areAdditionalStepsRequired;
    }


    public ArrivalStatus getArrivalStatus()
    {
        return arrivalStatus;
    }

    public int getProcedureCount()
    {
        // A positive server count wins; otherwise the procedures in all surgical cases are added
        // up. The local variable shadows the field, so the field keeps its old value.
        if (procedureCount > 0)
        {
            return procedureCount;
        }

        int procedureCount = 0;
        if(!getSurgicalCases().isEmpty())
        {
            for(SurgicalCase parsedCase : (List<SurgicalCase>) surgicalCases)
            {
                List procedures = parsedCase.getProcedures();
                if (procedures != null)
                {
                    procedureCount += procedures.size();
                    // When the running total becomes exactly 1, the field primaryProcedureName is
                    // set to that case's first procedure name. Cases with 1 and then 2 procedures
                    // set it from the first case and return 3. A first case with 2 procedures
                    // never hits 1, so the name stays as it was.
                    if (1 == procedureCount)
                    {
                        primaryProcedureName = ((SurgicalProcedure) procedures.get(0)).getName();
                    }
                }
            }
        }
        return procedureCount;
    }

    /**
     * Sets the Appointment to have or not have clinical notes available
     */
    public void setClinicalNoteAvailable(boolean isClinicalNoteAvailable)
    {
        this.isClinicalNoteAvailable = isClinicalNoteAvailable;
    }

    /**
     * Determines whether the Appointment has a corresponding E-Visit or not
     *
     * @return <code>true</code> if an E-Visit was parsed for the Appointment
     *         returns <code>false</code> otherwise
     */
    public boolean isEVisitAppointment()
    {
        return isEVisit;
    }


    public boolean hasPvg()
    {
        return hasPvg;
    }


    public VisitMode getVisitMode()
    {
        return visitMode;
    }

    public List<HistoryQuestionnaire> getHistoryQuestionnaires()
    {
        return historyQuestionnaires;
    }

    public void setAppointmentId(String appointmentId)
    {
        this.appointmentId = appointmentId;
    }


    public boolean shouldHideVisitTime()
    {
        return shouldHideVisitTime;
    }

    public void setDischargeDate(Date dischargeDate)
    {
        this.dischargeDate = dischargeDate;
    }


    public Date getArrivalWindowEnd()
    {
        return arrivalWindowEnd;
    }


    public boolean isExternal()
    {
        // Reads the organizationInfo field directly, not getOrganizationInfo, so an organization
        // set only through orginfolist is not consulted here.
        return organizationInfo != null && organizationInfo.isExternal();
    }


    public void setOrganizationInfoList(List organizationInfoList)
    {
        // Copies into the existing list; getOrganizationInfos seeds the list only when it is
        // empty, so a list set here takes precedence over organizationInfo.
        organizationInfos.clear();
        organizationInfos.addAll(organizationInfoList);
    }

    public void setNotesOnly(boolean notesOnly)
    {
        isNotesOnly = notesOnly;
    }

    public String getHtmlInstructions()
    {
        return htmlInstructions;
    }

    public void setCancelAllowed(boolean cancelAllowed)
    {
        this.cancelAllowed = cancelAllowed;
    }

    public DisplayText getStatusDisplay()
    {
        // No-show takes precedence over canceled, which takes precedence over left-without-seen;
        // null means none of the three applies.
        if(this.isNoShow())
        {
            return new DisplayText.ResourceDisplayText(R.string.wp_appointment_status_noshow);
        }

        if(this.isCanceled())
        {
            return new DisplayText.ResourceDisplayText(R.string.wp_appointment_status_canceled);
        }

        if(this.isLeftWithoutSeen())
        {
            return new DisplayText.ResourceDisplayText(R.string.wp_appointment_status_leftwithoutseen);
        }

        return null;
    }

    public boolean canInviteVideoVisitGuests()
    {
        return canInviteVideoVisitGuests;
    }

    /**
     * @return <code>true</code> when both ends of the arrival window are known
     */
    public boolean hasArrivalWindow()
    {
        return getArrivalWindowStart() != null && getArrivalWindowEnd() != null;
    }

    public Date getArrivalWindowStart()
    {
        return arrivalWindowStart;
    }

    public List<Questionnaire> getQuestionnaires()
    {
        return questionnaires;
    }

    public void setOnWaitList(boolean onWaitList)
    {
        isOnWaitList = onWaitList;
    }

    public DisplayText getHospitalVisitDisplay()
    {
        return new DisplayText.ResourceDisplayText(R.string.wp_appointment_type_hospital_visit);
    }

    public void setTimeZoneId(String timeZoneId)
    {
        this.timeZoneId = timeZoneId;
    }

    public AvsType getAvsType()
    {
        return avsType;
    }

    public TimeZone getDepartmentTimeZone()
    {
        // Unlike resolveTimeZone, this ignores the location's zone, reads the department field
        // without the provider fallback, and keeps nothing.
        if(TextHelper.isEmpty(timeZoneId))
        {
            return department == null ? TimeZone.getDefault() : department.getTimeZone();
        }

        return TimeZone.getTimeZone(timeZoneId);
    }

    public boolean isAllowedByDepartment()
    {
        // With no department, the appointment counts as allowed.
        return getDepartment() == null || getDepartment().isAllowed();
    }

    public void setCancelRequestAllowed(boolean cancelRequestAllowed)
    {
        this.cancelRequestAllowed = cancelRequestAllowed;
    }

    public void setSurgery(boolean surgery)
    {
        isSurgery = surgery;
    }

    public String getTitle(Context activityContext)
    {
        // Resolves the DisplayText of getVisitTitle against the given Context.
        return getVisitTitle().getString(activityContext);
    }

    public boolean isInfinite()
    {
        return isInfinite;
    }

    public boolean canJoinVideoVisit()
    {
        return canJoinVideoVisit;
    }

    public DisplayText getVisitTitle()
    {
        // Admissions, stays and deliveries get category-specific titles first. Every other
        // category falls through to the visit-type and component rules below.
        switch(getVisitCategory())
        {
            case UpcomingAdmission:
                if(this.isResidentialMed())
                {
                    return new DisplayText.ResourceDisplayText(R.string.wp_appointment_type_stay);
                }
                // getProcedureCount may set primaryProcedureName, which is read just below. One
                // named procedure gives that name; one unnamed procedure or none gives "hospital
                // visit"; two or more give the plural procedures title.
                int procedureCount = getProcedureCount();
                switch(procedureCount)
                {
                    case 1:
                        if(StringUtils.isNullOrEmpty(primaryProcedureName))
                        {
                            return getHospitalVisitDisplay();
                        }
                        else
                        {
                            return new DisplayText.LiteralText(primaryProcedureName);
                        }
                    case 0:
                        return getHospitalVisitDisplay();
                    default:
                        return new DisplayText.ResourceDisplayText(R.string.wp_appointment_type_upcoming_procedures);
                }
            case PastAdmission:
                if(this.isResidentialMed())
                {
                    return new DisplayText.ResourceDisplayText(R.string.wp_appointment_type_stay);
                }

                return getHospitalVisitDisplay();
            case UpcomingLD:
                return new DisplayText.ResourceDisplayText(R.string.wp_appointment_type_upcoming_delivery);
            default:
                break;
        }

        // Without a visit type name, a multi-part visit builds its title from its components, and
        // an appointment with no components uses the default visit name.
        if(StringUtils.isNullOrEmpty(visitType.getName()))
        {
            final int componentAppointmentCount = getComponentAppointments().size();
            if(hasComponentAppointments() && componentAppointmentCount > 0)
            {
                if(componentAppointmentCount == 1)
                {
                    // If there's only one component, use its title
                    return ((Appointment) getComponentAppointments().get(0)).getVisitTitle();
                }
                else
                {
                    // The count is fixed when the title is built, but the component titles are
                    // looked up each time getText runs. Four components give the first title and
                    // "3".
                    return new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource(){

                        @Override
                        public String getText(Context activityContext)
                        {
                            final String firstComponentTitle = ((Appointment) getComponentAppointments().get(0)).getTitle(activityContext);
                            if(componentAppointmentCount == 2)
                            {
                                return activityContext.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments, firstComponentTitle, ((Appointment) getComponentAppointments().get(1)).getTitle(activityContext));
                            }
                            return activityContext.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments, firstComponentTitle, Integer.toString(componentAppointmentCount - 1));
                        }
                    });
                }
            }
            return new DisplayText.ResourceDisplayText(R.string.wp_appointment_visit_default_name);
        }

        // An E-Visit title combines the configured E-Visit label with the reason for the visit,
        // which is read once, here, not when the text is shown.
        if (isEVisitAppointment())
        {
            EVisit eVisit = getEVisit();
            final String reasonForVisit = eVisit.getReasonForVisit();
            return new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource()
            {
                @Override
                public String getText(Context activityContext)
                {
                    return activityContext.getString(R.string.wp_evisit_visit_type_display, CustomStrings.getString(activityContext, CustomStrings.StringType.EVISIT_TITLE), reasonForVisit);
                }
            });
        }

        return new DisplayText.LiteralText(visitType.getName());
    }

    /**
     * The links the server attached to this appointment's action, or null when there are none.
     */
    public List<String> getDeepLinks()
    {
        // Callers must check for null, not for an empty list.
        return deepLinks.isEmpty() ? null : deepLinks;
    }

    public boolean supportsPastVisitDetails()
    {
        return supportsPastVisitDetails;
    }

    /**
     * A linked appointment is shown through the appointment it is linked to.
     */
    public boolean isLinkedAppointment()
    {
        // True for any non-empty linked id; the id itself is returned by getLinkedAppointmentId.
        return !StringUtils.isNullOrEmpty(linkedAppointmentId);
    }

    public String getLinkedAppointmentId()
    {
        return linkedAppointmentId;
    }

    /**
     * The line shown under the visit title in lists, or null when the server sent none.
     */
    public DisplayText getSubtitleText()
    {
        return StringUtils.isNullOrEmpty(subtitle) ? null : new DisplayText.LiteralText(subtitle);
    }

    /**
     * An appointment can be opened from a list when its details can be viewed.
     */
    public boolean isActionable()
    {
        // The decision belongs to AppointmentDisplayManager.canViewAppointmentDetails.
        return AppointmentDisplayManager.canViewAppointmentDetails(this);
    }

    /**
     * No summary type means no after visit summary is offered for this visit.
     */
    public boolean isAfterVisitSummaryHidden()
    {
        // Any code other than 0 counts as offering a summary, including types whose content is not
        // loaded.
        return getAvsType() == AvsType.Unknown;
    }

    /**
     * The text shown above a visit's questionnaires while they wait to be answered.
     */
    public DisplayText getQuestionnaireHeaderText()
    {
        return new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_questionnaires_awaiting_title);
    }

    public boolean hasWaitingRoomFdiid()
    {
        // Also drives requiresProviderStatusCheck and getWaitingRoomFdiid.
        return !StringUtils.isNullOrEmpty(waitingRoomFdiid);
    }

    public boolean isHovPreadmission()
    {
        return isHovPreadmission;
    }

    public Date getQueueJoinTime()
    {
        return queueJoinTime;
    }

    public Bitmap getBarcodeBitmap()
    {
        // Decodes the stored bytes as RGB_565 without dithering or density scaling. Returns null
        // with no barcode, and BitmapFactory also returns null for bytes it cannot decode, such as
        // the empty array left after a parcel round trip.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;
        if(barcode == null)
        {
            return null;
        }
        return BitmapFactory.decodeByteArray(barcode, 0, barcode.length, options);
    }

    public JustScheduledDetails getJustScheduledDetails()
    {
        return justScheduledDetails;
    }


    /**
     * Requires the arrival-time-only display, an arrival date and time, and a known appointment time.
     */
    public boolean isArrivalCheckInAvailable()
    {
        return showOnlyArrivalTime && arrivalDateTime != null && !isTimeTbd && !isTimeNull;
    }


   public void setTimeNull(boolean isTimeNull)
   {
         this.isTimeNull = isTimeNull;
   }


    @Override
    public int describeContents()
    {
        return 0;
    }

    public Date getDischargeDate()
    {
        return dischargeDate;
    }


    /**
     * Method returning whether the Appointment is External for Display purposes
     */
    public boolean isExternalDisplay()
    {
        // Same condition as shouldIgnoreCoordinates; getTimeZone uses it to choose the device
        // zone.
        return isTelemedicine() || isInHomeVisit;
    }

    public WaitListEntry getWaitListEntry()
    {
        return waitListEntry;
    }

    @Override
    public boolean equals(Object that)
    {
        // Steps in order: identical object; different organization ids, when both are non-empty,
        // mean unequal. Then CSNs decide if both are non-null, then appointment ids if both are
        // non-null, and otherwise the two are equal only when both ids are null. Example: CSN "7"
        // with id "x" against CSN null with id "x" skips the CSN step and matches on id.
        if(this == that)
        {
            return true;
        }
        if(that == null) return false;

        if(that instanceof Appointment)
        {
            Appointment other = (Appointment) that;

            String thatCsn = other.getContactSerialNumber();
            String thatId = other.getAppointmentId();
            // other.getOrganizationInfo() goes through getOrganizationInfos, which may add an
            // entry to the other appointment's list as a side effect.
            String thatOrgId = other.getOrganizationInfo() != null ? other.getOrganizationInfo().getOrganizationID() : null;

            // Appointments from different organizations are never equal.
            if(organizationInfo != null && organizationInfo.getOrganizationID() != null && !StringUtils.isNullOrEmpty(organizationInfo.getOrganizationID()) && !StringUtils.isNullOrEmpty(thatOrgId))
            {
                if(!organizationInfo.getOrganizationID().equals(thatOrgId))
                {
                    return false;
                }
            }

            if(thatCsn != null && contactSerialNumber != null)
            {
                return thatCsn.equals(contactSerialNumber);
            }

            if(thatId != null && appointmentId != null)
            {
                return thatId.equals(appointmentId);
            }

            // If the thatId and the appointmentId are both null the appointments should be considered to be equal.
            return thatId == null && appointmentId == null;
        }

        return false;
    }

    public boolean canAddToWaitList()
    {
        return canAddToWaitList;
    }

    public AppointmentLocation getAppointmentLocation()
    {
        return location;
    }

    public void setCanceled(boolean isCanceled)
    {
        this.isCanceled = isCanceled;
    }

    public String getBarcodeKey()
    {
        return barcodeKey;
    }

    public boolean canReschedule()
    {
        return canReschedule;
    }

    public void setLeftWithoutSeen(boolean leftWithoutSeen)
    {
        this.leftWithoutSeen = leftWithoutSeen;
    }

    /**
     * Boxes the stored int, so the result is never null; 0 stands for an unparsed or non-numeric
     * duration.
     */
    public Integer getDuration()
    {
        return duration;
    }


    public boolean isInProgress()
    {
        return isInProgress;
    }


    public int getVisitProgressPercent()
    {
        // Reports 100 when either the provider or the department is missing; otherwise the
        // department supplies the percentage.
        if (getProvider() != null && getDepartment() != null)
        {

            return getDepartment().getProgressPercent();
        }
        return 100;
    }

    public String getWaitingRoomFdiid()
    {
        return hasWaitingRoomFdiid() ? waitingRoomFdiid : "";
    }

    @Override
    public int hashCode()
    {
        // equals can match on CSN, on appointment id, or on both ids being null, so no field is
        // shared by all equal appointments; a single value keeps hashCode consistent with equals.
        return 31;
    }

    public boolean isSurgeryVisit()
    {
        // The category decides whenever it is known, so PastSurgery with isSurgery true gives
        // false. The isSurgery flag counts only for Unknown.
        if(visitCategory == VisitCategory.Unknown)
        {
            return isSurgery;
        }
        return visitCategory == VisitCategory.UpcomingSurgery;
    }

    public Boolean getCanDisplayDuration()
    {
        return canDisplayDuration;
    }

    public boolean isJoinable()
    {
        // With no department, the visit counts as joinable.
        return getDepartment() == null || getDepartment().isJoinable();
    }

    public String getEncryptedLvvId()
    {
        return this.encryptedLvvId;
    }

    public void setHasMoAvs(boolean hasMoAvs)
    {
        this.hasMoAvs = hasMoAvs;
    }

    public int getNumberOfAvailableAppointments()
    {
        return numberOfAvailableAppointments;
    }

    public void setPatientInstructions(String patientInstructions)
    {
        this.patientInstructions = patientInstructions;
    }

    public boolean hasExternalAdmissionsSecurity()
    {
        return hasExternalAdmissionsSecurity;
    }


    public ECheckInStatus getECheckInStatus()
    {
        // With components, the parent's own status is ignored and the statuses of the components
        // that canCheckIn are combined. Each component's getECheckInStatus is called, so nested
        // parts are combined first.
        if (hasComponentAppointments())
        {

            List checkoutableComponentAppointments = ListUtil.filter(getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>()
            {
                @Override
                public boolean apply(Appointment testAppointment)
                {
                    return AppointmentDisplayManager.canCheckIn(testAppointment);
                }
            });

            // The filter may return null instead of an empty list
            if (checkoutableComponentAppointments == null || checkoutableComponentAppointments.size() == 0)
            {
                return ECheckInStatus.Unknown;
            }

            // Completed only if every counted component is Completed; otherwise any InProgress
            // wins, then any NotStarted, else Unknown. [Completed, NotStarted] gives NotStarted;
            // [InProgress, NotStarted] gives InProgress; [Completed, NotNeeded] gives Unknown,
            // because NotNeeded clears allCompleted.
            boolean allCompleted = true;
            boolean hasInProgress = false;
            boolean hasNotStarted = false;

            for (Appointment componentAppointment : (List<Appointment>) checkoutableComponentAppointments)
            {
                switch (componentAppointment.getECheckInStatus())
                {
                    case NotStarted:
                        hasNotStarted = true;
                        allCompleted = false;
                        break;
                    case InProgress:
                        hasInProgress = true;
                        allCompleted = false;
                        break;
                    case Completed:
                        break;
                    default:
                        allCompleted = false;
                        break;
                }
            }

            if (allCompleted)
            {
                return ECheckInStatus.Completed;
            }
            else if (hasInProgress)
            {
                return ECheckInStatus.InProgress;
            }
            else if (hasNotStarted)
            {
                return ECheckInStatus.NotStarted;
            }
            else
            {
                return ECheckInStatus.Unknown;
            }
        }

        return eCheckInStatus;
    }

    /**
     * Determines whether the Appointment's visit category is an admission or labor and delivery
     *
     * @return <code>true</code> if the category is UpcomingAdmission, UpcomingLD or PastAdmission
     *         returns <code>false</code> otherwise
     */
    public boolean isResidentialMedOrAdmission()
    {
        return visitCategory == VisitCategory.UpcomingAdmission || visitCategory == VisitCategory.UpcomingLD || visitCategory == VisitCategory.PastAdmission;
    }

    /**
     * @return <code>true</code> if the category is UpcomingAdmission or PastAdmission
     */
    public boolean isUpcomingOrPastAdmission()
    {
        return visitCategory == VisitCategory.UpcomingAdmission || visitCategory == VisitCategory.PastAdmission;
    }

    public void setHasExternalAdmissionsSecurity(boolean hasExternalAdmissionsSecurity)
    {
        this.hasExternalAdmissionsSecurity = hasExternalAdmissionsSecurity;
    }


    public TelemedicineCannotJoinReason getCannotJoinReason()
    {
        return cannotJoinReason;
    }

    public List getOrganizationInfos()
    {
        // Never returns an empty list: an empty list is seeded with organizationInfo, created
        // first if null, so the first entry is then that same object.
        if(organizationInfos.size() == 0)
        {
            if(organizationInfo == null)
            {
                organizationInfo = new OrganizationInfo();
            }
            organizationInfos.add(organizationInfo);
        }
        return organizationInfos;
    }

    public String getReferenceId()
    {
        return referenceId;
    }

    public void setNoShow(boolean noShow)
    {
        isNoShow = noShow;
    }


    public boolean isAvailableAtDepartment()
    {
        return getDepartment() == null || getDepartment().isAvailable();
    }

    public boolean isLeftWithoutSeen()
    {
        return leftWithoutSeen;
    }


    public boolean isTelemedicine()
    {
        return isTelemedicine;
    }

    public boolean hasExternalApptDetailsSecurity()
    {
        return hasExternalApptDetailsSecurity;
    }

    public OrganizationInfo getOrganization()
    {
        return getOrganizationInfo();
    }

    public OrganizationInfo getOrganizationInfo()
    {
        // Returns the first entry, which is organizationInfo unless an orginfolist tag or the
        // parcel filled the list first.
        if(getOrganizationInfos().size() > 0)
        {
            return (OrganizationInfo) organizationInfos.get(0);
        }
        else
        {
            return new OrganizationInfo();
        }

    }

    public List getAdditionalActions()
    {
        if (hasComponentAppointments())
        {
            // Starts from the parent's own actions, adds each component's actions (recursively),
            // and drops repeats by string equality. Without components, the live field list is
            // returned, so changes to it alter this appointment.
            List actions = new ArrayList<>(additionalActions);
            for (Appointment component : (List<Appointment>) getComponentAppointments())
            {
                actions.addAll(component.getAdditionalActions());
            }
            return ListUtil.removeDuplicates(actions, new ListUtil.IDuplicateDetector<String>()
            {
                @Override
                public boolean isDuplicate(String firstObject, String secondObject)
                {
                    return firstObject.equals(secondObject);
                }
            });
        }
        return additionalActions;
    }

    public List<SurgicalCase> getSurgicalCases()
    {
        // Restores an empty list if the field is null, so callers can iterate without a null
        // check.
        if(surgicalCases == null)
        {
            surgicalCases = new ArrayList();
        }
        return surgicalCases;
    }

    public List<ECheckInStep> getECheckInSteps()
    {
        return eCheckInSteps;
    }


    public ArrivalAllowedStatus getArrivalAllowedStatus()
    {
        // Reports a never-parsed status as UNKNOWN instead of null.
        return (ArrivalAllowedStatus) ObjectUtil.firstNonNull(arrivalAllowedStatus, ArrivalAllowedStatus.UNKNOWN);
    }

    public void setPatientNextStepInstructions(String patientNextStepInstructions)
    {
        this.patientNextStepInstructions = patientNextStepInstructions;
    }

    public void setNotViewed(boolean notViewed)
    {
        isNotViewed = notViewed;
    }

    public boolean canCancel()
    {
        // An appointment from an external organization skips the APPTDIRCANCEL security check for
        // the current person, but cancelAllowed must be true in every case.
        return (isExternal() || MyChartPerson.hasSecurityPoint("APPTDIRCANCEL", WPUser.getCurrentPerson())) && cancelAllowed;
    }

    public String getPatientInstructions()
    {
        // For upcoming admissions with surgical cases, the non-empty case instructions are joined
        // with newlines and patientInstructions is ignored. Cases with "Fast" and "" give "Fast";
        // if all are empty the result is "", not patientInstructions.
        if(visitCategory == VisitCategory.UpcomingAdmission)
        {
            if(surgicalCases != null && surgicalCases.size() > 0)
            {
                List surgeryInstructions = new ArrayList<>();
                for(SurgicalCase parsedCase : (List<SurgicalCase>) surgicalCases)
                {
                    String instructions = parsedCase.getInstructions();
                    if(!TextHelper.isEmpty(instructions))
                    {
                        surgeryInstructions.add(instructions);
                    }
                }
                return TextUtils.join("\n", surgeryInstructions);
            }
        }

        return patientInstructions;
    }

    public void setHasExternalApptDetailsSecurity(boolean hasExternalApptDetailsSecurity)
    {
        this.hasExternalApptDetailsSecurity = hasExternalApptDetailsSecurity;
    }


    public boolean hasExternalVisitSummarySecurity()
    {
        return hasExternalVisitSummarySecurity;
    }


    public EVisit getEVisit()
    {
        return eVisit;
    }


    public boolean isNoShow()
    {
        return isNoShow;
    }

    public int getSelfArrivalMechanism()
    {
        return selfArrivalMechanism;
    }

    public List<Appointment> getComponentAppointments()
    {
        return componentAppointments;
    }

    public boolean canCancelRequest()
    {
        // Same pattern as canCancel, but with the APPTCANCEL security point and
        // cancelRequestAllowed.
        return (isExternal() || MyChartPerson.hasSecurityPoint("APPTCANCEL", WPUser.getCurrentPerson())) && cancelRequestAllowed;
    }

    public String getPatientNextStepInstructions()
    {
        return patientNextStepInstructions;
    }

    public boolean hasSurgeryTimeOfDay()
    {
        return !StringUtils.isNullOrEmpty(surgeryTimeOfDay);
    }

    public void setShowOnlyArrivalTime(boolean showOnlyArrivalTime)
    {
        this.showOnlyArrivalTime = showOnlyArrivalTime;
    }

    public String getEarlyArrivalReason()
    {
        return earlyArrivalReason;
    }

    public boolean isNotViewed()
    {
        return isNotViewed;
    }

    public String getAppointmentName()
    {
        return appointmentName;
    }


    public boolean hasFdiId()
    {
        return !StringUtils.isNullOrEmpty(fdiId);
    }

    public boolean isCancelRequestSent()
    {
        return cancelRequestSent;
    }

    public Department getDepartment()
    {
        // With the panel-appointments feature off and no department set, the provider's department
        // is copied into the field, so later calls skip the lookup even if the provider changes.
        // With the feature on, only primarydepartment or a parcel sets it.
        if (department == null && !WPUser.hasFeature(EpicServicesAvailable2019.PANEL_APPOINTMENTS))
        {
            Provider provider = getProvider();
            department = provider == null ? null : provider.getDepartment();
        }
        return department;
    }

    public void setReferenceId(String referenceId)
    {
        this.referenceId = referenceId;
    }

    public AppointmentConfirmStatus getConfirmStatus()
    {
        return confirmStatus;
    }

    public int getEarlyStartDuration()
    {
        return earlyStartDuration;
    }

    public boolean isNotesOnly()
    {
        return isNotesOnly;
    }

    public void setHasExternalVisitSummarySecurity(boolean hasExternalVisitSummarySecurity)
    {
        this.hasExternalVisitSummarySecurity = hasExternalVisitSummarySecurity;
    }

    public void setUserInitiatedArrivalAllowed(boolean userInitiatedArrivalAllowed)
    {
        isUserInitiatedArrivalAllowed = userInitiatedArrivalAllowed;
    }

    public String getDisplayLocation()
    {
        // A multi-part visit takes the first component that has a location and returns null if
        // none has one; the parent's own department is not consulted then.
        if (hasComponentAppointments())
        {
            for (Appointment component : (List<Appointment>) getComponentAppointments())
            {
                if (component.hasDisplayLocation())
                {
                    return component.getDisplayLocation();
                }
            }
            return null;
        }

        Department department = getDepartment();
        Provider provider = getProvider();

        // For a single visit, the department's display location comes before the provider's
        // location name.
        if (department != null && !StringUtils.isNullOrEmpty(department.getDisplayLocation()))
        {
            return department.getDisplayLocation();
        }
        else if (provider != null && !StringUtils.isNullOrEmpty(provider.getLocationName()))
        {
            return provider.getLocationName();
        }

        return null;
    }

    public String getSurgeryTimeOfDay()
    {
        return surgeryTimeOfDay;
    }

    public boolean hasHardwareTestFdiid()
    {
        return !StringUtils.isNullOrEmpty(hardwareTestFdiid);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes in the order the Parcel constructor reads; the two methods must stay in step
        // field by field.
        dest.writeTypedList(componentAppointments);
        dest.writeString(appointmentId);
        dest.writeString(contactSerialNumber);
        dest.writeParcelable(visitType, flags);
        dest.writeString(subtitle);
        dest.writeParcelable(this.primaryProvider, flags);
        dest.writeParcelable(department, flags);
        dest.writeTypedList(historyQuestionnaires);
        dest.writeTypedList(questionnaires);
        dest.writeStringList(feedbackQuestionnaireLinks);
        dest.writeTypedList(eCheckInSteps);
        // A null status is written as "" so the reader can tell it apart and restore null.
        dest.writeString((confirmStatus == null ? "" : confirmStatus.name()));
        dest.writeString(patientInstructions);
        dest.writeString(htmlInstructions);
        dest.writeString(surgeryTimeOfDay);

        // Slot numbers must match the constructor's assignments exactly.
        boolean[] b = new boolean[42];
        b[0] = isTimeNull;
        b[1] = cancelRequestAllowed;
        b[2] = cancelAllowed;
        b[3] = cancelRequestSent;
        b[4] = isSurgery;
        b[6] = isClinicalInformationAvailable;
        b[7] = isTelemedicine;
        b[8] = canJoinVideoVisit;
        b[9] = isTimeTbd;
        b[10] = canAddToWaitList;
        b[11] = hasPdfSnapshot;
        b[12] = canDisplayDuration;
        b[13] = isOnWaitList;
        b[14] = areAdditionalStepsRequired;
        b[15] = canReschedule;
        b[16] = hasArrivalAdditionalActions;
        b[17] = hasPvg;
        b[18] = isInHomeVisit;
        b[19] = isOnDemand;
        b[20] = isNotViewed;
        b[21] = isCanceled;
        b[22] = isNoShow;
        b[23] = leftWithoutSeen;
        b[24] = hasMoAvs;
        b[25] = isDxrAppointment;
        b[26] = isClinicalNoteAvailable;
        b[27] = isEVisit;
        b[28] = showOnlyArrivalTime;
        b[29] = isUserInitiatedArrivalAllowed;
        b[30] = hasNotificationBeenSentFlag;
        b[31] = isHovPreadmission;
        b[32] = shouldHideVisitTime;
        b[33] = isInfinite;
        b[34] = isInProgress;
        b[35] = isNotesOnly;
        b[36] = isResidentialMed;
        b[37] = hasMoPvd;
        b[38] = isUnverifiedOnDemandVideoVisit;
        b[39] = hasExternalApptDetailsSecurity;
        b[40] = hasExternalVisitSummarySecurity;
        b[41] = hasExternalAdmissionsSecurity;

        dest.writeBooleanArray(b);

        // Null dates become -1; the reader turns any value that is not positive back into null.
        dest.writeLong(dateTime == null ? -1 : dateTime.getTime());
        dest.writeLong(dischargeDate == null ? -1 : dischargeDate.getTime());
        dest.writeParcelable(copay, flags);
        dest.writeString(timeZoneId);
        dest.writeTypedList(providers);
        dest.writeParcelable(waitListEntry, flags);
        dest.writeInt(eCheckInStatus.getValue());
        dest.writeLong(arrivalDateTime == null ? -1 : arrivalDateTime.getTime());
        dest.writeLong(arrivalWindowStart == null ? -1 : arrivalWindowStart.getTime());
        dest.writeLong(arrivalWindowEnd == null ? -1 : arrivalWindowEnd.getTime());
        dest.writeLong(queueJoinTime == null ? -1 : queueJoinTime.getTime());
        // The length goes first so the reader can allocate the array before readByteArray; null is
        // sent as an empty array.
        dest.writeInt(barcode == null ? 0 : barcode.length);
        dest.writeByteArray(barcode == null ? new byte[0] : barcode);
        dest.writeInt(duration);
        dest.writeString(earlyArrivalReason);
        dest.writeString(barcodeKey);
        dest.writeInt(cannotJoinReason.getValue());
        dest.writeInt(vendorId);
        dest.writeString(fdiId);
        dest.writeString(waitingRoomFdiid);
        dest.writeString(hardwareTestFdiid);
        dest.writeInt(earlyStartDuration);
        dest.writeParcelable(organizationInfo, flags);
        dest.writeTypedList(organizationInfos);
        dest.writeString(referenceId);
        // A null visit mode is written as 0, which reads back as Unknown.
        dest.writeInt(visitMode == null ? 0 : visitMode.getValue());
        dest.writeInt(this.visitCategory.getValue());
        dest.writeParcelable(this.location, flags);
        dest.writeInt(this.avsType.getValue());
        dest.writeParcelable(eVisit, flags);
        dest.writeString(patientNextStepInstructions);
        // Only featureDetails travels; the constructor rebuilds contextualFeatures from it through
        // setArrivalAdditionalActions.
        dest.writeTypedList(featureDetails);
        dest.writeInt(selfArrivalMechanism);
        dest.writeParcelable(this.justScheduledDetails, flags);
        dest.writeInt(this.numberOfAvailableAppointments);
        dest.writeString(this.appointmentName);
        dest.writeString(ticketId);
        dest.writeString(encryptedLvvId);
        dest.writeStringList(deepLinks);
        dest.writeByte((byte) (supportsPastVisitDetails ? 1 : 0));
        dest.writeString(linkedAppointmentId);
    }

    public boolean isCanceled()
    {
        return isCanceled;
    }

    public boolean isOnDemand()
    {
        return isOnDemand;
    }


    public boolean isTimeNull()
    {
        return isTimeNull;
    }

    public Copay getCopay()
    {
        return copay;
    }

    public String getFdiId()
    {
        // Returns "" rather than null; getVideoVisitLaunchInfo and getTelemedicineLaunchInfo pass
        // the same value through.
        return hasFdiId() ? fdiId : "";
    }

    /**
     * What opens this video visit: the custom feature named by its FDI id.
     */
    public String getVideoVisitLaunchInfo()
    {
        return getFdiId();
    }

    public String getTelemedicineLaunchInfo()
    {
        return getVideoVisitLaunchInfo();
    }

    /**
     * A visit with a waiting room first asks whether the provider is ready; if not, the patient waits there.
     */
    public boolean requiresProviderStatusCheck()
    {
        return hasWaitingRoomFdiid();
    }

    /**
     * The notification prompt is about video visit alerts, so only video visits show it.
     */
    public boolean isNotificationPromptDisabled()
    {
        return !isVideoVisit();
    }


    /**
     * @return The primary Provider of the appointment
     */
    public Provider getProvider()
    {
        // With no primary provider and the panel-appointments feature off, the first entry of
        // providers becomes the primary and is kept. A "providers" tag guarantees that entry
        // exists, though it may be a blank Provider.
        if (primaryProvider == null && !WPUser.hasFeature(EpicServicesAvailable2019.PANEL_APPOINTMENTS) && providers.size() > 0)
        {
            primaryProvider = (Provider) this.providers.get(0);
        }
        return primaryProvider;
    }

    /**
     * @return a List of custom feature details
     */
    public List getFeatureDetails()
    {
        return featureDetails;
    }

    /**
     * @return whether this appointment is for an MO AVS or not
     */
    public boolean getHasMoAvs()
    {
        return hasMoAvs;
    }

    /**
     * @return Gets whether or not this Appointment has clinical information available
     */
    public boolean isClinicalInformationAvailable()
    {
        return isClinicalInformationAvailable;
    }

    /**
     * @return Whether the Appointment is a residential med appointment
     */
    public boolean isResidentialMed()
    {
        return isResidentialMed;
    }

    /**
     * @return Whether the Appointment is on the Wait List
     */
    public boolean isOnWaitList()
    {
        return isOnWaitList;
    }

    public void setSurgeryTimeOfDay(String surgeryTimeOfDay)
    {
        this.surgeryTimeOfDay = surgeryTimeOfDay;
    }

    /**
     * Returns the contactSerialNumber
     *
     * @return contactSerialNumber
     */
    public String getContactSerialNumber()
    {
        return contactSerialNumber;
    }

    public String getCsn()
    {
        // Same value as getContactSerialNumber.
        return contactSerialNumber;
    }

    /**
     * @return the appointment's start as stored, without the surgery time-of-day adjustment
     */
    public Date getStartDate()
    {
        return dateTime;
    }

    /**
     * Maps the server's integer reason codes 0 to 5; UNDEFINED (-1) is both the default and the
     * answer for unknown input.
     */
    public enum TelemedicineCannotJoinReason {
        NONE(0),
        OUTSIDE_WINDOW(1),
        ECHECK_IN_INCOMPLETE(2),
        CONFERENCE_FULL(3),
        HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
        RULE_PREVENTING_JOINING_VIDEO_VISIT(5),
        UNDEFINED(-1);

        private int value;

        /**
         * Returns the TelemedicineCannotJoinReason corresponding to this string
         *
         * @param stringValue -- The string to get the value from
         * @return a TelemedicineCannotJoinReason value
         */
        public static TelemedicineCannotJoinReason getEnum(String stringValue)
        {
            // Non-numeric text gives UNDEFINED, and a number the table lacks does too through
            // getEnum(int). "3" gives CONFERENCE_FULL; "9" gives UNDEFINED.
            try
            {
                int value = Integer.valueOf(stringValue);
                return Appointment.TelemedicineCannotJoinReason.getEnum(value);
            }
            catch (NumberFormatException ex)
            {
                return UNDEFINED;
            }
        }

        public static TelemedicineCannotJoinReason getEnum(int value)
        {
            for (Appointment.TelemedicineCannotJoinReason val : Appointment.TelemedicineCannotJoinReason.values())
            {
                if (val.value == value)
                {
                    return val;
                }
            }

            return UNDEFINED;
        }

        TelemedicineCannotJoinReason(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Maps the server's telehealth mode codes 0 to 6 to values.
     */
    public enum VisitMode
    {
        Unknown(0),
        InPerson(1),
        Video(2),
        Telephone(3),
        ClinicToClinicVideo(4),
        EVisit(5),
        PatientNotPresent(6);

        private int _value;


        /**
         * Unlike the other enums here, an unlisted code returns null, not Unknown: 7 gives null.
         * Callers and writeToParcel must allow for a null mode.
         */
        public static VisitMode valueOf(int value)
        {
            for (VisitMode mode : VisitMode.values())
            {
                if (mode._value == value)
                {
                    return mode;
                }
            }

            return null;
        }

        private VisitMode(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }
    }

    /**
     * Server codes for electronic check-in. Unknown is -1 and no entry uses 0, so valueOf(0) also
     * gives Unknown.
     */
    public enum ECheckInStatus
    {
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        private int value;

        public static ECheckInStatus valueOf(int value)
        {
            for (ECheckInStatus status : values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }

            return ECheckInStatus.Unknown;
        }

        ECheckInStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
    
    /**
     * valueOf maps any unlisted code to DEFAULT, which parseXml also uses for non-numeric text.
     */
    public enum ArrivalStatus
    {
        DEFAULT(0),
        SIGNEDIN(1),
        CHECKEDIN(2),
        EDARRIVED(3);

        private int _value;

        
        public static ArrivalStatus valueOf(int value)
        {
            for (ArrivalStatus status : ArrivalStatus.values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }

            return ArrivalStatus.DEFAULT;
        }

        private ArrivalStatus(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }
    }

    /**
     * Unlisted codes become Unknown, which makes isSurgeryVisit fall back to the isSurgery flag.
     */
    public enum VisitCategory
    {
        Unknown(0),
        UpcomingAppointment(1),
        UpcomingSurgery(2),
        PastAppointment(3),
        PastAdmission(4),
        PastED(5),
        PastSurgery(6),
        UpcomingAdmission(7),
        UpcomingLD(8),
        UpcomingED(9);

        private int _value;

        /**
         * Returns the VisitCategory for this int value
         */
        public static VisitCategory valueOf(int value)
        {
            for (VisitCategory category : VisitCategory.values())
            {
                if (category._value == value)
                {
                    return category;
                }
            }
            return VisitCategory.Unknown;
        }

        VisitCategory(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }
    }

    /**
     * Codes for the kind of after-visit summary; an unlisted code becomes Unknown, which
     * isAfterVisitSummaryHidden treats as no summary.
     */
    public enum AvsType {
        Unknown(0),
        Native(1),
        MobileOptimized(2),
        SinglePDF(3),
        MultiplePDFs(4);

        private int _value;

        public static AvsType valueOf(int value) {
            for (AvsType type : AvsType.values()) {
                if (type._value == value) {
                    return type;
                }
            }
            return AvsType.Unknown;
        }

        AvsType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * The integer argument is not stored. The server's codes are matched as strings in getEnum,
     * while the parcel stores the constant's name.
     */
    public enum AppointmentConfirmStatus
    {
        Unknown(0),
        Confirmed(1),
        NotConfirmed(2),
        Removed(3),;

        public static AppointmentConfirmStatus getEnum(String stringValue)
        {
            // Empty text and "0" both give Unknown, "1" to "3" map in order, and any other text,
            // such as "4", gives null.
            if(TextHelper.isEmpty(stringValue) || stringValue.equals("0"))
            {
                return Unknown;
            }
            else if(stringValue.equals("1"))
            {
                return Confirmed;
            }
            else if(stringValue.equals("2"))
            {
                return NotConfirmed;
            }
            else if(stringValue.equals("3"))
            {
                return Removed;
            }
            else
            {
                return null;
            }
        }

        AppointmentConfirmStatus(int ignored)
        {
        }
    }

    /**
     * parseXml sets only NO or YES; UNKNOWN is what getArrivalAllowedStatus reports when nothing
     * was parsed.
     */
    public enum ArrivalAllowedStatus
    {
        UNKNOWN(0),
        NO(1),
        YES(2);

        private int _value;

        public static ArrivalAllowedStatus valueOf(int value)
        {
            for (ArrivalAllowedStatus status : ArrivalAllowedStatus.values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }

            return ArrivalAllowedStatus.UNKNOWN;
        }

        ArrivalAllowedStatus(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }
    }
}
