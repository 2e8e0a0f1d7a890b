package epic.mychart.android.library.appointments.Services;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.AppointmentDataLoader;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.ServiceResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>A helper class that contains all MyChart-defined services related to appointments and
 * using their respective web service APIs.</p>
 *
 * <p>Common services related to appointments include:
 * <ul>
 *  <li>Loading and fetching all future appointments</li>
 *  <li>Loading and fetching all past appointments</li>
 *  <li>Loading data in the {@link AppointmentDataLoader}</li>
 *  <li>Responding to a wait list offer (accepting or declining)</li>
 *  <li>Loading visit guides if applicable</li>
 * </ul>
 * </p>
 *
 * @see AppointmentDataLoader
 * @see Appointment
 */
@SuppressWarnings("WeakerAccess")
public final class AppointmentService {
    private AppointmentService() {
    }

    public interface AppointmentDetailsListener {
        void onSuccess(Appointment appointment);
        void onFailure(WebServiceResult error);
    }

    public interface ConfirmAppointmentListener {
        void onSuccess();
        void onFailure(WebServiceResult error);
    }

    public interface FutureAppointmentsListener {
        void onSuccess(AppointmentListResponse appointmentListResponse, List additionalItems);
        void onFailure(WebServiceResult error);
    }

    public interface FutureAppointmentsRawListener {
        void onSuccess(String response);
        void onFailure(WebServiceResult error);
    }

    public interface OfferResponseListener {
        void onSuccess(RespondToOfferResponse appointmentResponse);
        void onFailure(WebServiceResult error);
    }

    public interface PastAppointmentListener {
        void onSuccess(PastAppointment appointment);
        void onFailure(WebServiceResult error);
    }

    public interface PastAppointmentsListener {
        void onSuccess(List appointmentList, List nextAppointmentMap, List additionalItems, boolean shouldLoadMore);
        void onFailure(WebServiceResult error);
    }

    public interface PastAppointmentsPageListener {
        void onSuccess(List appointments, String dat);
        void onFailure(WebServiceResult error);
    }

    public interface VisitGuideListener {
        void onSuccess(GetVisitGuideResponse response);
        void onFailure(WebServiceResult error);
    }

    public interface WaitListUpdateListener {
        void onAddSuccess();
        void onRemoveSuccess();
        void onAddFailure(WebServiceResult error);
        void onRemoveFailure(WebServiceResult error);
    }

    public enum AppointmentCancellationType {
        DIRECT,
        REQUEST,
        CALL,
        NONE
    }

    public enum ChangeAppointmentType {
        RESCHEDULE,
        CANCEL,
        NONE
    }

    public enum WaitListUpdateAction {
        ADD(1),
        REMOVE(2);

        private final int _value;

        WaitListUpdateAction(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum CancelRescheduleAvailability {
        CANCEL,
        RESCHEDULE,
        CANCEL_RESCHEDULE,
        NONE
    }

    /**
     * This method indicates whether the user is enabled to use the auto wait list feature.
     *
     * @return Returns true if the auto wait list or appointment review security point has been enabled, false otherwise.
     */
    public static boolean isAutoWaitListAvailable() {
        return MyChartPerson.hasSecurityPoint("AUTOWAITLIST", WPUser.getCurrentPerson())
                || MyChartPerson.hasSecurityPoint("APPTREVIEW", WPUser.getCurrentPerson());
    }

    /**
     * Returns the type of cancellation for the given appointment.
     * <p>Possible cancellation types can be found in the {@link AppointmentCancellationType} enum.</p>
     *
     * @param appointment the appointment whose cancellation type needs to be calculated.
     */
    @NonNull
    public static AppointmentCancellationType getCancellationType(@NonNull Appointment appointment) {
        // A call option is offered only when the appointment has an arrival window. The same flag
        // is the CALL fallback in both branches below.
        boolean allowCall = appointment.hasArrivalWindow();
        // "Cell phone mode" is on when the server lacks the 2016 PROVIDER_PHOTOS feature, or when
        // the appointment is external and the 2018 XORG_TELEHEALTH feature is missing. In that
        // mode only calling is offered and direct or requested cancellation is never returned.
        boolean cellPhoneMode = !WPUser.hasFeature(EpicServicesAvailable2016.PROVIDER_PHOTOS) ||
                (!WPUser.hasFeature(EpicServicesAvailable2018.XORG_TELEHEALTH) && appointment.isExternal());

        // A cancel request already sent always wins. Nothing more is offered, even when a call
        // would be allowed.
        if (appointment.isCancelRequestSent()) {
            return AppointmentCancellationType.NONE;
        }
        if (cellPhoneMode) {
            if (allowCall) {
                return AppointmentCancellationType.CALL;
            } else {
                return AppointmentCancellationType.NONE;
            }
        }
        // Order of preference: direct cancel, then cancel request, then call.
        if (appointment.canCancel()) {
            return AppointmentCancellationType.DIRECT;
        }
        else if (appointment.canCancelRequest()) {
            return AppointmentCancellationType.REQUEST;
        }
        else if (allowCall) {
            return AppointmentCancellationType.CALL;
        }
        return AppointmentCancellationType.NONE;
    }

    /**
     * Sends a request to confirm an appointment.
     *
     * NOTE: The listener is mandatory since the onSuccess() and onFailure() methods in it serve as the only way to get feedback from this function.
     *
     * @param appointment The appointment to confirm.
     * @param listener The listener to call the appropriate callback methods.
     */
    private static void confirmAppointment(@NonNull final Appointment appointment, @NonNull final ConfirmAppointmentListener listener){
        // With a blank CSN nothing is sent and neither callback runs, so a caller waiting on the
        // listener gets no answer.
        if (StringUtils.isBlank(appointment.getContactSerialNumber())) {
            return;
        }

        ResponseCallback<String> confirmAppointmentCallback = new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                ConfirmAppointmentResponse confirmAppointmentResponse = XmlUtils.parseObject(response, "ConfirmAppointmentResponse", ConfirmAppointmentResponse.class);
                // A null parse result counts as failure too. In both cases onFailure gets a null
                // error, not a WebServiceResult.
                if (confirmAppointmentResponse != null && confirmAppointmentResponse.isSuccess()) {
                    listener.onSuccess();
                }
                else {
                    listener.onFailure(null);
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(confirmAppointmentCallback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);

        try {
            String request = buildConfirmAppointmentRequest(appointment);
            // When the built request is empty, nothing is posted and the listener is not called.
            if (!TextHelper.isEmpty(request)) {
                task.postForm("confirmAppointment", request, WPUser.getActiveIndex());
            }
        } catch (IOException exception) {
            listener.onFailure(null);
        }
    }

    /**
     * Makes a web service request to mark an appointment as confirmed.
     *
     * @param appointmentId The appointmentID of the appointment to confirm.
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    private static void confirmAppointmentByCsn(@NonNull String appointmentId, @NonNull final ConfirmAppointmentListener listener) {
        String[] params = new String[]{appointmentId};

        // Older confirm path: the appointment ID goes as a GET parameter, and any response counts
        // as success without being parsed.
        new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                // The response content is not used.
                listener.onSuccess();
            }
        }).getDefault("confirmAppointment", params);
    }

    /**
     * Makes a web service request to mark wait list offers as viewed.
     *
     * @param entries Flattened list of all wait list entries whose offers need to be marked as viewed.
     */
    public static void markWaitListOffersViewed(@NonNull List<WaitListEntry> entries) {
        List<Offer> offers = new ArrayList<>();
        // Entries with no best offer are skipped. An empty list still reaches markOffersAsViewed
        // and builds a request with no OfferKey elements.
        for (WaitListEntry entry : entries) {
            Offer offer = entry.getBestOffer();
            if (offer == null) {
                continue;
            }
            offers.add(offer);
        }
        markOffersAsViewed(offers);
    }

    /**
     * This method indicates whether the user is enabled to view past appointments and recent visits.
     *
     * @return Returns true if the recent appointments, recent visits or admissions security point has been enabled, false otherwise.
     */
    public static boolean isPastAppointmentsAvailable() {
        return MyChartPerson.hasSecurityPoint("RECENTAPPTS", WPUser.getCurrentPerson())
                || MyChartPerson.hasSecurityPoint("RECENTVISITS", WPUser.getCurrentPerson())
                || MyChartPerson.hasSecurityPoint("ADMISSIONS", WPUser.getCurrentPerson());
    }

    /**
     * Builds the xml necessary to mark the specified future offers as viewed.
     *
     * @param offers The future offers being marked as viewed.
     * @return The xml of the offer keys, or an empty string if building it failed.
     */
    private static String buildMarkOffersAsViewedRequest(@NonNull List<Offer> offers) {
        // Any exception while writing leaves the result empty. Callers treat an empty string as
        // "do not send".
        String xml = "";
        XmlWriter xmlWriter;
        try {
            xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
            xmlWriter.startDefaultDocument();
            xmlWriter.startTag("MarkOffersAsViewedRequest");
            xmlWriter.startTag("Offers");
            for (Offer offer : offers) {
                xmlWriter.startTag("OfferKey");
                xmlWriter.writeDefaultElementNonNil("AppointmentRequestID", offer.getWaitListEntry().getAppointmentRequestId());
                xmlWriter.writeDefaultElementNonNil("ID", offer.getId());
                xmlWriter.writeDefaultElementNonNil("WaitListCSN", offer.getWaitListEntry().getCsn());
                xmlWriter.endTag("OfferKey");
            }
            xmlWriter.endTag("Offers");
            xmlWriter.endTag("MarkOffersAsViewedRequest");
            xmlWriter.endDocument();
            xml = xmlWriter.toString();
        } catch (Exception e) {
        }
        return xml;
    }

    /**
     * Uses the last hour and minute of the day 7 days from now as the default future window end date.
     *
     * @return The default end date to use for future appointments.
     */
    public static Date getFutureWindowEndDate() {
        // Example: called on Monday at 10:15 local time, this gives the following Monday at 23:59
        // on the device's calendar. Seconds and milliseconds keep their current values.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 7);
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
        return cal.getTime();
    }

    /**
     * Determines whether the given appointment is cancellable (user can cancel or cancel request).
     * @return True if the appointment is cancellable, false otherwise.
     */
    public static boolean isCancellable(@NonNull Appointment appointment) {
        // Any type other than NONE counts, so CALL and REQUEST also make the appointment
        // cancellable.
        return getCancellationType(appointment) != AppointmentCancellationType.NONE;
    }

    /**
     * Indicates whether the user is enabled to schedule an appointment and which mechanism they
     * should use to schedule one.
     *
     * @return Returns UNALLOWED if the user has no appointment scheduling security points, WEB otherwise.
     */
    public static @NonNull
    SchedulingType getSchedulingType() {
        if (isSchedulingAvailable()) {
            return SchedulingType.WEB;
        }
        return SchedulingType.UNALLOWED;
    }

    /**
     * Builds the xml necessary to load past appointments.
     *
     * @param nextAppointmentMap Contains an appointmentMap item for an org if there are more items to be loaded.  Pass
     *                             null to indicate the initial load call.
     * @return The xml request to the queue.
     * @throws IOException
     */
    private static String buildGetPastAppointmentsRequest(@Nullable List nextAppointmentMap) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDefaultDocument();
        xmlWriter.startTag("GetPastAppointmentsRequest");

        // External appointments are always asked for. Admissions are hidden unless the server
        // supports PAST_ADMISSIONS.
        xmlWriter.writeDefaultElementNonNil("showExternal", Boolean.toString(true));
        xmlWriter.writeDefaultElementNonNil("hideAdmissions",
                Boolean.toString(!WPUser.hasFeature(EpicServicesAvailable2019.PAST_ADMISSIONS)));

        // The nextAppointmentMap element is always written. It is empty on the first load (null
        // list) and holds one tracker per organization when paging.
        xmlWriter.startTag("nextAppointmentMap");

        if (nextAppointmentMap != null) {
            for (final Object nextAppointmentMapObj : nextAppointmentMap) {
                // Each element must be an IncrementalLoadingTracker, or the cast throws
                // ClassCastException. That is not an IOException, so it is not declared here.
                IncrementalLoadingTracker nextAppointmentMapTracker = (IncrementalLoadingTracker)nextAppointmentMapObj;
                xmlWriter.startTag("IncrementalLoadingTracker");

                xmlWriter.startTag("Organization");
                xmlWriter.writeDefaultElementNonNil("OrganizationID", nextAppointmentMapTracker.getOrganizationInfo().getOrganizationID());
                xmlWriter.writeDefaultElementNonNil("OrganizationName", nextAppointmentMapTracker.getOrganizationInfo().getOrganizationName());
                xmlWriter.writeDefaultElementNonNil("IsExternal", Boolean.toString(nextAppointmentMapTracker.getOrganizationInfo().isExternal()));
                xmlWriter.endTag("Organization");

                xmlWriter.writeDefaultElementNonNil("NextItemID", nextAppointmentMapTracker.getNextItemId());
                xmlWriter.writeDefaultElementNonNil("Done", Boolean.toString(nextAppointmentMapTracker.isDone()));
                xmlWriter.writeDefaultElementNonNil("SecondaryNextItemID", nextAppointmentMapTracker.getSecondaryNextItemId());
                xmlWriter.writeDefaultElementNonNil("SecondaryDone", Boolean.toString(nextAppointmentMapTracker.isSecondaryDone()));

                xmlWriter.endTag("IncrementalLoadingTracker");
            }
        }

        xmlWriter.endTag("nextAppointmentMap");
        xmlWriter.writeDefaultElementNonNil("loadCachedH2GData",Boolean.toString(true));
        xmlWriter.endTag("GetPastAppointmentsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * Returns whether or not the given appointment can be rescheduled by the user.
     *
     * @param appointment The appointment in question.
     * @return True if the appointment can be rescheduled, false otherwise.
     */
    private static boolean canReschedule(@NonNull Appointment appointment) {

        // Checks run from cheapest to most specific. Each can only rule rescheduling out, and the
        // appointment's own flag is checked last.
        if (appointment.isCancelRequestSent()) {
            return false;
        }

        // Check for reschedule security point.
        if (!MyChartPerson.hasSecurityPoint("RESCHEDULEAPPT", WPUser.getCurrentPerson())) {
            return false;
        }

        // Check for Mobile Optimized Web.
        if (!LoginTokenManager.isMobileOptimizedWebAvailable()) {
            return false;
        }

        // If appointment has component appointments, false.
        if (appointment.hasComponentAppointments()) {
            return false;
        }

        // If the appointment is external and external scheduling is not enabled, false.
        if (appointment.isExternal() && !ActivityUtils.isExternalSchedulingEnabled()) {
            return false;
        }

        // Next check for reschedulable appointment.
        return appointment.canReschedule();
    }

    /**
     * Builds the xml necessary to confirm an appointment.
     *
     * @param appointment The appointment to confirm.
     * @return The xml of the appointment.
     */
    private static String buildConfirmAppointmentRequest(@NonNull Appointment appointment) throws IOException {
        XmlWriter xmlWriter;

        xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
        xmlWriter.startDefaultDocument();
        xmlWriter.startTag("ConfirmAppointmentRequest");

        // Csn and Dat are left out when blank rather than sent empty.
        // ShouldConfirmRelatedAppointments is true only for appointments with component
        // appointments.
        if (!StringUtils.isBlank(appointment.getContactSerialNumber())) {
            xmlWriter.writeDefaultElementNonNil("Csn", appointment.getContactSerialNumber());
        }

        xmlWriter.writeDefaultElementNonNil("ShouldConfirmRelatedAppointments", Boolean.toString(appointment.hasComponentAppointments()));
        xmlWriter.writeDefaultElementNonNil("IsExternal", Boolean.toString(appointment.isExternal()));
        xmlWriter.writeDefaultElementNonNil("OrgID", appointment.getOrganizationInfo().getOrganizationID());

        if (!StringUtils.isBlank(appointment.getAppointmentId())) {
            xmlWriter.writeDefaultElementNonNil("Dat", appointment.getAppointmentId());
        }

        xmlWriter.endTag("ConfirmAppointmentRequest");
        xmlWriter.endDocument();

        return xmlWriter.toString();
    }

    public static boolean isSchedulingAvailable() {
        return (MyChartPerson.hasSecurityPoint("APPTSCHEDULE", WPUser.getCurrentPerson())
                || MyChartPerson.hasSecurityPoint("MAKEAPPT", WPUser.getCurrentPerson())
                || MyChartPerson.hasSecurityPoint("TKTSCHED", WPUser.getCurrentPerson()))
                && LoginTokenManager.isMobileOptimizedWebAvailable();
    }

    /**
     * Gets the reschedule or cancel availability of the given appointment.
     *
     * @param appointment The appointment being checked for its reschedule/cancel availability.
     */
    @NonNull
    public static CancelRescheduleAvailability getCancelRescheduleAvailability(@NonNull Appointment appointment) {
        // Both checks are independent. An appointment whose only option is CALL still reports
        // CANCEL or CANCEL_RESCHEDULE.
        boolean canReschedule = canReschedule(appointment);
        boolean canCancel = isCancellable(appointment);

        if (canReschedule && canCancel) {
            return CancelRescheduleAvailability.CANCEL_RESCHEDULE;
        }
        else if (canReschedule) {
            return CancelRescheduleAvailability.RESCHEDULE;
        }
        else if (canCancel) {
            return CancelRescheduleAvailability.CANCEL;
        }
        else {
            return CancelRescheduleAvailability.NONE;
        }
    }

    /**
     * Builds the xml necessary to load future appointments.
     * @return The xml needed to load future appointments.
     */
    private static String buildGetFutureAppointmentsRequest(Boolean showExternal, Boolean excludeEdVisits, Boolean isHelloPatient) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDefaultDocument();
        xmlWriter.startTag("GetFutureAppointmentsRequest");
        xmlWriter.writeDefaultElementNonNil("showExternal", showExternal.toString());
        // Example: excludeEdVisits true sends "1,2,7,8", and false adds 9 as well. The values are
        // passed to the server as given.
        xmlWriter.writeDefaultElementNonNil("visitCategoryList", excludeEdVisits ? "1,2,7,8" : "1,2,7,8,9");
        xmlWriter.writeDefaultElementNonNil("groupPanels", "1");
        xmlWriter.writeDefaultElementNonNil("isHelloPatient", isHelloPatient.toString());
        xmlWriter.endTag("GetFutureAppointmentsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * Builds the xml necessary to load past appointment details.
     *
     * @param appointmentId The appointmentID of the appointment to load.
     * @param csn The CSN of the appointment to load.
     * @param orgInfo Provides organization info with organization ID and external flag
     * @param orgId Alternatively provide the organization ID directly if orgInfo is null
     * @return The xml of the appointment to load.
     * @throws IOException
     */
    private static String buildGetPastAppointmentDetailsRequest(@Nullable String appointmentId, @Nullable String csn,
                                                                @Nullable OrganizationInfo orgInfo,
                                                                @Nullable String orgId) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDefaultDocument();
        xmlWriter.startTag("GetPastAppointmentDetailsRequest");
        xmlWriter.writeDefaultElementNonNil("DAT", appointmentId);
        // Org fallback: orgInfo gives its own external flag. A bare orgId is always sent as
        // external. With neither, the request is sent as local with a null OrgID.
        if (orgInfo != null) {
            xmlWriter.writeDefaultElementNonNil("IsExternal", Boolean.toString(orgInfo.isExternal()));
            xmlWriter.writeDefaultElementNonNil("OrgID", orgInfo.getOrganizationID());
        } else if (!StringUtils.isBlank(orgId)) {
            xmlWriter.writeDefaultElementNonNil("IsExternal", Boolean.toString(true));
            xmlWriter.writeDefaultElementNonNil("OrgID", orgId);
        } else {
            xmlWriter.writeDefaultElementNonNil("IsExternal", Boolean.toString(false));
            xmlWriter.writeDefaultElementNonNil("OrgID", null);
        }
        xmlWriter.writeDefaultElementNonNil("CSN", csn);
        xmlWriter.writeDefaultElementNonNil("UseBlobResourceTicket", Boolean.toString(true));

        xmlWriter.endTag("GetPastAppointmentDetailsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * Builds the xml necessary to load future appointment details.
     *
     * @param csn The CSN of the appointment to load.  A null csn is sent as an empty string.
     * @param isCsnEncrypted Whether or not the csn is encrypted.
     * @param orgInfo The organization info containing the organization ID of our current organization.
     * @return The xml of the appointment to load.
     * @throws IOException
     */
    private static String buildGetFutureAppointmentDetailsRequest(String csn,
                                                                  boolean isCsnEncrypted,
                                                                  OrganizationInfo orgInfo) throws IOException {

        // If no organization info is available, create a new one.
        if (orgInfo == null) {
            orgInfo = new OrganizationInfo();
        }

        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
        xmlWriter.startDefaultDocument();
        xmlWriter.startTag("GetFutureAppointmentDetailsRequest");
        // A null CSN is sent as an empty string and is not left out.
        xmlWriter.writeDefaultElementNonNil("CSN", csn == null ? "" : csn);
        xmlWriter.writeDefaultElementNonNil("IsCSNEncrypted", Boolean.toString(isCsnEncrypted));
        xmlWriter.writeDefaultElementNonNil("IsExternal", Boolean.toString(orgInfo.isExternal()));
        xmlWriter.writeDefaultElementNonNil("OrgID", orgInfo.getOrganizationID());
        xmlWriter.writeDefaultElementNonNil("GroupPanels", "1");
        xmlWriter.writeDefaultElementNonNil("CanReceiveWaitListOffers", "1");
        xmlWriter.endTag("GetFutureAppointmentDetailsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * If TimeZone object is unavailable, uses the default TimeZone for the device.
     * If in daylight savings time, use the Daylight Savings Time version of the
     * TimeZone name.
     * @param tz The time zone to get the name of
     * @param date Use this to determine if we are in DST.
     * @return The short display name of the time zone.
     */
    public static String getTimeZoneName(TimeZone tz, Date date) {
        if (tz == null) {
            tz = TimeZone.getDefault();
        }

        // Check if time zone is in DST if info is available
        boolean isDst = false;
        // Daylight time is used only when the zone observes DST and the given date falls in it.
        // The short name is localized with the app's formatter locale.
        if (tz.useDaylightTime() && tz.inDaylightTime(date)) {
            isDst = true;
        }

        return tz.getDisplayName(isDst, TimeZone.SHORT, LocaleUtil.getAndroidFormatterLocale());
    }

    /**
     * Builds the xml necessary to respond to a wait list offer.
     *
     * @param accepted Whether or not the user accepted the Offer.
     * @param offer The offer being accepted or declined.
     * @return The xml of the offer accept/decline, or an empty string if building it failed.
     */
    private static String buildRespondToOfferRequest(boolean accepted, @NonNull Offer offer) {
        String xml = "";
        XmlWriter xmlWriter;
        try {
            xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
            xmlWriter.startDefaultDocument();
            xmlWriter.startTag("RespondToOfferRequest");
            // The offer key is written twice: once as the offer being answered and once as viewed,
            // so responding also marks the offer as viewed.
            xmlWriter.writeDefaultElementNonNil("IsAccept", Boolean.toString(accepted));
            xmlWriter.writeDefaultElementNonNil("IsExternal", Boolean.toString(offer.getWaitListEntry().getOrganizationInfo().isExternal()));

            xmlWriter.startTag("Offer");
            xmlWriter.writeDefaultElementNonNil("AppointmentRequestID", offer.getWaitListEntry().getAppointmentRequestId());
            xmlWriter.writeDefaultElementNonNil("ID", offer.getId());
            xmlWriter.writeDefaultElementNonNil("WaitListCSN", offer.getWaitListEntry().getCsn());
            xmlWriter.endTag("Offer");

            xmlWriter.writeDefaultElementNonNil("OrganizationId", offer.getWaitListEntry().getOrganizationInfo().getOrganizationID());

            xmlWriter.startTag("ViewedOffers");
            xmlWriter.startTag("OfferKey");
            xmlWriter.writeDefaultElementNonNil("AppointmentRequestID", offer.getWaitListEntry().getAppointmentRequestId());
            xmlWriter.writeDefaultElementNonNil("ID", offer.getId());
            xmlWriter.writeDefaultElementNonNil("WaitListCSN", offer.getWaitListEntry().getCsn());
            xmlWriter.endTag("OfferKey");
            xmlWriter.endTag("ViewedOffers");
            xmlWriter.endTag("RespondToOfferRequest");
            xmlWriter.endDocument();
            xml = xmlWriter.toString();
        } catch (Exception e) {
        }
        return xml;
    }

    /**
     * Makes a web service request to send a list of all future appointments in raw xml format.
     *
     * @param visitCatBitFlags The value passed with the request; a negative value uses the active index.
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    public static void loadFutureAppointments(int visitCatBitFlags, @Nullable final FutureAppointmentsRawListener listener) {
        ResponseCallback<String> futureAppointmentsCallback = new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
                // Errors flagged to be ignored are not passed to the listener. Callers should not
                // count on a callback for every request.
                if(listener != null && !error.isIgnoreErrors()) {
                    listener.onFailure(error);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(futureAppointmentsCallback);
        CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2017_Service;
        // A negative value is replaced with the active index before posting.
        if (visitCatBitFlags < 0){ // If not defined, we will use the active index
            visitCatBitFlags = WPUser.getActiveIndex();
        }
        task.setNamespace(namespace);
        task.setTicketRequired(true);
        try {
            // The same false value is passed for both showExternal and excludeEdVisits, so
            // external visits are left out and category 9 is included.
            Boolean showExternal = false;
            task.postForm("Visits/FutureAppointments", buildGetFutureAppointmentsRequest(showExternal, showExternal, true), visitCatBitFlags, true);
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailure(new WebServiceResult(e));
            }
        }
    }

    /**
     * Runs the appointment data loader for the current patient context.
     *
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    public static void loadAppointmentData(final OnWebServiceCompleteListener listener) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Without an application component or patient context nothing runs and the listener is
        // never called.
        if (applicationComponentAPI == null) {
            return;
        }

        PatientContext pc = applicationComponentAPI.getPatientContext();
        if (pc == null) {
            return;
        }

        AppointmentDataLoader.getInstance().withContext(pc).withListener(listener).run();
    }

    /**
     * Updates the wait list by making an add/remove wait list request.
     *
     * @param appointment The appointment to pull the appointment details from to make the request to add/remove with.
     * @param action The type of action to make to the wait list, ADD or REMOVE wait list.
     * @param listener The listener which will have its callback methods called when the request finishes.
     */
    public static void updateWaitList(@NonNull final Appointment appointment, @NonNull final WaitListUpdateAction action, @NonNull final WaitListUpdateListener listener) {
        ResponseCallback<String> addWaitListCallback = new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
                switch (action) {
                    case ADD:
                        listener.onAddFailure(error);
                        break;
                    case REMOVE:
                        listener.onRemoveFailure(error);
                        break;
                }
            }

            @Override
            public void onSuccess(String response) {
                AutoWaitListResponse autoWaitListResponse = new AutoWaitListResponse();
                // The reply is parsed under the Add response tag for both actions, since removal
                // uses the same request with AddRemove set to 2.
                try {
                    XmlPullParser parser = XmlUtils.createPullParser(response);
                    autoWaitListResponse.parseXml(parser, "AddAppointmentToWaitListResponse");
                } catch (XmlPullParserException | IOException e) {
                    switch (action) {
                        case ADD:
                            listener.onAddFailure(null);
                            break;
                        case REMOVE:
                            listener.onRemoveFailure(null);
                            break;
                    }
                    return;
                }

                // AutoWaitListResponse was loaded and parsed with no errors
                boolean success = autoWaitListResponse.isSuccess();

                // UI updates
                switch (action) {
                    case ADD:
                        if (success) {
                            listener.onAddSuccess();
                        }
                        else {
                            listener.onAddFailure(null);
                        }
                        break;
                    case REMOVE:
                        if (success) {
                            listener.onRemoveSuccess();
                        }
                        else {
                            listener.onRemoveFailure(null);
                        }
                        break;
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(addWaitListCallback);
        // Example: ADD sends AddRemove 1 and REMOVE sends 2, taken from WaitListUpdateAction
        // values. No loading indicator is shown.
        task.setShowLoading(false);
        CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2014_Service;
        task.setNamespace(namespace);

        try {
            XmlWriter xml = new XmlWriter(namespace);
            xml.startDefaultDocument();
            xml.startTag("AddAppointmentToWaitListRequest");
            xml.writeDefaultElementNonNil("CSN", appointment.getContactSerialNumber());
            xml.writeDefaultElementNonNil("AddRemove", String.valueOf(action.getValue()));
            xml.writeDefaultElementNonNil("IsExternal", Boolean.toString(appointment.isExternal()));
            xml.writeDefaultElementNonNil("OrgID", appointment.getOrganizationInfo().getOrganizationID());
            xml.endTag("AddAppointmentToWaitListRequest");
            xml.endDocument();

            task.postForm("Visits/AddAppointmentToWaitList", xml.toString(), WPUser.getActiveIndex());
        } catch (Exception e) {
            switch (action) {
                case ADD:
                    listener.onAddFailure(new WebServiceResult(e));
                    break;
                case REMOVE:
                    listener.onRemoveFailure(new WebServiceResult(e));
                    break;
            }
        }
    }

    public static void confirmAppointmentByVersion(Appointment appointment, ConfirmAppointmentListener listener) {

        // If should use new version, use it. Otherwise, use old version.
        if (WPUser.hasFeature(EpicServicesAvailable2019.PANEL_APPOINTMENTS)) {
            confirmAppointment(appointment, listener);
        }
        else {
            // With a blank appointment ID on the old path nothing is sent and the listener is
            // never called.
            if (!StringUtils.isBlank(appointment.getAppointmentId())) {
                confirmAppointmentByCsn(appointment.getAppointmentId(), listener);
            }
        }
    }

    /**
     * Loads a Blob for an AvsPdf.
     *
     * @param avsPdf The AvsPdf that needs to load its blob.
     * @param appointment The parent of the AvsPdf.
     * @param orgInfo The organization info containing the organization ID in which the appointment is contained in.
     * @param listener The listener that will have its callback methods called.
     */
    private static void loadAvsPdfBlob(final AvsPdf avsPdf, final PastAppointment appointment,
                                       final OrganizationInfo orgInfo,
                                       final String orgId,
                                       final PastAppointmentListener listener) {
        String orgIDForBlob;
        // An explicit orgId wins. Otherwise the org ID is sent only for an external organization,
        // and a local organization sends null.
        if (!StringUtils.isBlank(orgId)) {
            orgIDForBlob = orgId;
        } else {
            orgIDForBlob = (orgInfo != null && orgInfo.isExternal()) ? orgInfo.getOrganizationID() : null;
        }
        // Marked before the request starts so the next pass of loadAvsPdfs does not pick this PDF
        // again, whether the fetch succeeds or fails.
        avsPdf.markRequested();
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(applicationComponentAPI != null){
            UserContext userContext = applicationComponentAPI.getUserContext();
            GeneratedBlobResourceWebServiceAPI.getInstance().getGeneratedBlobResource(userContext, avsPdf.getBlobResourceTicket(), orgIDForBlob)
                    .withListener( byteArray -> {
                        avsPdf.setData(byteArray);
                        loadAvsPdfs(appointment, orgInfo, orgId, listener);
                    }).withErrorListener(webServiceResult ->{
                // If this fails, we want to skip this blob and continue loading others
                loadAvsPdfs(appointment, orgInfo, orgId, listener);
            }).run();
        }else{
            // If this fails, we want to skip this blob and continue loading others
            loadAvsPdfs(appointment, orgInfo, orgId, listener);
        }
    }

    /**
     * Gets all the Avs PDF(s) for a given past appointment.
     *
     * @param appointment The appointment that contains the Avs PDF(s).
     * @param orgInfo The organization info in which the appointment is contained in.
     * @param listener The listener that will have its callback methods called.
     */
    public static void loadAvsPdfs(@NonNull final PastAppointment appointment,
                                   final OrganizationInfo orgInfo,
                                   final String orgId,
                                   final PastAppointmentListener listener) {
        // With no AVS PDF list there is nothing to fetch, so the appointment is returned as is.
        if(appointment.getAvsPdfs() == null){
            listener.onSuccess(appointment);
            return;
        }

        // Loads at most one blob per pass: the first AvsPdf with no data, not skipped and with a
        // ticket starts a fetch and returns. The fetch's success and error callbacks both call
        // back into this method, so PDFs load one at a time and the listener is told once, after
        // the last one.
        for (AvsPdf avsPdf : (List<AvsPdf>) appointment.getAvsPdfs()) {
            // A PDF whose blob call failed still has no data, so markRequested() in loadAvsPdfBlob
            // must make isPdfSkipped() true for it. If it does not, this loop picks the same PDF
            // again and the fetches never end.
            if((avsPdf.getData() == null || avsPdf.getData().length <= 0) &&
                    !avsPdf.isPdfSkipped() && !StringUtils.isBlank(avsPdf.getBlobResourceTicket())){
                // This will recursively call loadAvsPdfs to handle them one-by-one
                loadAvsPdfBlob(avsPdf, appointment, orgInfo, orgId, listener);
                return;
            }
        }

        // Reached only when no PDF still needs loading, which makes this the single success call
        // of the whole chain.
        listener.onSuccess(appointment);
    }

    /**
     * Responds to a wait list offer (accepts or declines).
     *
     * @param entry The wait list entry whose offer is being responded to.
     * @param isAccept Whether we are accepting or declining the offer.
     * @param listener The listener which will have its callback methods called when the request finishes.
     */
    public static void respondToOffer(WaitListEntry entry, boolean isAccept, final OfferResponseListener listener) {
        final Offer offer = entry.getBestOffer();
        // With no best offer nothing is sent and the listener is never called.
        if (offer == null) {
            return;
        }

        ResponseCallback<String> respondToOfferCallback = new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {

                RespondToOfferResponse respondToOfferResponse = XmlUtils.parseObject(response, "RespondToOfferResponse", RespondToOfferResponse.class);
                if (respondToOfferResponse == null) {
                    listener.onFailure(null);
                }
                else {
                    listener.onSuccess(respondToOfferResponse);
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(respondToOfferCallback);
        task.setShowLoading(true);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        String body = buildRespondToOfferRequest(isAccept, offer);
        if (!TextHelper.isEmpty(body)) {
            task.postForm("Visits/RespondToOffer", body, WPUser.getActiveIndex());
        }
        else {
            listener.onFailure(null);
        }
    }

    /**
     * Makes a web service request to send a list of all future appointments for the active user.
     *
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    public static void loadFutureAppointmentList(final FutureAppointmentsListener listener) {

        // Attempt 2017 service version if HappyTogether, otherwise go back to previous version if Auto Wait List, then back to 2012 service version.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {

            ResponseCallback<ServiceResponse> futureAppointmentsCallback = new ResponseCallback<ServiceResponse>() {
                @Override
                public void onFailure(WebServiceResult error) {
                    listener.onFailure(error);
                }

                @Override
                public void onSuccess(ServiceResponse serviceResponse) {

                    // Parse the AppointmentListResponse
                    AppointmentListResponse appointmentsListResponse = new AppointmentListResponse();

                    try {
                        XmlPullParser parser = XmlUtils.createPullParser(serviceResponse.getResponseXml());

                        appointmentsListResponse.parseXml(parser, "GetFutureAppointmentsResponse");

                        // Return to the listener.
                        listener.onSuccess(appointmentsListResponse, serviceResponse.getAdditionalItems());
                    }
                    catch (IOException | XmlPullParserException e) {
                        listener.onFailure(null);
                    }
                }
            };

            CustomAsyncTask task = new CustomAsyncTask(futureAppointmentsCallback);
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

            // Show ED visits if the feature is available.
            boolean hideEdVisits = !WPUser.hasFeature(EpicServicesAvailable2019.UPCOMING_ED_VISITS);

            try {
                task.setResponseClass(ServiceResponse.class);
                task.postForm("Visits/FutureAppointments",buildGetFutureAppointmentsRequest(true, hideEdVisits, false ), WPUser.getActiveIndex());
            } catch (IOException e) {
                listener.onFailure(new WebServiceResult(e));
            }
        } else {

            ResponseCallback<AppointmentListResponse> futureAppointmentsCallback = new ResponseCallback<AppointmentListResponse>() {
                @Override
                public void onFailure(WebServiceResult error) {
                    listener.onFailure(error);
                }

                @Override
                public void onSuccess(AppointmentListResponse response) {
                    listener.onSuccess(response, new ArrayList<>());
                }
            };

            CustomAsyncTask task = new CustomAsyncTask(futureAppointmentsCallback);

            // Specify path to the export method and which MyChart version to use.
            String methodName;
            String resultName;
            CustomAsyncTask.Namespace namespaceStr;
            if (WPUser.hasFeature(EpicServicesAvailable2014.AutoWaitList)) {
                // 2014 web service
                namespaceStr = CustomAsyncTask.Namespace.MyChart_2014_Service;
                methodName = "Visits/FutureAppointments";
                resultName = "GetFutureAppointmentsResponse";
            }
            else {
                // 2012 web service
                namespaceStr = CustomAsyncTask.Namespace.MyChart_2012_Service;
                methodName = "futureAppointments";
                resultName = "AppointmentListResult";
            }

            task.setNamespace(namespaceStr);
            task.getObjectWithNamespace(methodName, null, AppointmentListResponse.class, resultName, WPUser.getActiveIndex());
        }
    }

    /**
     * Loads the visit guide for the active user.
     */
    public static void loadVisitGuide(@NonNull final VisitGuideListener listener) {
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                GetVisitGuideResponse visitGuideResponse = XmlUtils.parseObject(response, "GetPatientVisitGuideResponse", GetVisitGuideResponse.class);
                if (visitGuideResponse == null) {
                    listener.onFailure(null);
                    return;
                }
                // The guide may come inline or behind a blob ticket. A blob is fetched only when
                // the inline data is null or empty and a ticket is present.
                if (visitGuideResponse.getData() == null || visitGuideResponse.getData().length <= 0) {

                    if (!StringUtils.isBlank(visitGuideResponse.getBlobResourceTicket())) {
                        // Need to make blob call to get the guide
                        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                        if(applicationComponentAPI != null){
                            UserContext userContext = applicationComponentAPI.getUserContext();
                            GeneratedBlobResourceWebServiceAPI.getInstance()
                                    .getGeneratedBlobResource(userContext, visitGuideResponse.getBlobResourceTicket(), null)
                                    .withListener(byteArray -> {
                                        visitGuideResponse.setData(byteArray);
                                        listener.onSuccess(visitGuideResponse);
                                    }).withErrorListener(webServiceResult -> {
                                listener.onFailure(null);
                            }).run();

                        } else {
                            listener.onFailure(null);
                        }
                    } else {
                        listener.onSuccess(visitGuideResponse);
                    }

                } else {
                    listener.onSuccess(visitGuideResponse);
                }

            }
        };

        CustomAsyncTask task = new CustomAsyncTask(callback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        // useBlobResourceTicket=true asks the server for a ticket rather than inline data. The
        // branch above handles both.
        String method = "visits/guide?useBlobResourceTicket=true";
        task.getData(method, WPUser.getActiveIndex());
    }

    /**
     * Loads past appointments.
     *
     * @param dat The DAT string sent with the request.
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    public static void loadPastAppointments(String dat, final PastAppointmentsPageListener listener) {

        ResponseCallback<AlertCollection> paApptsCallback = new ResponseCallback<AlertCollection>() {
            @Override
            public void onFailure(WebServiceResult error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(AlertCollection response) {
                String dat = null;
                HashMap extras = response.getExtras();
                if (extras != null) {
                    // LoadMoreDAT is the paging token passed on to the listener. A null token
                    // means there are no more pages.
                    dat = (String)extras.get("LoadMoreDAT");
                }

                listener.onSuccess(response.getItems(), dat);
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(paApptsCallback);
        task.setShowLoading(false);
        task.getList("appointments", new String[]{"past", dat},
                Appointment.class, "Appointment");
    }

    /**
     * Returns past appointment details to the listener.
     *
     * @param appointmentId The appointmentID of the appointment to load.
     * @param csn The CSN of the appointment to load.  Can be null.
     * @param orgInfo The organization info of the appointment.  Can be null.
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    public static void loadPastAppointmentDetails(String appointmentId, String csn, OrganizationInfo orgInfo, String orgId, final PastAppointmentListener listener) {

        // Attempt 2017 service version if HappyTogether, otherwise use the encounter service.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {

            ResponseCallback<ServiceResponse> queryAppointmentsCallback = new ResponseCallback<ServiceResponse>() {
                @Override
                public void onFailure(WebServiceResult error) {
                    listener.onFailure(error);
                }

                @Override
                public void onSuccess(ServiceResponse serviceResponse) {

                    // Parse the PastAppointment; a reply that cannot be read goes to onFailure
                    PastAppointment pastAppointmentResponse = new PastAppointment();
                    try {
                        XmlPullParser parser = XmlUtils.createPullParser(serviceResponse.getResponseXml());
                        pastAppointmentResponse.parseXml(parser, "GetPastAppointmentDetailsResponse");
                    } catch (IOException | XmlPullParserException e) {
                        listener.onFailure(new WebServiceResult(e));
                        return;
                    }

                    // Once the appointment is loaded, we must check if we have more AVS PDFs to load.
                    if (!TextHelper.isEmpty(orgId) && (pastAppointmentResponse.getOrganizationInfo() != null)) {
                        pastAppointmentResponse.getOrganizationInfo().setOrganizationId(orgId);
                    }
                    loadAvsPdfs(pastAppointmentResponse, orgInfo, orgId, listener);
                }
            };

            CustomAsyncTask task = new CustomAsyncTask(queryAppointmentsCallback);

            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

            try {
                task.setResponseClass(ServiceResponse.class);
                task.postForm("Visits/PastAppointmentDetails", buildGetPastAppointmentDetailsRequest(appointmentId, csn, orgInfo, orgId), WPUser.getActiveIndex());
            } catch (IOException e) {
                listener.onFailure(new WebServiceResult(e));
            }
        } else {

            // Older servers use the "encounter" service with only the appointment ID. csn, orgInfo
            // and orgId are not sent, and no AVS PDFs are loaded.
            ResponseCallback<PastAppointment> queryAppointmentsCallback = new ResponseCallback<PastAppointment>() {
                @Override
                public void onFailure(WebServiceResult error) {
                    listener.onFailure(error);
                }

                @Override
                public void onSuccess(PastAppointment response) {
                    listener.onSuccess(response);
                }
            };

            CustomAsyncTask task = new CustomAsyncTask(queryAppointmentsCallback);

            String[] params = {appointmentId};
            task.getObject("encounter",
                    params, PastAppointment.class, "Encounter");
        }
    }

    /**
     * Returns future appointment details to the listener or an error to the error listener.
     *
     * @param appointmentId The appointmentID of the appointment to load.
     * @param isCsnEncrypted Boolean to determine if the given appointmentID is an encrypted CSN.
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    public static void loadFutureAppointmentDetails(String appointmentId, boolean isCsnEncrypted, int visitCatBitFlags,
                                                    OrganizationInfo orgInfo, final AppointmentDetailsListener listener) {
        ResponseCallback<ServiceResponse> queryAppointmentsCallback = new ResponseCallback<ServiceResponse>() {
            @Override
            public void onFailure(WebServiceResult error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(ServiceResponse serviceResponse) {
                Appointment ptAppointment = new Appointment();
                try {
                    XmlPullParser parser = XmlUtils.createPullParser(serviceResponse.getResponseXml());
                    ptAppointment.parseXml(parser, "Appointment");
                    listener.onSuccess(ptAppointment);
                } catch (XmlPullParserException | IOException e) {
                    listener.onFailure(null);
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(queryAppointmentsCallback);

        // The 2017 namespace is used if either FDI links or HAPPY_TOGETHER is available, and the
        // 2014 namespace otherwise.
        if (WPUser.hasFeature(EpicServicesAvailable2017.APPOINTMENT_FDI_LINKS) || WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        } else {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        }

        if (visitCatBitFlags < 0){ // If not defined, we will use the active index
            visitCatBitFlags = WPUser.getActiveIndex();
        }

        try {
            task.setResponseClass(ServiceResponse.class);
            task.postForm("Visits/FutureAppointmentDetails", buildGetFutureAppointmentDetailsRequest(appointmentId, isCsnEncrypted, orgInfo), visitCatBitFlags);
        } catch (IOException e) {
            listener.onFailure(new WebServiceResult(e));
        }
    }

    /**
     * This method will call loadFutureAppointmentDetails with the default value for visitCatBitFlags.
     *
     * @param appointmentId The appointmentID of the appointment to load.
     * @param isCsnEncrypted Boolean to determine if the given appointmentID is an encrypted CSN.
     * @param orgInfo Org ID flags
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    public static void loadFutureAppointmentDetailsWithDefaultTimeout(String appointmentId, boolean isCsnEncrypted,
                                                                      OrganizationInfo orgInfo, final AppointmentDetailsListener listener) {
        // -1 stands for "not defined", and loadFutureAppointmentDetails replaces it with the
        // active index.
        loadFutureAppointmentDetails(appointmentId, isCsnEncrypted,-1, orgInfo, listener);
    }

    /**
     * Makes an asynchronous webservice call to mark the specified offers as viewed.
     */
    public static void markOffersAsViewed(List offers) {
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
            }

            @Override
            public void onSuccess(String response) {
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(callback);
        task.setShowLoading(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        String body = buildMarkOffersAsViewedRequest(offers);
        // This call is fire and forget: both callbacks are empty, so failures are silent and no
        // loading indicator is shown.
        if (!TextHelper.isEmpty(body)) {
            task.postForm("Visits/MarkOffersAsViewed", body, WPUser.getActiveIndex());
        }
    }

    /**
     * Loads past appointments to the listener or an error to the error listener.
     *
     * @param nextAppointmentList List containing the next appointment key for each organization.
     * @param listener The listener whose callback methods will be called once the request finishes.
     */
    public static void loadPastAppointmentList(List nextAppointmentList, final PastAppointmentsListener listener) {
        ResponseCallback<ServiceResponse> pastAppointmentsCallback = new ResponseCallback<ServiceResponse>() {
            @Override
            public void onFailure(WebServiceResult error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(ServiceResponse serviceResponse) {
                try {
                    // Parse the AppointmentListResponse
                    AppointmentListResponse pastAppointmentsResponse = new AppointmentListResponse();
                    XmlPullParser parser = XmlUtils.createPullParser(serviceResponse.getResponseXml());
                    pastAppointmentsResponse.parseXml(parser, "GetPastAppointmentsResponse");

                    // shouldLoadMore comes from the service response, while the per-organization
                    // paging state comes from the parsed nextAppointmentMap. Pass that map back in
                    // to load the next page.
                    listener.onSuccess(pastAppointmentsResponse.getAppointments(), pastAppointmentsResponse.getNextAppointmentMap(), serviceResponse.getAdditionalItems(), serviceResponse.hasMoreItems());
                } catch (Exception e) {
                    listener.onFailure(new WebServiceResult(e));
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(pastAppointmentsCallback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            task.setShowLoading(false);
            task.setResponseClass(ServiceResponse.class);
            task.postForm("Visits/PastAppointments", buildGetPastAppointmentsRequest(nextAppointmentList), WPUser.getActiveIndex());
        } catch (Exception e) {
            listener.onFailure(new WebServiceResult(e));
        }

    }
}
