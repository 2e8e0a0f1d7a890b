package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.homepage.header.ObjectUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentListResponse;
import epic.mychart.android.library.appointments.Services.AppointmentRequestsResponse;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A view model for a list of appointment view models.
 */
public class AppointmentListViewModel extends ViewModel
        implements AppointmentCellViewModel.CellListener, AppointmentRequestsListViewModel.RequestsListener, WaitListOffersViewModel.OffersListener, AppointmentSectionViewModel.SectionListener, AppointmentActionsViewModel.ActionsListener, AppointmentListItemViewModel.ItemListener, CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate {
    private boolean hasRequests;
    /**
     * One view model per section, built in AppointmentListSectionType.orderedSections() order, so
     * a section's index() is its position in this list; getViewModel and the section loops rely on
     * that.
     */
    public final List<BaseListViewModel> viewModels = new ArrayList<BaseListViewModel>() {
        {
            for (AppointmentListSectionType sectionType : AppointmentListSectionType.orderedSections()) {
                Class cls = sectionType.getViewModelClass();

                try {
                    Constructor c = cls.getConstructor();
                    // Each section view model class must have a public no-argument constructor;
                    // without one, construction of this view model fails with an Error rather than
                    // a checked exception.
                    add((BaseListViewModel) c.newInstance(null));
                }
                catch (Exception ex) {
                    throw new Error("View model manager class does not implement the required constructor with no parameters");
                }
            }
        }
    };

    /**
     * Whether this patient is able to schedule appointments
     */
    public final boolean isSchedulingEnabled = AppointmentService.isSchedulingAvailable() && !isRelIdUser();

    public final PEEventInfoObservable<WaitListEntry> waitListEntrySelectedEvent = new PEEventInfoObservable<>();

    public final PEEventInfoObservable<WaitListEntry> waitListEntryActionEvent = new PEEventInfoObservable<>();

    /*
     * An event that is triggered when an error occurs responding to a wait list offer.
     */
    public final PEEventInfoObservable<WebServiceResult> waitListErrorEvent = new PEEventInfoObservable<>();

    /*
     * An event that is triggered when a wait list offer has been accepted or declined successfully
     */
    public final PEEventInfoObservable<OfferResponseResult> offerResponseEvent = new PEEventInfoObservable<>();


    /*
     * An event that is triggered when an offer is selected
     */
    public final PEEventInfoObservable<AppointmentWaitListPair> offerSelectedEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when an appointment is selected.
     */
    public final PEEventInfoObservable<Appointment> appointmentSelectedEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when an appointment in the appointment list is pressed.
     */
    public final PEEventInfoObservable<Appointment> appointmentPressedEvent = new PEEventInfoObservable<>();

    public final PEEventInfoObservable<Appointment> appointmentActionEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when the checkin button of an appointment viewmodel of the
     * appointment list is pressed.
     */
    public final PEEventInfoObservable<Appointment> checkInAppointmentEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when an appointment is to be cancelled directly.
     */
    public final PEEventInfoObservable<Appointment> directCancelEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when an appointment is to be cancelled by request.
     */
    public final PEEventInfoObservable<Appointment> requestCancelEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when an appointment is to be cancelled by phone call.
     */
    public final PEEventInfoObservable<Appointment> callCancelEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when the list needs to be updated.
     */
    public final PEEventObservable listRefreshEvent = new PEEventObservable();

    /**
     * An event that is triggered for an appointment request action on an appointment.
     */
    public final PEEventInfoObservable<Appointment> appointmentRequestEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when an appointment's detail view should be selected and displayed.
     */
    public final PEEventInfoObservable<Appointment> appointmentDetailsEvent = new PEEventInfoObservable<>();

    /**
     * An event that notifies when the loading state of the list has been updated.
     */
    public final PEEventInfoObservable<Boolean> loadingEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when this viewmodel would like to reload a portion of the list.
     */
    public final PEEventObservable reloadEvent = new PEEventObservable();

    /**
     * An event that is triggered when an appointment request is selected.
     */
    public final PEEventInfoObservable<AppointmentRequest> appointmentRequestSelectedEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when the organization an appointment comes from should be shown
     */
    public final PEEventInfoObservable<Appointment> refreshBannerEvent = new PEEventInfoObservable<>();

    /**
     * An event that tells whether the community data refresh banner is enabled, after the
     * upcoming appointments load
     */
    public final PEEventInfoObservable<Boolean> bannerEnabledEvent = new PEEventInfoObservable<>();

    /**
     * An event that is triggered when the visit guide starts loading
     */
    public final PEEventObservable started = new PEEventObservable();

    /**
     * An event that is triggered when the community source response banner has been triggered
     */
    public final PEEventObservable bannerTappedEvent = new PEEventObservable();

    /**
     * An observable value object that is triggered when the base view model is ready to be displayed
     */
    public final PEChangeObservable<Boolean> isReady = new PEChangeObservable<>(false);

    /**
     * Paging token sent for the first page of legacy past appointments; a reload always resets to
     * it.
     */
    private static final String DEFAULT_ID = "-1";
    private boolean loadingStarted = false;
    private boolean hasLoaded = false;
    /**
     * Holds the token from the last legacy page; a blank token means every past appointment has
     * arrived.
     */
    private String pagingToken = DEFAULT_ID;
    private JustScheduledDetails justScheduledDetails;

    /**
     * One tracker per organization from the incremental past-appointment load; kept between
     * load-more calls and cleared only on reload.
     */
    private final List loadedAppointments = new ArrayList<IncrementalLoadingTracker<Appointment>>();

    /**
     * Sections filled from the future appointment list; loadUpcoming clears and refreshes them
     * together.
     */
    private final List upcomingSections = new ArrayList() {
        {
            add(AppointmentListSectionType.PVG);
            add(AppointmentListSectionType.OFFERS);
            add(AppointmentListSectionType.UPCOMING);
            add(AppointmentListSectionType.FUTURE);
            add(AppointmentListSectionType.INPROGRESS);
        }
    };

    private final List pastSections = new ArrayList() {
        {
            add(AppointmentListSectionType.PAST);
        }
    };

    private final List requestSections = new ArrayList() {
        {
            add(AppointmentListSectionType.APPOINTMENT_REQUESTS);
        }
    };

    /*
     * A helper class that takes an appointment and associates it with the wait list offer entry.
     */
    public static class AppointmentWaitListPair {
        public Appointment appointment;
        public WaitListEntry entry;

        AppointmentWaitListPair(Appointment appointment, WaitListEntry entry) {
            this.appointment = appointment;
            this.entry = entry;
        }

    }

    /*
     * A helper class that stores the result of responding to a wait list offer.
     */
    public static class OfferResponseResult {
        public RespondToOfferResponse response;
        public boolean accepted;
        /** The alert that tells the patient the result, or null before the app has a context. */
        public String title;
        public String message;

        OfferResponseResult(RespondToOfferResponse response, boolean accepted) {
            this.response = response;
            this.accepted = accepted;
            RespondToOfferResponse.OfferResponseStatus status = response == null ? null : response.getStatus();
            int titleId;
            int messageId;
            if (status == RespondToOfferResponse.OfferResponseStatus.Success) {
                titleId = accepted ? R.string.wp_appointment_offer_result_accepted_title : R.string.wp_appointment_offer_result_declined_title;
                messageId = accepted ? R.string.wp_appointment_offer_result_accepted_message : R.string.wp_appointment_offer_result_declined_message;
            } else if (status == RespondToOfferResponse.OfferResponseStatus.Pending) {
                titleId = R.string.wp_appointment_offer_result_pending_title;
                messageId = R.string.wp_appointment_offer_result_pending_message;
            } else {
                titleId = R.string.wp_appointment_offer_result_failed_title;
                messageId = R.string.wp_appointment_offer_cell_unavailable;
            }
            Context context = MyChartManager.applicationContext;
            title = context == null ? null : context.getString(titleId);
            message = context == null ? null : context.getString(messageId);
        }
    }

    @Override
    public void onRefreshBannerTapped() {
        bannerTappedEvent.trigger();
    }

    @Override
    public void onAppointmentPressed(Appointment appointment) {
        appointmentPressedEvent.trigger(appointment);
    }

    public void onReloadRequested() {
        reloadEvent.trigger();
    }

    @Override
    public void onRefreshBanner(Appointment appointment) {
        refreshBannerEvent.trigger(appointment);
    }

    @Override
    public void onVisitGuideRequested() {
        started.trigger();
    }

    @Override
    public void onListRefresh() {
        listRefreshEvent.trigger();
    }

    @Override
    public void onOfferSelected(Appointment appointment) {
        publishOfferSelection(appointment);
    }

    @Override
    public void onLoadMore() {
        loadAll(false);
    }

    public void onAppointmentDetailsRequested(Appointment appointment) {
        appointmentDetailsEvent.trigger(appointment);
    }

    @Override
    public void onAppointmentSelected(Appointment appointment) {
        appointmentSelectedEvent.trigger(appointment);
    }

    @Override
    public void onShowAppointmentDetails(Appointment appointment) {
        appointmentDetailsEvent.trigger(appointment);
    }

    @Override
    public void onAppointmentAction(Appointment appointment) {
        appointmentActionEvent.trigger(appointment);
    }

    /**
     * A surgery itself is never checked in: the first child that can still be checked in and is
     * not Completed gets the event. If no child qualifies, nothing fires.
     */
    @Override
    public void onCheckInAppointment(Appointment appointment) {
        if (appointment.isSurgeryVisit()) {
            // Check in the first child appointment that can still be checked in
            for (Object child : appointment.getComponentAppointments()) {
                Appointment childAppointment = (Appointment) child;
                if (AppointmentDisplayManager.canCheckIn(childAppointment)
                        && childAppointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    checkInAppointmentEvent.trigger(childAppointment);
                    return;
                }
            }
            return;
        }
        checkInAppointmentEvent.trigger(appointment);
    }

    public void onViewAppointmentDetails(Appointment appointment) {
        appointmentDetailsEvent.trigger(appointment);
    }

    @Override
    public void onWaitListEntrySelected(WaitListEntry entry) {
        waitListEntrySelectedEvent.trigger(entry);
    }

    public void onAppointmentRequest(Appointment appointment) {
        appointmentRequestEvent.trigger(appointment);
    }

    public void onOfferDetailsRequested(Appointment appointment) {
        publishOfferSelection(appointment);
    }

    @Override
    public void onWaitListEntryAction(WaitListEntry entry) {
        waitListEntryActionEvent.trigger(entry);
    }

    /**
     * A call cancellation fires only when the appointment offers call-to-cancel; other types fire
     * unconditionally.
     */
    @Override
    public void onCancelAppointment(Appointment appointment, AppointmentService.AppointmentCancellationType type) {
        switch (type) {
            case DIRECT:
                directCancelEvent.trigger(appointment);
                break;
            case REQUEST:
                requestCancelEvent.trigger(appointment);
                break;
            case CALL:
                if (appointment.hasArrivalWindow()) {
                    callCancelEvent.trigger(appointment);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAppointmentRequestSelected(AppointmentRequest request) {
        appointmentRequestSelectedEvent.trigger(request);
    }

    /**
     * Every section is told to report selection changes back to this view model, which
     * re-publishes them as events.
     */
    public AppointmentListViewModel() {
        hasRequests = false;
        // Register for selection changed handling.
        for (BaseListViewModel vm : (List<BaseListViewModel>) viewModels) {
            vm.onSelectionChanged(this);
        }
    }

    /**
     * Returns null when the section's index is past the end of the list, so callers must check for
     * null.
     */
    private BaseListViewModel getViewModel(AppointmentListSectionType sectionType) {
        int index = sectionType.index();
        if (index >= viewModels.size()) {
            return null;
        }

        return (BaseListViewModel) viewModels.get(index);
    }

    /**
     * Sets loadingStarted before any load so isStarted reports true even while requests are in flight.
     * Banner, requests, upcoming and past loads all start at once.
     */
    public void startLoading() {
        loadingStarted = true;
        // Loading just scheduled banner
        loadJustScheduledBanner();
        loadAppointmentRequests();
        loadUpcoming();
        loadAll(true);
    }

    public void reloadRequests() {
        loadAppointmentRequests();
    }

    public void reloadUpcoming() {
        loadUpcoming();
    }

    public void reloadBanner(){
        loadJustScheduledBanner();
    }

    public void reloadAll() {
        loadAll(true);
    }

    /**
     * Sets the details shown by the just scheduled banner.
     *
     * @param justScheduledDetails the details of the just scheduled appointment
     */
    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        this.justScheduledDetails = justScheduledDetails;
    }

    /**
     * The entry may be null when the offers section is missing or is not a
     * WaitListOffersViewModel; the event still fires with the appointment.
     */
    private void publishOfferSelection(Appointment appointment) {
        // Find the wait list entry associated with this offer
        WaitListEntry entry = null;
        BaseListViewModel viewModel = getViewModel(AppointmentListSectionType.OFFERS);
        if (viewModel instanceof WaitListOffersViewModel) {
            entry = ((WaitListOffersViewModel) viewModel).findWaitListEntry(appointment);
        }

        offerSelectedEvent.trigger(new AppointmentWaitListPair(appointment, entry));
    }

    /**
     * Filters out organizations whose appointments have been loaded.
     * @param organizations
     * @return remaining organizations
     */
    private List filterOrganizationList(List organizations, List<IncrementalLoadingTracker<Appointment>> loadedAppointments){
        List<OrganizationInfo> filteredList = new ArrayList<OrganizationInfo>();
        List<String> loadedOrganizationIds = new ArrayList<String>();

        // Return if the list is empty.
        if (organizations == null || organizations.size() == 0) {
            return filteredList;
        }

        // Nothing to filter when no appointments have been loaded.
        if(loadedAppointments.size() == 0){
            return organizations;
        }

        // Organizations with the appointments loaded.
        for(IncrementalLoadingTracker<Appointment> loadedAppts : loadedAppointments){
            if(loadedAppts.isFinished()){
                loadedOrganizationIds.add(loadedAppts.getOrganization().getOrganizationID());
            }
        }

        // Remove all loaded organizations from the scheduleable list.
        for(OrganizationInfo info: (List<OrganizationInfo>) organizations){
            if(!loadedOrganizationIds.contains(info.getOrganizationID())){
                filteredList.add(info);
            }
        }

        return filteredList;
    }

    /**
     * reload true starts past appointments from the first page; false asks for the next page. When
     * past appointments are unavailable, loading is reported finished and nothing is fetched.
     */
    private void loadAll(boolean reload) {
        if (!AppointmentService.isPastAppointmentsAvailable()) {
            loadingEvent.trigger(false);
            return;
        }

        if (reload) {
            clearSections(pastSections);
            loadingEvent.trigger(false);
        }

        // The feature flag picks between the incremental, per-organization load and the
        // paging-token load.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            fetchAppointments(reload);
        } else {
            fetchLegacyAppointments(reload);
        }
    }

    /**
     * True when no tracker is left unfinished, including when the list is empty.
     */
    private boolean allTrackersFinished(List<IncrementalLoadingTracker<Appointment>> trackers) {
        final Iterator<IncrementalLoadingTracker<Appointment>> iterator = trackers.iterator();
        IncrementalLoadingTracker<Appointment> tracker;

        do {
            if (!iterator.hasNext()) {
                return true;
            }
            tracker = iterator.next();
        } while (tracker.isFinished());

        return false;
    }

    /**
     * Only past sections that are enabled DualListViewModels are updated. A reload replaces their
     * items; otherwise the new page is appended. A null organization list becomes empty.
     */
    private void updateSectionModels(List<Appointment> appointments, List<OrganizationInfo> organizations, boolean reload, boolean allAppointmentsLoaded) {
        if (organizations == null) {
            organizations = new ArrayList<OrganizationInfo>();
        }

        int listSize = viewModels.size();
        // we update listsections with loaded appts
        for (Iterator<AppointmentListSectionType> iterator = pastSections.iterator(); iterator.hasNext(); ) {
            AppointmentListSectionType pastSectionType = iterator.next();
            if (pastSectionType.index() >= listSize) {
                continue;
            }

            BaseListViewModel viewModel = getViewModel(pastSectionType);
            if (viewModel == null || !viewModel.isEnabled()) {
                continue;
            }

            if (!(viewModel instanceof BaseListViewModel.DualListViewModel)) {
                continue;
            }

            // Update the viewmodel
            BaseListViewModel.DualListViewModel dlvm = (BaseListViewModel.DualListViewModel) viewModel;
            if (reload) {
                // Set initial items in list
                dlvm.updateItems(appointments, allAppointmentsLoaded, organizations);
            } else {
                // Add more items in list
                dlvm.updateSections(appointments, allAppointmentsLoaded, organizations);
            }
        }

    }

    /* Returns true when there's no paging token */
    private boolean isNullOrEmpty(String pagingToken) {
        return StringUtils.isBlank(pagingToken);
    }

    private void fetchLegacyAppointments(final boolean reload) {
        if (reload) {
            pagingToken = AppointmentListViewModel.DEFAULT_ID;
        }
        AppointmentService.loadPastAppointments(pagingToken, new AppointmentService.PastAppointmentsPageListener() {
            @Override
            public void onFailure(WebServiceResult err) {
                refreshSections(pastSections);
            }

            @Override
            public void onSuccess(List appointments, String pagingToken) {
                AppointmentListViewModel.this.pagingToken = pagingToken;
                // this is the last of the appts when there is no paging token
                boolean allAppointmentsLoaded = isNullOrEmpty(pagingToken);
                updateSectionModels(appointments, null, reload, allAppointmentsLoaded);
            }
        });

    }

    /**
     * A reload drops all trackers so the service starts every organization over; hasLoaded is
     * reset so the first loading event can fire again.
     */
    private void fetchAppointments(final boolean reload){
        /* Attempt to load appointments */
        if (reload) {
            loadedAppointments.clear();
            hasLoaded = false;
        }
        AppointmentService.loadPastAppointmentList(loadedAppointments, new AppointmentService.PastAppointmentsListener() {
            @Override
            public void onFailure(WebServiceResult err) {
                refreshSections(pastSections);
            }

            @Override
            public void onSuccess(List appointments, List loadedAppointments, List organizations, boolean loadMoreAppointments) {
                // The service's tracker list replaces the local one rather than being merged into
                // it.
                AppointmentListViewModel.this.loadedAppointments.clear();
                AppointmentListViewModel.this.loadedAppointments.addAll(loadedAppointments);

                boolean allAppointmentsLoaded = allTrackersFinished(AppointmentListViewModel.this.loadedAppointments);
                List remainingOrganizations = filterOrganizationList(organizations, AppointmentListViewModel.this.loadedAppointments);
                updateSectionModels(appointments, remainingOrganizations, reload, allAppointmentsLoaded);
                // loadingEvent(true) fires at most once per reload, on the first response that
                // reports more to load.
                if (!hasLoaded && loadMoreAppointments) {
                    hasLoaded = true;
                    loadingEvent.trigger(true);
                }
            }
        });

    }

    /**
     * Indexes viewModels directly, so every listed section must have a view model; disabled
     * sections are left alone.
     */
    private void clearSections(List sectionTypes) {
        for (Iterator<AppointmentListSectionType> iterator = sectionTypes.iterator(); iterator.hasNext(); ) {
            AppointmentListSectionType sectionType = iterator.next();
            BaseListViewModel viewModel = (BaseListViewModel) viewModels.get(sectionType.index());
            if (!viewModel.isEnabled()) {
                continue;
            }

            viewModel.clearItems();
        }
    }

    /**
     * Used on failure to reset enabled sections instead of leaving them cleared.
     */
    private void refreshSections(List sectionTypes) {
        for (Iterator<AppointmentListSectionType> iterator = sectionTypes.iterator(); iterator.hasNext(); ) {
            AppointmentListSectionType sectionType = iterator.next();
            BaseListViewModel viewModel = (BaseListViewModel) viewModels.get(sectionType.index());
            if (!viewModel.isEnabled()) {
                continue;
            }

            viewModel.resetItems();
        }
    }

    /**
     * Placeholder appointment carries the banner details; null details are passed through as set.
     */
    private void loadJustScheduledBanner() {
        // Grab just scheduled banner viewmodel
        JustScheduledBannerListViewModel viewModel = (JustScheduledBannerListViewModel) getViewModel(AppointmentListSectionType.JUST_SCHEDULED_BANNER);
        if (viewModel == null) {
            return;
        }

        // Check if just scheduled enabled
        if (!viewModel.isEnabled()) {
            return;
        }

        Appointment appt = new Appointment();
        appt.setJustScheduledDetails(justScheduledDetails); // Generate dummy appointment with just-scheduled details
        viewModel.updateAppointment(appt); // Update appointment data
    }

    /**
     * Nothing loads or clears unless auto wait list is available.
     */
    private void loadUpcoming() {

        /* Make sure auto wait list available to users */
        if (!AppointmentService.isAutoWaitListAvailable()) {
            return;
        }

        /* Clear sections before reload */
        clearSections(upcomingSections);

        /* Load appointments for the upcoming sections */
        AppointmentService.loadFutureAppointmentList(new AppointmentService.FutureAppointmentsListener() {
            @Override
            public void onFailure(WebServiceResult err) {
                refreshSections(upcomingSections);
            }

            @Override
            public void onSuccess(AppointmentListResponse listResponse, List schedulableOrgs) {
                // The refresh banner is for appointments that other organizations send.
                bannerEnabledEvent.trigger(schedulableOrgs != null && !schedulableOrgs.isEmpty());

                // Group appointments
                AppointmentGroups groups = new AppointmentGroups(listResponse.getAppointments());
                List<Appointment> upcoming = groups.getUpcoming();
                List<Appointment> past = groups.getPast();
                List<Appointment> inProgress = groups.getInProgress();

                // Iterate over the upcoming sections and update with groups
                for (Iterator<AppointmentListSectionType> iterator = upcomingSections.iterator(); iterator.hasNext(); ) {
                    AppointmentListSectionType sectionType = iterator.next();
                    BaseListViewModel viewModel = getViewModel(sectionType);
                    if (viewModel == null || !viewModel.isEnabled()) {
                        continue;
                    }

                    if (!(viewModel instanceof BaseListViewModel.MultiListViewModel)) {
                        continue;
                    }

                    BaseListViewModel.MultiListViewModel mvm = (BaseListViewModel.MultiListViewModel) viewModel;
                    mvm.updateGroups(past, upcoming, listResponse.getWaitListEntries(), schedulableOrgs, inProgress);
                }
            }
        });
    }

    /**
     * Clearing happens only after an earlier response held requests. hasRequests never goes back
     * to false.
     */
    private void loadAppointmentRequests() {

        if (hasRequests) {
            clearSections(requestSections);
        }

        final AppointmentRequestsListViewModel requestsViewModel = (AppointmentRequestsListViewModel) getViewModel(AppointmentListSectionType.APPOINTMENT_REQUESTS);
        if (requestsViewModel == null) {
            return;
        }
        if (!requestsViewModel.isEnabled()) {
            return;
        }

        AppointmentService.loadAppointmentData(new OnWebServiceCompleteListener<AppointmentRequestsResponse>() {
            @Override
            public void onWebServiceComplete(AppointmentRequestsResponse response) {
                if (response == null) {
                    return;
                }
                requestsViewModel.updateRequests(response.getAppointmentRequests(), response.getRequestCount());
                // Requests count as present when the list is non-null and either the count or the
                // list size is positive.
                if (response.getAppointmentRequests() != null && (response.getRequestCount() > 0 || response.getAppointmentRequests().size() > 0)) {
                    hasRequests = true;
                }
            }
        });
    }

    /*
    Group the lists in subsets
     */
    private class AppointmentGroups {

        private List upcoming = new ArrayList<Appointment>();
        private List past = new ArrayList<Appointment>();
        private List inProgress = new ArrayList<Appointment>();

        AppointmentGroups(List upcomingList) {

            if (upcomingList == null || upcomingList.size() == 0) {
                return;
            }

            Date upcomingDate = AppointmentService.getFutureWindowEndDate();

            for (int i = 0; i < upcomingList.size(); i++) {
                Appointment appt = (Appointment) upcomingList.get(i);
                Date deadLine = appt.getAdjustedDateTime();

                // The in-progress check runs before the date test, so such appointments never land
                // in upcoming or past.
                if (classify(appt)) {
                    inProgress.add(appt);
                } else if (deadLine.after(upcomingDate)) {
                    upcoming.add(appt);
                } else {
                    past.add(appt);
                }
            }
        }

        Boolean classify(Appointment appt) {
            if (appt.isInProgress()) {
                return true;
            }
            if (appt.isOnDemand()) {
                return true;
            }
            if (appt.isInProgress()) {
                return true;
            }
            return false;
        }

        List getUpcoming() {
            return upcoming;
        }

        List getInProgress() {
            return inProgress;
        }

        List getPast() {
            return past;
        }
    }

    /*
        Accepts a wait list entry event
     */
    public void acceptWaitListEntry(WaitListEntry entry) {
        processWaitListEntry(entry, true);

    }

    /*
        Declines a wait list entry
     */
    public void declineWaitListEntry(WaitListEntry entry) {
        processWaitListEntry(entry, false);

    }

    /**
     * On success the result is published, then the upcoming and request sections reload; on
     * failure only the error event fires.
     */
    private void processWaitListEntry(WaitListEntry entry, final boolean accept) {
        AppointmentService.respondToOffer(entry, accept, new AppointmentService.OfferResponseListener() {

            @Override
            public void onSuccess(RespondToOfferResponse response) {
                offerResponseEvent.trigger(new OfferResponseResult(response, accept));

                // Update UI
                reloadUpcoming();
                reloadRequests();
            }

            @Override
            public void onFailure(WebServiceResult result) {
                waitListErrorEvent.trigger(result);
            }
        });
    }

    /**
     * Whether this patient is an RelID patient
     */
    private boolean isRelIdUser() {

        MyChartPerson person = WPUser.getCurrentPatient();
        if (person != null) {
            IAuthenticationComponentAPI.IDType accountType = (IAuthenticationComponentAPI.IDType) ObjectUtil.firstNonNull(person.getAccountIdType(), IAuthenticationComponentAPI.IDType.UNKNOWN);
            return accountType.equals(IAuthenticationComponentAPI.IDType.REL_ID);
        }

        return false;
    }

    public boolean isStarted() {
        return loadingStarted;
    }
}
