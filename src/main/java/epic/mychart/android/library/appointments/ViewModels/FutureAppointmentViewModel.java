/*
 * Loads one upcoming appointment by its contact serial number, turns it into an ordered list of
 * detail sections, and passes the actions raised by those sections on to the hosting screen as
 * events. configure only stores the starting inputs. reloadAppointment or loadAppointmentById then
 * calls loadAppointment, which clears the current state and calls AppointmentService. On success
 * it merges the just-scheduled details, the wait list entry and the organization info into the
 * result, then hands the result to the nested FutureDetailsSectionManager. The section manager
 * creates a child view model for each visible section type and registers this class as that
 * child's listener, so child callbacks arrive here and are fired again on the public observables.
 * The appointment field is shared by the load, offer-response, banner and change-action paths, and
 * it is null while a load is running and after a failed or empty load.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.custominterfaces.DismissListener;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * View model for a future appointment
 */
public class FutureAppointmentViewModel extends ViewModel
        implements VisitDetailsViewModel.Listener, TimeAndWaitListViewModel.Listener, LocationViewModel.Listener,
        QuestionnairesViewModel.Listener, CancelAppointmentViewModel.Listener, CustomFeatureViewModel.Listener,
        WaitListOfferViewModel.WaitListOfferListener, FutureAppointmentConfirmViewModel.ConfirmationListener,
        EcheckinDetailViewModel.EcheckinEventListener, AppointmentItemsViewModel.ItemSelectionListener,
        CopayDetailViewModel.Listener, VisitGuideViewModel.Listener,
        CheckInStatusViewModel.CheckInStatusListener, BannerViewModel.BannerActionListener,
        BluetoothCheckInViewModel.BluetoothCallbacks {

    /**
     * Serial number given to configure. reloadAppointment uses it only while no appointment is
     * loaded; after that it uses the loaded appointment's own serial number.
     */
    private String contactSerialNumber;
    /**
     * The loaded appointment. It is null before the first load, during every load
     * (clearAppointment nulls it) and after a failed or empty result, and handleChangeAction does
     * nothing while it is null.
     */
    private Appointment appointment;
    /**
     * Organization given to configure. The first load uses it, and getOrganizationInfo falls back
     * to it while no appointment is loaded.
     */
    private OrganizationInfo organizationInfo;
    /**
     * Copied onto every appointment that loads successfully and read by showJustScheduledBanner;
     * setJustScheduledDetails can replace it between loads.
     */
    private JustScheduledDetails justScheduledDetails;
    /**
     * Wait list entry from configure. It is attached to the loaded appointment only when the
     * service result has no entry of its own.
     */
    private WaitListEntry waitListEntry;
    /**
     * Only the first load honours this flag; reloadAppointment passes false once an appointment is
     * loaded.
     */
    private boolean useCache;
    /**
     * While true, isEcheckInIncomplete returns false, so reloading the same appointment does not
     * fire fdiLinksObservable a second time.
     */
    private boolean echeckInIncompleteShown; // reset when a different appointment is loaded
    /**
     * Read with arrivalNotified after a successful load: the arrival screen opens only when this
     * is true and arrivalNotified is false.
     */
    private boolean arrivalPending;
    /**
     * isPendingJoin also returns this flag. Once it is true, later loads do not start the arrival
     * screen again.
     */
    private boolean arrivalNotified; // set once the arrival notification screen has been opened

    //region PUBLIC OBSERVABLES
    /**
     * Provides display configuration for an appointment.
     */
    public final FutureDetailsSectionManager sectionManager = new FutureDetailsSectionManager();

    /**
     * Drives the start video button.
     */
    public final StartVideoButtonViewModel videoButtonViewModel = new StartVideoButtonViewModel();

    /**
     * Provides the text for a banner view.
     * A null value means the banner should be fully removed.
     */
    public final PEChangeObservable<DisplayText> externalActionsUnavailableText = new PEChangeObservable<>(null);

    /**
     * Denotes that the appointment is being loaded.
     * true = loading, false = not loading.
     */
    public final PEChangeObservable<Boolean> loadingObservable = new PEChangeObservable<>(false);

    /**
     * Indicates whether or not the video button should be shown.
     */
    public final PEChangeObservable<Boolean> videoCardVisibleObservable = new PEChangeObservable<>(false);

    /**
     * Fired when a loaded appointment is on demand.
     */
    public final PEEventObservable reloadObservable = new PEEventObservable();

    public final PEEventObservable arrivalEventObservable = new PEEventObservable();

    /**
     * Data contains organization information.
     */
    public final PEEventInfoObservable<OrganizationInfo> orgInfoObservable = new PEEventInfoObservable<>();

    /**
     * Data contains details for a just scheduled appointment.
     */
    public final PEEventInfoObservable<JustScheduledDetails> justScheduledEvent = new PEEventInfoObservable<>();

    /**
     * Data is a telemedicine appointment that cannot be joined until eCheck-In is completed.
     */
    public final PEEventInfoObservable<Appointment> fdiLinksObservable = new PEEventInfoObservable<>();

    /**
     * Tells the fragment to load the FDI links; the data is told when they are loaded.
     */
    public final PEEventInfoObservable<DismissListener> loadFeaturesEvent = new PEEventInfoObservable<>();

    /**
     * Data contains a custom feature and its list.
     */
    public final PEEventInfoObservable<CustomFeatureEvent> customFeatureLinkEvent = new PEEventInfoObservable<>();

    /**
     * Data contains a custom feature and its list.
     */
    public final PEEventInfoObservable<CustomFeatureEvent> customFeatureEvent = new PEEventInfoObservable<>();

    /**
     * Data contains a location and name.
     */
    public final PEEventInfoObservable<LocationEvent> locationEvent = new PEEventInfoObservable<>();

    /**
     * Data is the appointment.
     */
    public final PEEventInfoObservable<Appointment> echeckinRequiredEvent = new PEEventInfoObservable<>();

    /**
     * Data is a string.
     */
    public final PEEventInfoObservable<String> messageObservable = new PEEventInfoObservable<>();

    /**
     * Data has two strings.
     */
    public final PEEventInfoObservable<TextPair> textPairEvent = new PEEventInfoObservable<>();

    /**
     * Data is the result of a failed wait list offer response.
     */
    public final PEEventInfoObservable<WebServiceResult> offerFailedEvent = new PEEventInfoObservable<>();

    /**
     * Data has details about the wait list response.
     */
    public final PEEventInfoObservable<AppointmentListViewModel.OfferResponseResult> offerResultEvent = new PEEventInfoObservable<>();

    /**
     * Tells the fragment to show a dialog.
     */
    public final PEEventObservable infoDialogObservable = new PEEventObservable();

    /**
     * Data has details about the feature result.
     */
    public final PEEventInfoObservable<WebServiceResult> featureActionObservable = new PEEventInfoObservable<>();

    /**
     * Data has details about the offer result.
     */
    public final PEEventInfoObservable<WebServiceResult> offerResultObservable = new PEEventInfoObservable<>();

    /**
     * Data has details about the wait list entry.
     */
    public final PEEventInfoObservable<WaitListEntry> waitListEntryObservable = new PEEventInfoObservable<>();

    /**
     * Data has details about the wait list entry.
     */
    public final PEEventInfoObservable<WaitListEntry> waitListRemoveObservable = new PEEventInfoObservable<>();

    /**
     * Tells the fragment to show cancellation chooser.
     */
    public final PEEventObservable showChangeOptionsEvent = new PEEventObservable();

    /**
     * Data has details about the appointment rescheduling.
     */
    public final PEEventInfoObservable<Appointment> rescheduleEvent = new PEEventInfoObservable<>();

    /**
     * Fired to book a further appointment, from the just-scheduled banner.
     */
    public final PEEventInfoObservable<Appointment> ticketSchedulingEvent = new PEEventInfoObservable<>();

    /** Fired when confirming the appointment failed. */
    public final PEEventInfoObservable<WebServiceResult> confirmErrorEvent = new PEEventInfoObservable<>();

    /** Fired from the eCheck-In item: additional steps of a done eCheck-In, or the visits of a composite appointment. */
    public final PEEventInfoObservable<Appointment> additionalStepsEvent = new PEEventInfoObservable<>();
    /**
     * Fired when eCheck-In is tapped on an appointment that has component appointments, so the
     * screen can ask which visit to check in for.
     */
    public final PEEventInfoObservable<Appointment> echeckinPopupEvent = new PEEventInfoObservable<>();

    /** Fired from the copay item: pay the copay, or choose the visit of a composite appointment first. */
    public final PEEventInfoObservable<Appointment> payCopayEvent = new PEEventInfoObservable<>();
    /**
     * Fired by onCopayTapped instead of payCopayEvent when the tapped appointment has component
     * appointments.
     */
    public final PEEventInfoObservable<Appointment> copayPopupEvent = new PEEventInfoObservable<>();

    /** Fired from the visit guide item to load and show the guide. */
    public final PEEventObservable visitGuideEvent = new PEEventObservable();

    /** Fired from the questionnaires item for a composite appointment, to choose a visit. */
    public final PEEventInfoObservable<Appointment> questionnairePopupEvent = new PEEventInfoObservable<>();

    /** Fired when the patient accepts or declines a wait list offer. */
    public final PEEventInfoObservable<WaitListEntry> waitListAcceptEvent = new PEEventInfoObservable<>();
    /**
     * Fired by onOfferDeclined with the entry. The service call that declines the offer is made
     * separately, through declineWaitListOffer.
     */
    public final PEEventInfoObservable<WaitListEntry> waitListDeclineEvent = new PEEventInfoObservable<>();

    /** Screen requests the detail sections do not raise yet; the screen binds them. */
    public final PEEventObservable finishEvent = new PEEventObservable();
    public final PEEventInfoObservable<OrganizationInfo> detailsUnavailableEvent = new PEEventInfoObservable<>();
    public final PEEventObservable waitListConfirmationEvent = new PEEventObservable();
    public final PEEventInfoObservable<WebServiceResult> offerUnavailableEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WebServiceResult> waitListRemoveErrorEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> addToCalendarEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<String> titleEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> messagesEvent = new PEEventInfoObservable<>();
    /**
     * Fired by onBluetoothDisabled; it carries no data.
     */
    public final PEEventObservable arrivalSetupEvent = new PEEventObservable();
    /**
     * Fired by onDetailsRequested with the text that the tapped section supplied.
     */
    public final PEEventInfoObservable<DisplayText> toastEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> popupUpdateEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> videoParticipantsEvent = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment to direct-cancel.
     */
    public final PEEventInfoObservable<Appointment> directCancelEvent = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment to request-cancel.
     */
    public final PEEventInfoObservable<Appointment> requestCancelEvent = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment to call-cancel.
     */
    public final PEEventInfoObservable<Appointment> callToCancelEvent = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment that cannot be cancelled.
     */
    public final PEEventInfoObservable<Appointment> cannotCancelEvent = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment tapped on.
     */
    public final PEEventInfoObservable<Appointment> appointmentTapObservable = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment.
     */
    public final PEEventInfoObservable<Appointment> detailsObservable = new PEEventInfoObservable<>();

    /**
     * Data has details about the feature result.
     */
    public final PEEventInfoObservable<WebServiceResult> featureResultObservable = new PEEventInfoObservable<>();

    /**
     * Data has details about the check-in.
     */
    public final PEEventInfoObservable<Appointment> echeckinEvent = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment.
     */
    public final PEEventInfoObservable<Appointment> telemedicineEvent = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment.
     */
    public final PEEventInfoObservable<Appointment> joinObservable = new PEEventInfoObservable<>();

    /**
     * Data has details about the appointment.
     */
    public final PEEventInfoObservable<Appointment> errorObservable = new PEEventInfoObservable<>();

    /**
     * Data tells the fragment to refresh the appointment.
     */
    public final PEEventObservable refreshObservable = new PEEventObservable();

    /**
     * Data has details about the cancellation.
     */
    public final PEEventInfoObservable<DisplayText> cancelInfoObservable = new PEEventInfoObservable<>();

    /**
     * Data has details about the organization
     */
    public final PEEventInfoObservable<OrganizationEvent> questionnaireEvent = new PEEventInfoObservable<>();

    /**
     * Data contains the appointment
     */
    public final PEEventInfoObservable<Appointment> statusObservable = new PEEventInfoObservable<>();

    /**
     * Data tells the dialog to dismiss
     */
    public final PEEventObservable dismissObservable = new PEEventObservable();

    /**
     * Data contains the appointment
     */
    public final PEEventInfoObservable<Appointment> offerObservable = new PEEventInfoObservable<>();

    /**
     * Data contains the appointment, or null
     */
    public final PEEventInfoObservable<Appointment> arrivalEvent = new PEEventInfoObservable<>();

    /**
     * Data contains the appointment
     */
    public final PEEventInfoObservable<Appointment> statusUpdateObservable = new PEEventInfoObservable<>();

    /**
     * Data contains the appointment
     */
    public final PEEventInfoObservable<Appointment> joinStatusObservable = new PEEventInfoObservable<>();

    /**
     * Data contains the appointment
     */
    public final PEEventInfoObservable<Appointment> videoObservable = new PEEventInfoObservable<>();
    //endregion

    public FutureAppointmentViewModel() {
        // The manager needs its owner before any configuration is applied, because every section
        // view model it creates gets the owner as its listener.
        sectionManager.owner = this;
    }

    /**
     * Configures the appointment details.
     *
     * @param contactSerialNumber The contact serial number of the appointment.
     * @param useCache            Whether or not to use a cached response.
     * @param organizationInfo    The organization info.
     * @param waitListEntry       The associated wait list entry.
     */
    public void configure(String contactSerialNumber,
                          boolean useCache,
                          OrganizationInfo organizationInfo,
                          WaitListEntry waitListEntry,
                          JustScheduledDetails justScheduledDetails,
                          boolean arrivalPending,
                          boolean arrivalNotified) {
        // Nothing is loaded here; the values take effect only when reloadAppointment or
        // loadAppointmentById runs.
        this.contactSerialNumber = contactSerialNumber;
        this.useCache = useCache;
        this.organizationInfo = organizationInfo;
        this.justScheduledDetails = justScheduledDetails;
        this.waitListEntry = waitListEntry;
        // arrivalPending and arrivalNotified together decide, in the load callback, whether the
        // arrival notification screen is started.
        this.arrivalPending = arrivalPending;
        this.arrivalNotified = arrivalNotified;
    }

    /**
     * Checks if we should show the FDI dialog.
     * The dialog is only requested when the FDI links feature is available and the web server has no options set.
     */
    private void checkFdiLinks(Context context) {
        // The method returns without firing anything unless the current user has the FDI links
        // feature.
        if (!WPUser.hasFeature(EpicServicesAvailable2017.APPOINTMENT_FDI_LINKS)) {
            return;
        }

        // getCurrentOrNew returns the current web server or a new one. When it has custom headers,
        // the event is not fired and no refresh follows.
        if (WebServer.getCurrentOrNew().getCustomHeaders() != null) {
            return;
        }

        // Once the dialog is dismissed, refresh the get ready section
        loadFeaturesEvent.fire(new DismissListener() {
            @Override
            public void onDismiss() {
                // The listener runs when the dialog closes, possibly after a reload has cleared or
                // replaced the appointment. It therefore checks that sections exist and reads the
                // appointment field at dismiss time, not the appointment from when the event
                // fired.
                if (sectionManager.hasConfiguration() && appointment != null) {
                    // Only the GET_READY section is rebound. Location permission and the enabled
                    // state are read fresh from the context when the dialog closes.
                    sectionManager.refreshSections(new ArrayList<FutureDetailsSectionType>() {{
                        add(FutureDetailsSectionType.GET_READY);
                    }}, new AppointmentEntry(appointment,
                            LocationUtil.hasLocationPermission(context), LocationUtil.isLocationEnabled(context)));
                }
            }
        });
    }

    /**
     * The context is captured by the callback, which uses it to load images, read strings, check
     * location and start the arrival activity. The waitListEntry and organizationInfo parameters
     * shadow the fields of the same names.
     */
    private void loadAppointment(final Context context, String contactSerialNumber, boolean useCache, final WaitListEntry waitListEntry, final OrganizationInfo organizationInfo) {
        // A blank serial number makes the call a no-op: nothing is cleared and loadingObservable
        // is not touched.
        if (StringUtils.isBlank(contactSerialNumber)) {
            return;
        }

        // Only clear the flagged state if we are transitioning between two appointments
        if (appointment != null && !contactSerialNumber.equals(appointment.getContactSerialNumber())) {
            // Loading the same serial number again keeps the flag set, so the eCheck-In prompt is
            // not repeated for one appointment.
            echeckInIncompleteShown = false;
        }

        // Clearing before the request empties the sections, hides the video button and removes the
        // banner, so the previous appointment's data is not shown while the new one loads.
        clearAppointment();
        loadingObservable.setValue(true);
        // The result arrives through the listener, and each branch first sets loading back to
        // false.
        AppointmentService.loadFutureAppointmentDetailsWithDefaultTimeout(
                contactSerialNumber, useCache, organizationInfo, new AppointmentService.AppointmentDetailsListener() {
                    @Override
                    public void onFailure(WebServiceResult error) {
                        loadingObservable.setValue(false);
                        // This passes the justScheduledDetails field, not a value from the
                        // response: the field's details are shown when they have content, and
                        // otherwise the organization info is sent.
                        postDetailsOrInfo(justScheduledDetails, organizationInfo);
                        appointment = null;
                        // clearAppointment runs again after the event, so the sections, video
                        // button and banner stay empty after a failure.
                        clearAppointment();
                    }

                    @Override
                    public void onSuccess(Appointment details) {
                        loadingObservable.setValue(false);
                        // A result with neither a contact serial number nor an appointment id
                        // counts as empty. It is handled like a failure, except that the
                        // just-scheduled details come from the result.
                        if (StringUtils.isBlank(details.getContactSerialNumber())
                                && StringUtils.isBlank(details.getAppointmentId())) {
                            postDetailsOrInfo(details.getJustScheduledDetails(), organizationInfo);
                            appointment = null;
                            clearAppointment();
                        } else {
                            // From here on, appointment and details refer to the same object, so
                            // setting a value on either one changes both.
                            appointment = details;
                            // The view model's own just-scheduled details override whatever the
                            // service returned; a null field keeps the service's details.
                            if (justScheduledDetails != null) {
                                appointment.setJustScheduledDetails(justScheduledDetails);
                            }
                            // An entry already in the result wins; the configured entry only fills
                            // the gap, and that entry may itself be null.
                            if (appointment.getWaitListEntry() == null) {
                                details.setWaitListEntry(waitListEntry);
                            }
                            // A passed-in organization replaces the result's organization. If its
                            // name is blank, the name is first copied from the result. For
                            // example, a passed organization with an empty name and a result
                            // organization named North Clinic leaves the passed object named North
                            // Clinic and attached to the appointment. The passed object itself is
                            // changed.
                            if (organizationInfo != null) {
                                if (StringUtils.isBlank(organizationInfo.getOrganizationName())
                                        && details.getOrganizationInfo() != null) {
                                    organizationInfo.setOrganizationName(details.getOrganizationInfo().getOrganizationName());
                                }

                                details.setOrganizationInfo(organizationInfo);
                            }


                            // Base path for image URLs; it stays null when there is no
                            // organization context or no organization.
                            String baseUrl = null;
                            if (ContextProvider.get().getOrganizationContext() != null && ContextProvider.get().getOrganizationContext().getOrganization() != null) {
                                baseUrl = ContextProvider.get().getOrganizationContext().getOrganization().getBaseImageUrlPath();
                            }

                            // Every contextual feature gets a bitmap and an image label here,
                            // before the sections that display the features are built.
                            for (CustomFeature btn : details.getContextualFeatures()) {
                                // A blank image URL is replaced with the built-in emblem name
                                // before the first load attempt.
                                if (StringUtils.isBlank(btn.getDisplayImageUrl())) {
                                    btn.setImageUrl("_emblem_circlewitharrow");
                                }

                                //Load the action button image
                                LocalImageDataSource res = (LocalImageDataSource) UiUtil.getImageDataSource(
                                        context,
                                        btn.getDisplayImageUrl(),
                                        baseUrl,
                                        null,
                                        0
                                );

                                //If the res is null it may have been a system image
                                //reattempt to load the image with a default image
                                if (res == null) {
                                    // The fallback also overwrites the feature's stored URL, so
                                    // any later display of this feature uses the emblem too.
                                    btn.setImageUrl("_emblem_circlewitharrow");
                                    res = (LocalImageDataSource) UiUtil.getImageDataSource(
                                            context,
                                            btn.getDisplayImageUrl(),
                                            baseUrl,
                                            null,
                                            0
                                    );
                                }

                                // The drawable is converted to a bitmap and stored on the feature,
                                // so the sections can draw it without loading it again.
                                btn.setBitmap(BitmapUtil.toBitmap(res.getDrawable()));
                                // Every feature gets the same label string, whatever the feature
                                // is.
                                btn.setImageLabel(context.getString(R.string.wp_future_appointment_arrival_action_image_label));
                            }

                            // The configuration chosen for the appointment fixes the section
                            // order. clearAppointment nulled the previous configuration before the
                            // request, so this normally builds fresh section view models instead
                            // of refreshing old ones.
                            sectionManager.applyConfiguration(
                                    AppointmentDisplayConfiguration.displayConfigurationForAppointment(details),
                                    new AppointmentEntry(details, LocationUtil.hasLocationPermission(context), LocationUtil.isLocationEnabled(context)));

                            // This must follow the organization merge: updateBanner reads the
                            // organization name through getOrganizationInfo, which now returns the
                            // appointment's merged organization.
                            updateBanner(appointment);

                            // The start video button is configured from the full appointment
                            // details and the context.
                            videoButtonViewModel.updateButton(context, details);

                            // The card is shown only for telemedicine visits that are neither
                            // admissions nor ED visits. Nothing here sets it back to false; only
                            // clearAppointment does.
                            if (!details.isUpcomingOrPastAdmission() && !details.isUpcomingED() && details.isTelemedicine()) {
                                videoCardVisibleObservable.setValue(true);
                            }

                            String detailsContactSerialNumber = details.getContactSerialNumber();
                            // The prompt fires when isEcheckInIncomplete is true and a serial
                            // number exists. Otherwise an on-demand appointment fires
                            // reloadObservable, so an on-demand visit blocked by incomplete
                            // eCheck-In gets the prompt and no reload event.
                            if (!isEcheckInIncomplete(details) || StringUtils.isBlank(detailsContactSerialNumber)) {
                                if (details.isOnDemand()) {
                                    reloadObservable.fire();
                                }
                            } else {
                                fdiLinksObservable.fire(details);
                                // The flag is set after firing, so the next load of this same
                                // appointment skips the prompt.
                                echeckInIncompleteShown = true;
                            }

                            // arrivalEvent carries the appointment only when it has component
                            // appointments; any other appointment produces a null payload.
                            if (details.hasComponentAppointments()) {
                                arrivalEvent.fire(details);
                            } else {
                                arrivalEvent.fire(null);
                            }
                            //Check if an arrival notification dialogue needs to be presented.
                            if (arrivalPending && !arrivalNotified) {
                                // The flag is set before the activity starts, so a later reload in
                                // this view model does not open the arrival screen again.
                                arrivalNotified = true;
                                // The intent is built from the loaded appointment's serial number,
                                // a monitored-arrival record made from the appointment, and the
                                // current patient.
                                Intent arrivalIntent = AppointmentLocationManager.getArrivalNotificationIntent(context,
                                        appointment.getContactSerialNumber(),
                                        MonitoredForArrivalAppointment.fromAppointment(appointment),
                                        WPUser.getCurrentPatient(),
                                        false,
                                        true);
                                // Started from the context passed to the load, so that context
                                // must be able to start activities.
                                context.startActivity(arrivalIntent);
                            }
                        }
                    }
                });
    }

    /**
     * Exactly one of the two events fires. The details win only when they are non-null and
     * hasDetails is true; otherwise the organization info is sent, even when it is null.
     */
    private void postDetailsOrInfo(JustScheduledDetails justScheduledDetails, OrganizationInfo organizationInfo) {
        if (justScheduledDetails != null && justScheduledDetails.hasDetails()) {
            justScheduledEvent.fire(justScheduledDetails);
        } else {
            orgInfoObservable.fire(organizationInfo);
        }
    }

    /**
     * Resets everything a successful load builds. The values from configure are kept, and so are
     * the eCheck-In and arrival flags.
     */
    private void clearAppointment() {
        appointment = null;
        // This also nulls the manager's configuration, so the next applyConfiguration rebuilds
        // every section.
        sectionManager.clearSections();
        videoButtonViewModel.hideButton();
        externalActionsUnavailableText.setValue(null);
        // loadAppointment sets loading to true right after this call, so during a load the false
        // value only lasts until that next line.
        loadingObservable.setValue(false);
        videoCardVisibleObservable.setValue(false);
    }

    private void postCancelAction(Appointment appointment) {
        // AppointmentService decides the cancellation type from the appointment, and each type
        // maps to its own event.
        AppointmentService.AppointmentCancellationType type = AppointmentService.getCancellationType(appointment);

        switch (type) {
            case DIRECT:
                directCancelEvent.fire(appointment);
                break;
            case REQUEST:
                requestCancelEvent.fire(appointment);
                break;
            case CALL:
                // A CALL type fires callToCancelEvent only when the appointment has an arrival
                // window; otherwise no event fires.
                if (appointment.hasArrivalWindow()) {
                    callToCancelEvent.fire(appointment);
                }
                break;
            case NONE:
                cannotCancelEvent.fire(appointment);
                break;
            // Any other type fires nothing.
            default:
                // No-op
        }
    }

    private void respondToOffer(final Context context, WaitListEntry waitListEntry, final boolean accept) {
        // The service is told whether the offer is accepted; the listener then decides between
        // reloading the appointment, dropping the wait list entry, or changing nothing.
        AppointmentService.respondToOffer(waitListEntry, accept, new AppointmentService.OfferResponseListener() {
            @Override
            public void onFailure(WebServiceResult error) {
                // A failed request only fires offerFailedEvent; the appointment and the sections
                // are left as they are.
                offerFailedEvent.fire(error);
            }

            @Override
            public void onSuccess(RespondToOfferResponse result) {
                // The result event fires first, carrying the accept flag, before any reload or
                // section refresh starts.
                offerResultEvent.fire(new AppointmentListViewModel.OfferResponseResult(result, accept));

                // This request accepted the offer: the patient chose accept and the status is
                // Success.
                final boolean didAcceptOffer = accept && result.getStatus() == RespondToOfferResponse.OfferResponseStatus.Success;
                // The offer was already accepted earlier: the request reports Failure, but the
                // offer's status is Accepted.
                final boolean didFailToAcceptOffer = result.getStatus() == RespondToOfferResponse.OfferResponseStatus.Failure &&
                        result.getOfferStatus() == Offer.OfferStatus.Accepted;
                String contactSerialNumber = null;
                // If the offer was accepted (by this request or already), load the appointment from the response
                if (didAcceptOffer
                        || didFailToAcceptOffer) {

                    // The accepted offer's appointment comes back in the response, and its serial
                    // number is the one loaded next.
                    final Appointment appt = result.getAppointment();
                    if (appt != null) {
                        contactSerialNumber = appt.getContactSerialNumber();
                    }
                    // Reloads without the cache and without a wait list entry. If the response has
                    // no appointment, the serial number stays null and loadAppointment returns at
                    // once, leaving the screen unchanged.
                    loadAppointment(context, contactSerialNumber, false, null, getOrganizationInfo());
                } else if (result.getStatus() != RespondToOfferResponse.OfferResponseStatus.Failure
                        || result.getOfferStatus() != Offer.OfferStatus.Active) {
                    // Unless the offer is still active, remove the wait list entry from the appointment
                    if (appointment != null) {
                        // Reached, for example, by a successful decline (status Success, accept
                        // false) or by a Failure whose offer is no longer Active. A Failure with
                        // an Active offer changes nothing, so the offer can still be answered.
                        appointment.setWaitListEntry(null);
                        // Both wait-list sections are rebound, so each one can hide itself now
                        // that the appointment has no entry.
                        sectionManager.refreshSections(new ArrayList<FutureDetailsSectionType>() {{
                            add(FutureDetailsSectionType.WAIT_LIST_OFFER);
                            add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                        }}, new AppointmentEntry(appointment,
                                LocationUtil.hasLocationPermission(context), LocationUtil.isLocationEnabled(context)));
                    }
                }
            }
        });
    }

    /**
     * The loaded appointment's organization wins over the configured one; the result can be null.
     */
    private OrganizationInfo getOrganizationInfo() {
        return appointment != null ?
                appointment.getOrganizationInfo() :
                organizationInfo;
    }

    /**
     * The result always goes to externalActionsUnavailableText, and a null value removes the
     * banner.
     */
    private void updateBanner(Appointment appointment) {
        OrganizationInfo defaultOrg = getOrganizationInfo();
        String orgName = defaultOrg == null ? null : defaultOrg.getOrganizationName();
        DisplayText banner = null;
        // A banner is possible only outside embedded mode, for an external appointment, and with a
        // non-blank organization name.
        if (!ActivityUtils.isEmbeddedMode()
                && appointment.isExternal()
                && !StringUtils.isBlank(orgName)) {
            // With telemedicine disabled, the banner says the external actions are unavailable.
            // With it enabled, an appointment that is not on demand gets the some-actions banner,
            // and an on-demand one gets no banner.
            if (!TelemedicineUtil.isTelemedicineEnabled()) {
                banner = new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_external_actions_unavailable_banner, orgName);
            } else if (!appointment.isOnDemand()) {
                banner = new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_some_actions_available_external_banner, orgName);
            }
        }
        externalActionsUnavailableText.setValue(banner);
    }

    //If not flagged and can't join but should be able to, it is because of incomplete check in profile. (Still return
    //false if the check in status was ECHECK_IN_SUBMITTED)
    private boolean isEcheckInIncomplete(Appointment appt) {
        // Once the prompt has been shown for this appointment, the answer stays false until a
        // different appointment loads.
        if (echeckInIncompleteShown) {
            return false;
        }

        // Non-telemedicine visits, joinable visits and external visits all return false before the
        // reason is checked.
        if (!appt.isTelemedicine()) {
            return false;
        }

        if (appt.canJoinVideoVisit()) {
            return false;
        }

        // Check if this appt is external
        if (appt.isExternal()) {
            return false;
        }

        // Only the ECHECK_IN_INCOMPLETE reason gives true; any other reason, or none, gives false.
        Appointment.TelemedicineCannotJoinReason cannotJoinReason = appt.getCannotJoinReason();
        if (cannotJoinReason == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE) {
            return true;
        }
        return false;
    }

    /**
     * Returns null while a load is running or after a failed load.
     */
    public Appointment getCurrentAppointment() {
        return appointment;
    }

    /**
     * True once the arrival screen has been started by a load, or when configure was given true.
     */
    public boolean isPendingJoin() {
        return arrivalNotified;
    }
    //region UI Action methods
    public void stopVideoVisit() {
        // findViewModel only returns a section whose view model exists, and the instanceof check
        // skips a null result or a different type.
        DetailItemViewModelHost joinComponentViewModel = sectionManager.findViewModel(FutureDetailsSectionType.VIDEO_VISIT);
        if (joinComponentViewModel instanceof VideoVisitViewModel) {
            ((VideoVisitViewModel) joinComponentViewModel).stopVideo();
        }
        // The button switches to its test title even when no video section was found.
        videoButtonViewModel.showTestButtonTitle();
    }

    public void showJustScheduledBanner() {
        // With no appointment loaded, a blank Appointment carries the details. It is not stored in
        // the field.
        Appointment appointment = this.appointment != null ? this.appointment : new Appointment();
        // When an appointment is loaded, this overwrites its just-scheduled details with the
        // field's value, which may be null.
        appointment.setJustScheduledDetails(justScheduledDetails);

        // refreshSections only touches entries that already exist, so with no sections built this
        // call has no visible effect. The location flags are passed as false.
        sectionManager.refreshSections(new ArrayList<FutureDetailsSectionType>() {{
            add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
        }}, new AppointmentEntry(appointment, false, false));
    }

    public void loadAppointmentById(final Context context, String contactSerialNumber, boolean useCache) {
        // Uses the organization from getOrganizationInfo and no wait list entry. Unlike
        // reloadAppointment, it does not run the FDI links check.
        loadAppointment(context, contactSerialNumber, useCache, null, getOrganizationInfo());
    }

    /**
     * Sets the justScheduledDetails field for the view model
     */
    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        // Takes effect on the next load or the next showJustScheduledBanner call; an appointment
        // that is already loaded is not updated.
        this.justScheduledDetails = justScheduledDetails;
    }

    /**
     * Refreshes the wait list.
     */
    public void refreshWaitList() {
        // Does nothing when there is no live wait-list section, for example while the appointment
        // is loading or when that section is hidden.
        DetailItemViewModelHost waitListViewModelHost = sectionManager.findViewModel(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
        if (!(waitListViewModelHost instanceof TimeAndWaitListViewModel)) {
            return;
        }

        ((TimeAndWaitListViewModel) waitListViewModelHost).reloadWaitList();
    }

    public void declineWaitListOffer(Context context, WaitListEntry entry) {
        // Declining goes through the same response handling as accepting, with accept set to
        // false.
        respondToOffer(context, entry, false);
    }

    public void acceptWaitListOffer(Context context, WaitListEntry entry) {
        respondToOffer(context, entry, true);
    }

    public void handleChangeAction(AppointmentService.ChangeAppointmentType type) {
        // With no loaded appointment, neither change event fires.
        if (appointment == null) {
            return;
        }

        // Any type other than these two does nothing.
        switch (type) {
            case RESCHEDULE:
                rescheduleEvent.fire(appointment);
                break;
            case CANCEL:
                postCancelAction(appointment);
                break;
        }
    }

    public void reloadAppointment(final Context context) {
        if (appointment == null) {
            // The first load uses the values from configure. Later reloads use the loaded
            // appointment's serial number, wait list entry and organization, and always skip the
            // cache.
            loadAppointment(context, contactSerialNumber, useCache, waitListEntry, organizationInfo);
        } else {
            loadAppointment(context, appointment.getContactSerialNumber(), false, appointment.getWaitListEntry(), appointment.getOrganizationInfo());
        }
        // The FDI check starts right after the load request, without waiting for it, so its
        // dismiss callback rechecks that sections exist.
        checkFdiLinks(context);
    }
    //endregion

    //region ViewModel listener callbacks
    @Override
    public void onCustomFeature(CustomFeature feature, List actionButtons) {
        // The action buttons travel in the event's launchParameter field.
        customFeatureEvent.fire(new CustomFeatureEvent(feature, actionButtons));
    }

    @Override
    public void onPrimaryAction(Appointment appointment) {
        // The primary action of this listener is reported as a required eCheck-In.
        echeckinRequiredEvent.fire(appointment);
    }

    @Override
    public void onOfferAccepted(WaitListEntry entry) {
        waitListAcceptEvent.fire(entry);
    }

    @Override
    public void onOfferDeclined(WaitListEntry entry) {
        waitListDeclineEvent.fire(entry);
    }

    @Override
    public void onConfirmationFailed(WebServiceResult wsResult, Appointment appointment) {
        // Only the service result is forwarded; the appointment argument is dropped.
        confirmErrorEvent.fire(wsResult);
    }

    @Override
    public void onPrimaryActionTapped(Appointment appointment) {
        // eCheck-In primary taps go to echeckinEvent, the same event that onCheckIn fires.
        echeckinEvent.fire(appointment);
    }

    @Override
    public void onSecondaryActionTapped(Appointment appointment) {
        // The screen tells apart the additional steps and the visits of a composite appointment
        // from the appointment it receives.
        additionalStepsEvent.fire(appointment);
    }

    @Override
    public void onTertiaryActionTapped(Appointment appointment) {
        // Leaving eCheck-In for later needs nothing from this screen.
    }

    @Override
    public void onEcheckinTappedWithCompositeAppointment(Appointment appointment) {
        echeckinPopupEvent.fire(appointment);
    }

    @Override
    public void onItemSelected(Appointment appt) {
        // A selected item fires questionnairePopupEvent, so the screen can ask which visit's
        // questionnaires to open.
        questionnairePopupEvent.fire(appt);
    }

    @Override
    public void onOrganizationSelected(String path, OrganizationInfo orgInfo) {
        // The path is stored in OrganizationEvent's appointmentId field.
        questionnaireEvent.fire(new OrganizationEvent(path, orgInfo));
    }

    @Override
    public void onCopayTapped(Appointment appointment) {
        // A composite appointment first asks which visit's copay to pay.
        if (appointment.hasComponentAppointments()) {
            copayPopupEvent.fire(appointment);
        } else {
            payCopayEvent.fire(appointment);
        }
    }

    @Override
    public void onVisitGuideTapped() {
        // No data is sent; the screen loads the guide itself.
        visitGuideEvent.fire();
    }

    @Override
    public void onSecondaryAction(Appointment appointment) {
        // The secondary action of the just-scheduled banner starts scheduling a further
        // appointment.
        ticketSchedulingEvent.fire(appointment);
    }

    @Override
    public void onAppointmentSelected(Appointment appointment) {
        // onDetails fires this same event, so the screen cannot tell the two callbacks apart.
        detailsObservable.fire(appointment);
    }

    @Override
    public void onDirectCancel(Appointment appointment) {
        directCancelEvent.fire(appointment);
    }

    @Override
    public void onJoin(Appointment appointment) {
        // onJoin, onJoinRequested and onJoinReady all fire joinObservable with the appointment.
        joinObservable.fire(appointment);
    }

    @Override
    public void onJoinRequested(Appointment appointment) {
        joinObservable.fire(appointment);
    }

    @Override
    public void onDetails(Appointment appointment) {
        detailsObservable.fire(appointment);
    }

    @Override
    public void onError(Appointment appointment) {
        // The appointment itself is the payload; no error text comes with it.
        errorObservable.fire(appointment);
    }

    @Override
    public void onReschedule(Appointment appointment) {
        rescheduleEvent.fire(appointment);
    }

    @Override
    public void onRequestCancel(Appointment appointment) {
        requestCancelEvent.fire(appointment);
    }

    @Override
    public void onCallCancel(Appointment appointment) {
        callToCancelEvent.fire(appointment);
    }

    @Override
    public void onNoCancel(Appointment appointment) {
        cannotCancelEvent.fire(appointment);
    }

    @Override
    public void onRefresh() {
        refreshObservable.fire();
    }

    @Override
    public void onCancelInfo(DisplayText errorText) {
        cancelInfoObservable.fire(errorText);
    }

    @Override
    public void onAppointmentChanged(Appointment appointment) {
        // If the eCheck-In dialog should be shown, offerObservable fires. Otherwise a composite
        // appointment looks for a component to join, and any other appointment fires
        // errorObservable.
        if (EcheckinSelectionDialogViewModel.shouldShowEcheckinDialog(appointment)) {
            offerObservable.fire(appointment);
        } else if (appointment.hasComponentAppointments()) {
            // Components are checked in order, and the first one that can check in and whose
            // eCheck-In is not Completed fires joinObservable. If none matches, nothing fires.
            for (Appointment component :
                    appointment.getComponentAppointments()) {
                if (AppointmentDisplayManager.canCheckIn(component) && (component.getECheckInStatus() != Appointment.ECheckInStatus.Completed)) {
                    joinObservable.fire(component);
                    return;
                }
            }
        } else {
            errorObservable.fire(appointment);
        }
    }

    @Override
    public void onQuestionnaireUrl(String url, OrganizationInfo orgInfo) {
        // The URL is stored in OrganizationEvent's appointmentId field, just as
        // onOrganizationSelected stores its path.
        questionnaireEvent.fire(new OrganizationEvent(url, orgInfo));
    }

    @Override
    public void onCancelConfirm(Appointment appointment) {
        // The appointment is dropped; the screen shows its change-options chooser, which later
        // calls handleChangeAction.
        showChangeOptionsEvent.fire();
    }

    @Override
    public void onCheckIn(Appointment appt) {
        echeckinEvent.fire(appt);
    }

    @Override
    public void onTelemedicine(Appointment appt) {
        telemedicineEvent.fire(appt);
    }

    @Override
    public void onJoinReady(Appointment appt) {
        joinObservable.fire(appt);
    }

    @Override
    public void onLocation(String name, LatLng latLng) {
        // The name becomes the event's address field.
        locationEvent.fire(new LocationEvent(name, latLng));
    }

    @Override
    public void onTextAction(String text, String mimeType) {
        // TextPair takes the title first and the message second: mimeType is shown as the title and
        // text as the message, the reverse of this method's parameter order.
        textPairEvent.fire(new TextPair(mimeType, text));
    }

    @Override
    public void onWaitListEntry(WaitListEntry entry) {
        waitListEntryObservable.fire(entry);
    }

    @Override
    public void onWaitListRemove(WaitListEntry entry) {
        waitListRemoveObservable.fire(entry);
    }

    @Override
    public void onFeatureAction(WebServiceResult result) {
        featureActionObservable.fire(result);
    }

    @Override
    public void onMessage(String senderInfo) {
        // The sender text is passed on unchanged through messageObservable.
        messageObservable.fire(senderInfo);
    }

    @Override
    public void onLoadingDone() {
        // The end of loading is reported as a request to show the info dialog.
        infoDialogObservable.fire();
    }

    @Override
    public void onOfferResult(WebServiceResult result) {
        offerResultObservable.fire(result);
    }

    @Override
    public void onStatus(Appointment appt) {
        statusObservable.fire(appt);
    }

    @Override
    public void onAppointmentTap(Appointment appointment) {
        appointmentTapObservable.fire(appointment);
    }

    @Override
    public void onStatusUpdate(Appointment appt) {
        statusUpdateObservable.fire(appt);
    }

    @Override
    public void onJoinStatus(Appointment appt) {
        joinStatusObservable.fire(appt);
    }

    @Override
    public void onFeatureSelected(CustomFeature feature, List actionButtons) {
        customFeatureLinkEvent.fire(new CustomFeatureEvent(feature, actionButtons));
    }

    @Override
    public void onDetailsRequested(DisplayText details) {
        toastEvent.fire(details);
    }

    @Override
    public void onBluetoothDisabled() {
        // A disabled Bluetooth adapter is reported as a request for arrival setup.
        arrivalSetupEvent.fire();
    }

    @Override
    public void onBannerDismissed() {
        // Dismissing the banner only fires dismissObservable; the banner text here is not cleared.
        dismissObservable.fire();
    }

    @Override
    public void onFeatureResult(WebServiceResult data, Appointment appt) {
        // Only the result is forwarded; the appointment argument is dropped.
        featureResultObservable.fire(data);
    }

    @Override
    public void onVideoVisit(Appointment appt) {
        videoObservable.fire(appt);
    }
    //endregion

    //region Observable event data classes
    public static class CustomFeatureEvent {
        /**
         * Pairs a feature with the action buttons the calling section passed in.
         */
        public final CustomFeature feature;
        /**
         * Raw list of action buttons, as received by onCustomFeature or onFeatureSelected.
         */
        public final List launchParameter;

        CustomFeatureEvent(CustomFeature feature, List launchParameter) {
            this.feature = feature;
            this.launchParameter = launchParameter;
        }
    }

    public static class LocationEvent {
        /**
         * Filled from the name argument of onLocation.
         */
        public final String address;
        public final LatLng coordinates;

        LocationEvent(String address, LatLng coordinates) {
            this.address = address;
            this.coordinates = coordinates;
        }
    }

    /**
     * Built by onTextAction, which fills the title from its mimeType argument.
     */
    public static class TextPair {
        public final String title;
        public final String message;

        TextPair(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    public static class OrganizationEvent {
        /**
         * Both callers store a path or URL here, not an appointment id.
         */
        public final String appointmentId;
        public final OrganizationInfo organization;

        OrganizationEvent(String appointmentId, OrganizationInfo organization) {
            this.appointmentId = appointmentId;
            this.organization = organization;
        }
    }
    //endregion

    /**
     * Handles the sections for displaying appointment details
     */
    public static class FutureDetailsSectionManager {
        /**
         * One entry per section type, in configuration order. Hidden types keep an entry with a
         * null view model, so positions stay stable and refreshSections can replace entries by
         * index.
         */
        public final PEListObservable sections = new PEListObservable<SectionEntry>(new ArrayList<SectionEntry>());
        /**
         * Set by the outer constructor and passed to every created section view model as its
         * listener.
         */
        private FutureAppointmentViewModel owner;
        /**
         * The last applied configuration, compared by reference. It is null after clearSections.
         */
        private AppointmentDisplayConfiguration configuration;

        /**
         * Linear scan that returns the first entry of the type with a live view model, or null.
         */
        private DetailItemViewModelHost findViewModel(FutureDetailsSectionType type) {
            for (int i = 0; i < sections.size(); i++) {
                SectionEntry sectionEntry = (SectionEntry) sections.get(i);
                if (sectionEntry.type == type &&
                        sectionEntry.viewModel != null) {
                    return sectionEntry.viewModel;
                }
            }
            return null;
        }

        private void applyConfiguration(AppointmentDisplayConfiguration configuration, AppointmentEntry item) {
            // Identity comparison: an equal but distinct configuration object still triggers a
            // full rebuild.
            if (this.configuration == configuration) {
                // Same configuration - just refresh the existing entries
                refreshSections(configuration.getOrderedFutureAppointmentDetailSections(), item);
            } else {
                this.configuration = configuration;

                List<SectionEntry> sectionEntries = new ArrayList<>();

                for (FutureDetailsSectionType type : configuration.getOrderedFutureAppointmentDetailSections()) {
                    if (!type.shouldDisplaySection(item)) {
                        // Hidden types still get a placeholder, so a later refresh can show them
                        // in the right position.
                        sectionEntries.add(new SectionEntry(type, null));
                        continue;
                    }

                    // Create the section view models
                    DetailItemViewModelHost viewModel;
                    try {
                        Class<?> sectionClass = type.getSectionViewModelClass();
                        // Reflection calls the section class's no-argument constructor.
                        viewModel = (DetailItemViewModelHost) sectionClass.newInstance();
                    } catch (Exception e) {
                        // Any failure to construct, whether a missing or inaccessible constructor
                        // or an exception inside it, becomes an Error that is not caught here.
                        throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                    }
                    // The listener is set before bindItem, so the view model already has its
                    // listener when it receives the item.
                    viewModel.setListener(owner);
                    viewModel.bindItem(item);
                    sectionEntries.add(new SectionEntry(type, viewModel));
                }

                // The whole list is replaced in one call, so observers get the new sections
                // together.
                sections.setItems(sectionEntries);
            }
        }

        /**
         * Only entries that already exist and whose type is in the list are touched; no new
         * entries are added.
         */
        private void refreshSections(List<FutureDetailsSectionType> sectionsToRefresh, AppointmentEntry item) {
            for (int i = 0; i < sections.size(); i++) {
                SectionEntry entry = (SectionEntry) sections.get(i);
                // Null entries are skipped.
                if (entry == null) {
                    continue;
                }

                FutureDetailsSectionType type = entry.type;
                DetailItemViewModelHost viewModelHost = entry.viewModel;
                if (!sectionsToRefresh.contains(type)) {
                    continue;
                }

                // A section that should now be hidden has its live view model discarded and
                // replaced by a placeholder.
                if (!type.shouldDisplaySection(item)) {
                    sections.replaceItem(i, new SectionEntry(type, null));
                    continue;
                }

                // A section that was hidden and is now visible gets a new view model, set up in
                // the same order as in applyConfiguration.
                if (viewModelHost == null) {
                    try {
                        Class<?> sectionClass = type.getSectionViewModelClass();
                        viewModelHost = (DetailItemViewModelHost) sectionClass.newInstance();
                    } catch (Exception e) {
                        throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                    }
                    viewModelHost.setListener(owner);
                    viewModelHost.bindItem(item);
                    sections.replaceItem(i, new SectionEntry(type, viewModelHost));
                } else {
                    // A live section keeps its view model and state and only receives the new
                    // item.
                    viewModelHost.bindItem(item);
                }
            }
        }

        /**
         * Checks whether the section manager has an associated configuration.
         *
         * @return Whether the section manager has configuration data.
         */
        private boolean hasConfiguration() {
            // Both are needed: a configuration can be set while the list is empty.
            return configuration != null && sections.size() > 0;
        }

        /**
         * Clears all sections
         */
        private void clearSections() {
            // Nulling the configuration makes the next applyConfiguration rebuild every section,
            // even for the same configuration object.
            configuration = null;
            sections.clearItems();
        }

        /**
         * Immutable pair of a section type and its view model, where a null view model means the
         * section is hidden. The constructor is private, so only code in this class can create
         * entries.
         */
        public static class SectionEntry {
            public final FutureDetailsSectionType type;
            public final DetailItemViewModelHost viewModel;

            private SectionEntry(FutureDetailsSectionType type, DetailItemViewModelHost viewModel) {
                this.type = type;
                this.viewModel = viewModel;
            }
        }
    }
}
