/*
 * Builds the display state for one appointment's details once, in the constructor: text labels,
 * the cancel and check-in buttons, several flags and an optional check-in status card.
 * configureFromAppointment always runs first and sets the date, primary, provider, visit, duration
 * and instructions labels, the buttons and the access flags. After it, exactly one of
 * configureLocation (upcoming or past admissions) or configureActions (all other appointments)
 * fills the location labels. Most labels are CallbackDisplayText lambdas, so their strings come
 * from a Context only when a getXText accessor is called. User actions and card callbacks go to
 * the AppointmentActionListener and are dropped when it is null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentLocation;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;
import epic.mychart.android.library.shared.ViewModels.DateInfo;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements CheckInStatusListener so that the CheckInStatusViewModel created in configureActions
 * can report changes and selections back through onAppointmentChanged and onAppointmentSelected.
 */
public class AppointmentDetailsViewModel implements ViewModelMarker, CheckInStatusViewModel.CheckInStatusListener {
    private IProviderImageDataSource providerImageSource;
    private DisplayText dateLabel;
    private DisplayText primaryLabel;
    private DisplayText secondaryLabel;
    private DisplayText providerLabel;
    private DisplayText checkInLabel;
    private DisplayText roomLabel;
    private DisplayText locationLabel;
    private DisplayText instructionsLabel;
    private DisplayText visitLabel;
    private DisplayText departmentLabel;
    private ButtonViewModel cancelButton;
    private ButtonViewModel checkInButton;
    /**
     * Null when the appointment has no scheduled date; otherwise it pairs the adjusted date with
     * the appointment's time zone.
     */
    private DateInfo appointmentDate;

    /**
     * Stays null unless configureLocation finds a positive procedure count, and
     * getProcedureCountText treats null like a count of one or less.
     */
    private Integer procedureCount;

    private boolean cancellable = false;
    private boolean checkInButtonVisible = false;
    private boolean hasProviderInfo = false;
    private boolean pendingReview = false;
    private boolean showsActions = false;
    /**
     * Only telemedicine appointments set this, from isReadyToJoin; every other appointment keeps
     * false.
     */
    private boolean checkInComplete = false;
    private boolean hasSecurityAccess = false;
    private boolean isVirtualVisit = false;

    /**
     * Card text for the upcoming appointments section, built from the appointment each time it is
     * read with a Context.
     */
    private final DisplayText defaultLabel;
    /**
     * Holds a CheckInStatusViewModel or null. Only configureActions writes it, so for admissions
     * it keeps its initial null.
     */
    public final PEChangeObservable cardObservable = new PEChangeObservable<>(null);

    private final Appointment appointment;
    private final AppointmentActionListener listener;

    /**
     * The appointment is dereferenced at once and must not be null. The listener may be null;
     * every action method then returns without doing anything.
     */
    public AppointmentDetailsViewModel(Appointment appointment, AppointmentActionListener listener) {
        this.appointment = appointment;
        this.listener = listener;

        configureFromAppointment(appointment);

        // The admission test decides which location setup runs, and with it whether a check-in
        // status card can appear.
        if (appointment.isUpcomingOrPastAdmission()) {
            configureLocation(appointment);
        } else {
            configureActions(appointment);
        }

        // defaultLabel is final, so it must be assigned here in the constructor; the lambda reads
        // the appointment only when the text is requested.
        DisplayText.CallbackDisplayText defaultText = new DisplayText.CallbackDisplayText(context -> getUpcomingSectionText(appointment, context));
        defaultLabel = defaultText;
    }

    /**
     * Sets the fields that do not depend on the admission branch, in order: the date and primary
     * label, provider, summary and duration texts, the cancel and check-in buttons, telemedicine
     * flags, and access.
     */
    private void configureFromAppointment(Appointment appointment) {
        Date date = appointment.getAdjustedDateTime();
        Appointment.VisitCategory category = appointment.getVisitCategory();

        // With no scheduled date, both the date and the primary label are cleared, and only the
        // telemedicine step below can supply a primary label.
        if (!AppointmentDisplayManager.hasScheduledDate(appointment)) {
            setAppointmentDate(null);
            setPrimaryLabel(null);
        } else {
            TimeZone tz = appointment.getTimeZone();
            setAppointmentDate(new DateInfo(date, tz));
            // Unverified on-demand video visits keep their DateInfo but get no date-based primary
            // label.
            if (!appointment.isUnverifiedOnDemandVideoVisit()) {
                DisplayText.CallbackDisplayText primaryText = new DisplayText.CallbackDisplayText(context -> formatDateText(appointment, date, tz, context));
                setPrimaryLabel(primaryText);
            }
        }

        // This must come after the date block: for telemedicine it replaces any date-based primary
        // label with the eVisit status text.
        if (appointment.isTelemedicine()) {
            DisplayText.CallbackDisplayText primaryText = new DisplayText.CallbackDisplayText(context ->  getEVisitStatusText(appointment, context));
            setPrimaryLabel(primaryText);
        }

        Provider provider = appointment.getProvider();
        if (provider != null) {
            String name = provider.getName();
            // The image source is null when ProviderImageView.canShowImage rejects the provider.
            // With no provider at all, both the provider label and the image source stay null.
            Provider imageSource = ProviderImageView.canShowImage(provider) ? provider : null;
            setProviderLabel(new DisplayText.LiteralText(name));
            setProviderImageSource(imageSource);
        }

        DisplayText.CallbackDisplayText visitText = new DisplayText.CallbackDisplayText(context -> getSummaryText(context));
        setVisitLabel(visitText);
        // locationLabel receives the duration text, so getLocationText returns the duration, not a
        // place.
        locationLabel = AppointmentDisplayManager.getDurationText(appointment);
        setInstructionsLabel(appointment.getVisitTitle());

        // This local shadows the field, which is only written through setCancellable. For example,
        // a cancellable appointment that is in progress gets cancellable false, and cancelButton
        // stays null.
        boolean cancellable = AppointmentService.isCancellable(appointment);

        if (cancellable && !appointment.isInProgress()) {
            setCancellable(true);
            setCancelButton(new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointments_cancel_appointment_button_title), R.drawable.wp_icon_cancel));
        } else {
            setCancellable(false);
        }

        boolean canCheckIn;
        // An appointment with component appointments shows the check-in button if any eCheckIn is
        // still pending. A single appointment needs canCheckIn, and its own eCheckIn status must
        // not be Completed.
        if (appointment.hasComponentAppointments()) {
            canCheckIn = AppointmentDisplayManager.hasPendingEcheckIn(appointment);
        } else {
            canCheckIn = AppointmentDisplayManager.canCheckIn(appointment) && appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed;
        }

        setCheckInButtonVisible(canCheckIn);
        if (canCheckIn) {
            ButtonViewModel checkInButton = new ButtonViewModel();
            // The button title is resolved lazily, so it follows the appointment's eCheckIn state
            // at the time of binding.
            DisplayText.CallbackDisplayText buttonText = new DisplayText.CallbackDisplayText(context -> getCheckInStatusText(appointment, context));
            checkInButton.setText(buttonText);
            if (appointment.isTelemedicine()) {
                checkInButton.setIcon(R.drawable.wp_icon_questionnaire);
            } else {
                checkInButton.setIcon(R.drawable.wp_icon_check_in_online);
            }
            setCheckInButton(checkInButton);
        }

        // For telemedicine, being ready to join marks check-in complete and hides the actions.
        // Non-telemedicine appointments keep both flags false.
        if (appointment.isTelemedicine()) {
            boolean readyToJoin = AppointmentDisplayManager.isReadyToJoin(appointment);
            setCheckInComplete(readyToJoin);
            setShowsActions(!readyToJoin);
        }

        setPendingReview(AppointmentDisplayManager.hasBarcodeEntry(appointment));

        // Upcoming admissions and labor and delivery visits without procedures grant access as well.
        boolean canAskABC = category == Appointment.VisitCategory.UpcomingAdmission || category == Appointment.VisitCategory.UpcomingLD;
        // Example: an UpcomingAdmission with 2 procedures fails this test, so access then depends
        // only on the APPTDETAILS security point or on the appointment being external.
        canAskABC = canAskABC && appointment.getProcedureCount() == 0;
        // The security point is checked for whichever person WPUser reports as current when the
        // view model is built.
        boolean hasAppointmentsDetailsSecurityAccess = MyChartPerson.hasSecurityPoint("APPTDETAILS", WPUser.getCurrentPerson());
        setHasSecurityAccess(hasAppointmentsDetailsSecurityAccess || appointment.isExternal() || canAskABC);
        setVirtualVisit(appointment.isTelemedicine());
    }

    /**
     * Runs only for appointments that are not admissions. It sets the check-in card, the
     * expected-time label, the department name and address, the room, and the provider-info flag.
     */
    private void configureActions(Appointment appointment) {
        if (CheckInStatusViewModel.shouldShowCheckInStatus(appointment)) {
            CheckInStatusViewModel checkInStatusVM = new CheckInStatusViewModel(appointment, this);
            cardObservable.setValue(checkInStatusVM);
        } else {
            cardObservable.setValue(null);
        }
        // Upcoming ED visits get no check-in label; all other appointments get the expected-time
        // text, computed when it is read.
        if (!appointment.isUpcomingED()) {
            DisplayText.CallbackDisplayText checkInText = new DisplayText.CallbackDisplayText(context -> getVisitDescription(context));
            setCheckInLabel(checkInText);
        } else {
            setCheckInLabel(null);
        }

        // With no department, dateLabel, secondaryLabel and roomLabel all stay null.
        Department department = appointment.getDepartment();
        if (department != null) {
            String locationName = department.getName();
            boolean shouldDisplay = AppointmentDisplayManager.isEligibleForDisplay(appointment);
            // In this branch dateLabel carries the department name and secondaryLabel its address,
            // and both are set only when the appointment is eligible for display.
            if (shouldDisplay) {
                setDateLabel(new DisplayText.LiteralText(locationName));
                setSecondaryLabel(new DisplayText.LiteralText(AppointmentDisplayManager.getDepartmentAddress(appointment)));
            }

            String location = AppointmentDisplayManager.getLocationName(appointment);
            // A blank location name maps to null, so getRoomText returns null and not an empty
            // string.
            if (!StringUtils.isBlank(location)) {
                roomLabel = new DisplayText.LiteralText(location);
            } else {
                roomLabel = null;
            }
        }

        // The provider-info flag simply mirrors whether the appointment is external.
        setHasProviderInfo(appointment.isExternal());
    }

    /**
     * Maps the eVisit status, computed with a flag for whether eCheckIn is Completed, to a string.
     * READ_MESSAGE, UNDER_REVIEW and DELETED_RESPONSE share one string, and any status not listed
     * falls to the not-yet-submitted text.
     */
    private String getEVisitStatusText2(Appointment appointment, Context context) {
        switch (appointment.getEVisit().getEVisitStatus(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed)){
            case NEW_MESSAGE:
                return context.getString(R.string.wp_futureappointment_evisit_status_new_message);
            case READ_MESSAGE:
            case UNDER_REVIEW:
            case DELETED_RESPONSE:
                return context.getString(R.string.wp_futureappointment_evisit_status_under_review);
            case SUBMITTED:
                return context.getString(R.string.wp_futureappointment_evisit_status_submitted);
            default:
                return context.getString(R.string.wp_futureappointment_evisit_status_not_yet_submitted);
        }
    }

    /**
     * Delegates the check-in button title to the display manager.
     */
    private static String getCheckInStatusText(Appointment appointment, Context context) {
        return AppointmentDisplayManager.getEcheckinTitle(context, appointment);
    }

    /**
     * Forwards to getEVisitStatusText2 unchanged.
     */
    private String getEVisitStatusText(Appointment appointment, Context context){
        return getEVisitStatusText2(appointment, context);
    }

    /**
     * Supplies the section-specific card text that defaultLabel resolves.
     */
    private static String getUpcomingSectionText(Appointment appointment, Context context) {
        return AppointmentDisplayManager.getVoiceOverCardText(context, appointment, AppointmentDisplayManager.FutureAppointmentSection.UpcomingAppointmentsSection);
    }

    /**
     * Returns null while a TBD time is shown. getVisitDescription, by contrast, always asks for
     * the expected time.
     */
    private String getExpectedTimeTextIfKnown(Context context) {
        if (appointment.isTimeTbdShown()) {
            return null;
        }

        return AppointmentDisplayManager.getExpectedTimeText(context, appointment);
    }

    /**
     * An upcoming ED visit that has not started is shown as an expected date, with day of week and
     * full month. Everything else uses the FULL format. Both use the appointment's zone tz, not
     * the device zone.
     */
    private static String formatDateText(Appointment appointment, Date date, TimeZone tz, Context context) {
        if (appointment.isUpcomingED() && !appointment.isInProgress()) {
            //Expected
            return context.getString(R.string.wp_ed_visit_expected_date,
                    DateUtil.formatDateInZone(context, date, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, tz));
        }
        return DateUtil.formatDateInZone(context, date, DateUtil.DateFormatType.FULL, tz);
    }

    private String getVisitDescription(Context context) {
        return AppointmentDisplayManager.getExpectedTimeText(context, appointment);
    }

    /**
     * Runs only for upcoming or past admissions. It sets the expected-time label, the inpatient
     * unit as room, the location or department text, the address, the procedure count and the
     * provider-info flag.
     */
    private void configureLocation(Appointment appointment) {
        AppointmentLocation apptLoc = appointment.getAppointmentLocation();
        String appointmentLocationText = apptLoc == null ? null : apptLoc.getDescription();
        Department dept = appointment.getDepartment();
        String departmentText = dept == null? null : dept.getName();

        DisplayText.CallbackDisplayText checkInText = new DisplayText.CallbackDisplayText(context -> getExpectedTimeTextIfKnown(context));
        setCheckInLabel(checkInText);

        // For admissions the room comes from the inpatient unit; a blank result leaves roomLabel
        // null.
        String location = AppointmentDisplayManager.getInpatientUnit(appointment);
        if (!StringUtils.isBlank(location)) {
            roomLabel = new DisplayText.LiteralText(location);
        } else {
            roomLabel = null;
        }

        // Show the location's address when there is one; otherwise fall back to the department name.
        if (!StringUtils.isBlank(appointmentLocationText)) {
            setDepartmentLabel(new DisplayText.LiteralText(appointmentLocationText));
        }
        else if (!appointment.isTelemedicine() && !StringUtils.isBlank(departmentText)) {
            // The location description goes to departmentLabel, but the department-name fallback
            // goes to dateLabel, and telemedicine appointments get no fallback.
            setDateLabel(new DisplayText.LiteralText(departmentText));
        }

        // The department address is set on its own terms, whichever branch above ran, unless the
        // appointment is shown as external.
        if (!appointment.isExternalDisplay() && dept != null) {
            setSecondaryLabel(new DisplayText.LiteralText(dept.getAddress()));
        }

        // Only positive counts are stored; zero leaves procedureCount null.
        int procedures = appointment.getProcedureCount();
        if (procedures > 0) {
            setProcedureCount(procedures);
        }

        setHasProviderInfo(appointment.isExternal());
    }

    /**
     * Yields the arrival time only when the appointment's time has changed; otherwise the visit
     * label resolves to null.
     */
    private String getSummaryText(Context context) {
        if (AppointmentDisplayManager.hasTimeChanged(appointment)) {
            return AppointmentDisplayManager.getArrivalTime(context, appointment);
        }
        return null;
    }

    /**
     * Each text accessor returns null when its label was never set and otherwise resolves the
     * DisplayText with the given Context.
     */
    public String getPrimaryText(Context context) {
        return primaryLabel == null? null : primaryLabel.getString(context);
    }

    public String getSecondaryText(Context context) {
        return secondaryLabel == null ? null : secondaryLabel.getString(context);
    }

    public String getDateText(Context context) {
        return dateLabel == null? null : dateLabel.getString(context);
    }

    public String getProviderText(Context context) {
        return providerLabel == null ? null : providerLabel.getString(context);
    }

    public String getCheckInText(Context context) {
        return checkInLabel == null ? null : checkInLabel.getString(context);
    }

    public String getDepartmentText(Context context) {
        return departmentLabel == null ? null : departmentLabel.getString(context);
    }

    public String getRoomText(Context context) {
        return roomLabel == null ? null : roomLabel.getString(context);
    }

    public String getLocationText(Context context) {
        return locationLabel == null ? null : locationLabel.getString(context);
    }

    public String getInstructionsText(Context context) {
        return instructionsLabel == null ? null : instructionsLabel.getString(context);
    }

    public String getVisitText(Context context) {
        return visitLabel == null ? null : visitLabel.getString(context);
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public boolean isPendingReview() {
        return pendingReview;
    }

    public ButtonViewModel getCancelButton() {
        return cancelButton;
    }

    public ButtonViewModel getCheckInButton() {
        return checkInButton;
    }

    public boolean isCheckInButtonVisible() {
        return checkInButtonVisible;
    }

    public IProviderImageDataSource getProviderImageSource() {
        return providerImageSource;
    }

    public DateInfo getAppointmentDate() {
        return appointmentDate;
    }

    public boolean hasProviderInfo() {
        return hasProviderInfo;
    }

    public boolean isShowsActions() {
        return showsActions;
    }

    /**
     * The setters only assign fields; views see new values on their next getter call.
     */
    public void setPrimaryLabel(DisplayText primaryLabel) {
        this.primaryLabel = primaryLabel;
    }

    public void setSecondaryLabel(DisplayText secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    public void setDateLabel(DisplayText dateLabel) {
        this.dateLabel = dateLabel;
    }

    public void setProviderLabel(DisplayText providerLabel) {
        this.providerLabel = providerLabel;
    }

    public void setCheckInLabel(DisplayText checkInLabel) {
        this.checkInLabel = checkInLabel;
    }

    public void setDepartmentLabel(DisplayText departmentLabel) {
        this.departmentLabel = departmentLabel;
    }

    public void setInstructionsLabel(DisplayText instructionsLabel) {
        this.instructionsLabel = instructionsLabel;
    }

    public void setVisitLabel(DisplayText visitLabel) {
        this.visitLabel = visitLabel;
    }

    public void setProviderImageSource(IProviderImageDataSource providerImageSource) {
        this.providerImageSource = providerImageSource;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void setCheckInComplete(boolean checkInComplete) {
        this.checkInComplete = checkInComplete;
    }

    public void setPendingReview(boolean pendingReview) {
        this.pendingReview = pendingReview;
    }

    public void setCancelButton(ButtonViewModel cancelButton) {
        this.cancelButton = cancelButton;
    }

    public void setCheckInButtonVisible(boolean checkInButtonVisible) {
        this.checkInButtonVisible = checkInButtonVisible;
    }

    public void setCheckInButton(ButtonViewModel checkInButton) {
        this.checkInButton = checkInButton;
    }

    public void setAppointmentDate(DateInfo appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public void setHasProviderInfo(boolean hasProviderInfo) {
        this.hasProviderInfo = hasProviderInfo;
    }

    public void setShowsActions(boolean showsActions) {
        this.showsActions = showsActions;
    }

    public void setHasSecurityAccess(boolean hasSecurityAccess) { this.hasSecurityAccess = hasSecurityAccess; }

    public void setVirtualVisit(boolean virtualVisit){
        isVirtualVisit = virtualVisit;
    }

    public void setProcedureCount(Integer procedureCount){
        this.procedureCount = procedureCount;
    }


    public boolean isCheckInComplete() {
        return checkInComplete;
    }

    public boolean hasSecurityAccess(){ return hasSecurityAccess; }

    /**
     * The plural string appears only for more than one procedure. For example, a count of 3 yields
     * the quantity string with 3, while a count of 1 or null yields null.
     */
    public String getProcedureCountText(Context context){
        if (procedureCount != null && procedureCount > 1) {
            return context.getResources().getQuantityString(R.plurals.wp_appointment_number_upcoming_procedures, procedureCount, procedureCount);
        }
        return null;
    }

    public boolean isVirtualVisit(){
        return isVirtualVisit;
    }

    /**
     * Despite its name, this forwards to the listener's onCheckIn.
     */
    public void onViewDetails() {
        if (listener == null) { return; }
        listener.onCheckIn(appointment);
    }

    /**
     * Forwards to the listener's onRefresh with this view model's appointment.
     */
    public void onShowDetails() {
        if (listener == null) { return; }
        listener.onRefresh(appointment);
    }

    public void onReschedule() {
        if (listener == null) { return; }
        listener.onReschedule(appointment);
    }

    /**
     * The cancellation type is derived from the appointment here, so the listener receives it
     * ready-made.
     */
    public void cancelAppointment() {
        if (listener == null) { return; }

        AppointmentService.AppointmentCancellationType cancellationType = AppointmentService.getCancellationType(appointment);
        listener.onCancel(appointment, cancellationType);
    }

    /**
     * The parameter shadows the field, so the listener refreshes the appointment the card reports,
     * which need not be this view model's appointment.
     */
    @Override
    public void onAppointmentChanged(Appointment appointment) {
        if (listener == null) { return; }
        listener.onRefresh(appointment);
    }

    @Override
    public void onAppointmentSelected(Appointment appointment) {
        if (listener == null) { return; }
        listener.onSelected(appointment);
    }

    /**
     * Returns the appointment's organization infos as a raw List.
     */
    public List getProcedures(){
        return appointment.getOrganizationInfos();
    }

    /**
     * Returns false at once when location services are off. Otherwise it needs coordinates or an
     * address, and canNavigateTo must also pass.
     */
    public boolean hasNavigableLocation(Context context) {
        if (!LocationUtil.isLocationEnabled(context)) {
            return false;
        }

        return (LocationUtil.hasLocationCoordinates(appointment) || LocationUtil.hasLocationAddress(appointment)) &&
                LocationUtil.canNavigateTo(appointment, context);
    }

    public DisplayText getDefaultLabel() {
        return defaultLabel;
    }

    /**
     * Receives every user action and card callback this view model forwards, each with the
     * appointment it concerns.
     */
    public interface AppointmentActionListener {
        void onCheckIn(Appointment appointment);
        void onReschedule(Appointment appointment);
        void onRefresh(Appointment appointment);
        void onCancel(Appointment appointment, AppointmentService.AppointmentCancellationType type);
        void onSelected(Appointment appointment);
    }
}
