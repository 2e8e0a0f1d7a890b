/*
 * Shows the patient's appointment list and routes every tap, broadcast and returned result from it
 * to the matching screen, deep link or reload. An AppointmentListViewModel, kept through the
 * AndroidX ViewModelProvider, holds the data and raises events. bindViewModel turns the view
 * model's child view models into adapter rows and attaches handlers to those events. Each handler
 * gets the fragment as its first argument, checks for a context and then opens an intent, dialog
 * or URL. A BroadcastReceiver registered in onCreateView and unregistered in onDestroy lets other
 * screens close the list or force reloads. The fields needsRefresh, refreshPending and
 * bannerEnabled carry state between these paths.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDialogManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.appointments.ViewModels.BaseListViewModel;
import epic.mychart.android.library.appointments.ViewModels.HeaderViewModel;
import epic.mychart.android.library.community.CommunityUpdateManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoDialog;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.telemedicine.VisitIntentCallback;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Shows a list of appointments and appointment requests.
 */
public class AppointmentListFragment extends BaseFragment implements VisitGuideLoadingDialog.Listener, IRemoteOrganizationSupport {
    /**
     * Visit-related security points; canAccessFeature passes when a patient holds at least one of
     * these five.
     */
    private static final Set<String> VISIT_SECURITY_POINTS = ImmutableSets.of(
            "AUTOWAITLIST",
            "APPTREVIEW",
            "RECENTAPPTS",
            "RECENTVISITS",
            "ADMISSIONS"
    );

    // Various types of past  encounter page modes
    private enum PageMode {
        /**
         * Each constant's value is the literal string that openPastVisit puts in the deep link
         * query, so renaming a constant changes nothing on the wire but editing its string does.
         */
        NotesFirst("notesfirst"),
        Default("default");

        private final String value;

        PageMode(String value) {
            this.value = value;
        }

        public String getValue(){
            return value;
        }
    }

    /**
     * The view references below are set in onCreateView and are only valid while the fragment has
     * a view.
     */
    private RecyclerView appointmentsRecyclerView;
    private AppointmentListViewModel viewModel;
    private AppointmentListAdapter adapter;
    private CoreButton scheduleButton;
    private CommunityDataSourceRefreshView refreshBanner;

    /**
     * Set once the view model raises listRefreshEvent. When it is true, onDestroy, through
     * unregisterReceiver, tells the alert framework to refresh the current patient.
     */
    private boolean needsRefresh;
    /**
     * Mirrors the last non-null value from bannerEnabledEvent and gates both updateRefreshBanner
     * and the community refresh banner broadcast.
     */
    private boolean bannerEnabled = false;
    /**
     * Raised when a refresh broadcast has already reloaded upcoming appointments and requests, so
     * the next request-code-2 result in onPostLoginActivityResult skips its own reload once and
     * clears the flag.
     */
    private boolean refreshPending = false;

    /**
     * Adapter row list rebuilt by bindViewModel: one row per child view model, followed by
     * footerItem.
     */
    private final List items = new ArrayList<>();
    /**
     * Spacer row kept last in the list. Its height is kept in step with the bottom schedule button
     * so the final appointment is not hidden under it, and it is zero when the button is hidden.
     */
    private final AppointmentListAdapter.FooterItem footerItem = new AppointmentListAdapter.FooterItem(0);

    /**
     * Dispatches on the broadcast action. Every action registered in createBroadcastFilter has a
     * case here, so a new action needs both a filter entry and a case.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is read through the shared broadcast helper and matched exactly
            // against the literal action names below.
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            switch (action) {
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST": {
                    finishFragment();
                    break;
                }
                case "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE": {
                    // A finished questionnaire can change several sections, so everything is
                    // reloaded instead of one section.
                    viewModel.reloadAll();
                    break;
                }
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE": {
                    // The view model may not exist yet if this arrives before onCreate, so the
                    // reload is skipped when it is null.
                    Optional.ofNullable(viewModel).ifPresent(AppointmentListViewModel::reloadAll);
                    break;
                }
                case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED":
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS": {
                    if (viewModel == null) {
                        return;
                    }
                    // Only upcoming appointments and requests are reloaded. Past visits are not
                    // touched by arrival monitoring or a future-appointment refresh.
                    viewModel.reloadUpcoming();
                    viewModel.reloadRequests();
                    // Marks this reload as already done, so a result coming back with request code
                    // 2 will not reload a second time.
                    refreshPending = true;
                    // Inform the alert framework that the patient's appointment data changed.
                    if (context != null) {
                        AlertManager.getInstance().refreshPatient(context, WPUser.getCurrentPatient());
                    }
                    break;
                }
                case "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS": {
                    if (viewModel == null) {
                        break;
                    }
                    // Clearing the details and then reloading the banner removes the
                    // just-scheduled banner from the list.
                    viewModel.setJustScheduledDetails(null);
                    viewModel.reloadBanner();
                    break;
                }
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS": {
                    if (viewModel == null) {
                        break;
                    }
                    // The details come from the broadcast's extras. A missing extra yields null,
                    // which clears the banner just like the clear action.
                    JustScheduledDetails details = intent
                            .getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    viewModel.setJustScheduledDetails(details);
                    viewModel.reloadBanner();
                    break;
                }
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER": {
                    // The refresh info is read in a type-safe way through IntentCompat. Without
                    // it, the broadcast changes nothing.
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo =
                            (CommunityDataSourceRefreshView.CommunityDataRefreshInfo)
                                    IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    // The banner is shown only while banner support is enabled. A broadcast
                    // received while it is disabled is ignored, not queued.
                    if (bannerEnabled && refreshInfo != null) {
                        refreshBanner.showRefreshInfo(refreshInfo);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA": {
                    // The banner is reset first so updateRefreshBanner starts from a clean state.
                    // Depending on bannerEnabled, it then either hides the banner or starts a new
                    // refresh.
                    refreshBanner.reset();
                    updateRefreshBanner();
                }
            }
        }
    };

    /**
     * Value of the workflow query parameter that launchTicketDeepLink passes to the scheduling
     * deep link.
     */
    private final static String OPEN_TICKET_QUERY_PARAM = "ticket";

    /**
     * Bound to bannerTappedEvent. It builds a scheduling deep link with workflow=ticket and runs
     * it, and does nothing once the fragment has no context.
     */
    private static void launchTicketDeepLink(AppointmentListFragment frag) {
        Context context = frag.getContext();
        if (context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("workflow", OPEN_TICKET_QUERY_PARAM);
        String url = DeepLinkManager.getDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.SCHEDULING,
                params
        );
        DeepLinkManager.executeUrl(context, url);
    }

    /**
     * The fragment takes no arguments. Launch options such as a CSN travel in the hosting
     * activity's intent, which onCreate and handleIntentCsn read.
     */
    public static AppointmentListFragment newInstance() {
        return new AppointmentListFragment();
    }

    /**
     * Same as newIntent with no CSN and no just-scheduled details, so it also returns null when no
     * patient is selected.
     */
    public static Intent createDefaultIntent(Context context) {
        return newIntent(context, null, null);
    }

    /**
     * Wraps a new fragment in a ComponentActivity intent. A non-blank CSN makes the list open that
     * appointment's details on first creation, and the details seed the just-scheduled banner.
     */
    public static Intent newIntent(Context context, String csnToLoad, JustScheduledDetails justScheduledDetails) {
        // Without a current patient there is no list to show, so callers get null and must check
        // for it before starting the activity.
        if (WPUser.getCurrentPatient() == null) {
            return null;
        }
        AppointmentListFragment fragment = newInstance();
        Intent intent = ComponentActivity.createIntent(context, fragment);
        if (!StringUtils.isBlank(csnToLoad)) {
            intent.putExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN", csnToLoad);
        }
        if (justScheduledDetails != null) {
            intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", justScheduledDetails);
        }
        return intent;
    }

    /**
     * All three conditions must hold: the current person's PASTVISITDETAILS security point, the
     * server feature flag, and the appointment's own support. When true, both appointment taps and
     * option presses go through openPastVisit.
     */
    public static boolean isPastVisitDetailsEnabled(Appointment appt) {
        return MyChartPerson.hasSecurityPoint("PASTVISITDETAILS", WPUser.getCurrentPerson())
                && WPUser.hasFeature(EpicServicesAvailable2024.PAST_VISIT_DETAILS)
                && appt.supportsPastVisitDetails();
    }

    /**
     * Returns false when no user is logged in. Otherwise it checks the patient that the user
     * reaches at the given proxy index against VISIT_SECURITY_POINTS.
     */
    public static boolean canAccessFeature(int proxyId) {
        WPUser user = WPUser.getCurrentUser();
        if (user == null) {
            return false;
        }

        return MyChartPerson.hasAtLeastOneOf(VISIT_SECURITY_POINTS, user.getPatientAt(proxyId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation. A non-blank CSN in the activity intent opens that
        // appointment's details on top of the list.
        if (savedInstanceState == null) {
            handleIntentCsn();
        }
        // ViewModelProvider returns the same instance for this fragment across configuration
        // changes, so data already loaded survives recreation, and onCreateView only starts
        // loading when it has not started.
        viewModel = new ViewModelProvider(this).get(AppointmentListViewModel.class);

        Activity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent == null) {
            return;
        }
        // An explicit just-scheduled details extra takes priority. Only when it is absent are the
        // details rebuilt from the queryparameters list, which is the deep link route into this
        // screen.
        JustScheduledDetails justScheduledDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
        if (justScheduledDetails != null) {
            viewModel.setJustScheduledDetails(justScheduledDetails);
        } else if (intent.hasExtra("queryparameters")) {
            ArrayList params = intent.getParcelableArrayListExtra("queryparameters");
            justScheduledDetails = JustScheduledDetails.createFromQueryParams(params);
            viewModel.setJustScheduledDetails(justScheduledDetails);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and caches the views that later binding and banner code touch
        // directly. setupRecyclerView must run before bindViewModel because the latter fills the
        // adapter it creates.
        View root = inflater.inflate(R.layout.wp_apt_appointments, container, false);
        appointmentsRecyclerView = root.findViewById(R.id.appointments_list_recycler_view);
        scheduleButton = root.findViewById(R.id.wp_appointment_schedule_bottom_button);
        refreshBanner = root.findViewById(R.id.wp_h2g_refresh_banner);
        setupRecyclerView();
        if (viewModel != null) {
            bindViewModel(viewModel);
            // Loading starts only once per view model instance, so recreating the view after a
            // configuration change reuses the loaded data instead of fetching again.
            if (!viewModel.isStarted()) {
                viewModel.startLoading();
            }
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The receiver is registered with each new view and removed in onDestroy. Broadcasts are
        // therefore received only from when a view first exists until the fragment is destroyed.
        Optional.ofNullable(getContext()).ifPresent(ctx -> registerReceiver(ctx));

        return root;
    }

    @Override
    public void onDestroy() {
        // Unregistering also triggers the alert refresh when needsRefresh was set during this
        // fragment's life.
        Optional.ofNullable(getContext()).ifPresent(ctx -> unregisterReceiver(ctx));

        super.onDestroy();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 belongs to the cancel flows started by openCancelAppointment and
        // openCancelAppointmentDirect, and code 2 triggers the general reload below. Any other
        // code is ignored.
        if (requestCode != 2) {
            if (requestCode == 4) {
                // Result code 102 from the cancel screen reloads upcoming appointments, the banner
                // and requests right away. Otherwise a reload happens only when the result reports
                // a directed cancel with at least one cancelled appointment.
                if (resultCode ==
                        102) {
                    viewModel.reloadUpcoming();
                    viewModel.reloadBanner();
                    viewModel.reloadRequests();
                } else if (data != null && data.getBooleanExtra("extras_isDirCancel", false)) {
                    ArrayList<String> cancelledAx = data.getStringArrayListExtra("extras_canceled_appts");
                    if (cancelledAx != null && cancelledAx.size() > 0) {
                        // A Directed Cancel may have occurred: reload
                        if (viewModel != null) {
                            viewModel.reloadUpcoming();
                            viewModel.reloadBanner();
                            viewModel.reloadRequests();
                        }
                    }
                    // Clean up the persistent value.
                    AppointmentLocationManager.setSelectedAppointmentPersisted(false);
                }
            }
            return;
        }
        // Example: a REFRESH_FUTURE_APPOINTMENTS broadcast already reloaded and set
        // refreshPending, so this result only clears the flag. The next code-2 result, with the
        // flag now false, reloads again.
        if (!refreshPending && viewModel != null) {
            viewModel.reloadUpcoming();
            viewModel.reloadBanner();
            viewModel.reloadRequests();
        } else {
            refreshPending = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is taken from the appointments feature name so it matches the label used to
        // launch the feature.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onVisitGuideLoaded(GetVisitGuideResponse response) {
        // Called by VisitGuideLoadingDialog once the visit guide is fetched. A null response or a
        // detached fragment silently drops the result.
        if (response == null || getContext() == null) {
            return;
        }
        // The PDF bytes from the response are shown in a PdfFragment inside its own
        // ComponentActivity, on top of this list.
        PdfFragment pdfFragment = PdfFragment.fromBytes(getContext(),
                response.getData(),
                null,
                true);
        Intent intent = ComponentActivity.createIntent(getContext(), pdfFragment);
        startActivity(intent);
    }

    @Override
    public boolean isRemoteSessionSupported() {
        // Tells the remote-organization framework that this screen may be used during a remote
        // session.
        return true;
    }


    /// Private Methods ///


    /**
     * Handle a high-priority CSN, if set in the Intent.
     */
    private void handleIntentCsn() {
        // Reads the CSN from the hosting activity's intent. A missing activity, intent or blank
        // CSN means there is nothing to open, and the plain list is shown.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        String csnToLoad = intent.getStringExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");
        if (StringUtils.isBlank(csnToLoad)) {
            return;
        }

        // The details screen opens only when FutureAppointmentFragment reports it is available.
        // The just-scheduled details are forwarded so that screen can show them too.
        if (FutureAppointmentFragment.isAvailable()) {
            JustScheduledDetails justScheduledDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
            Intent futureIntent = FutureAppointmentFragment.buildIntent(activity, csnToLoad, false, null, null, justScheduledDetails);
            startActivity(futureIntent);
        }
    }

    /**
     * Wait-list accept and decline taps go back to the view model, and wait-list errors and offer
     * responses show dialogs and refresh alerts.
     */
    private void bindPrimaryObservers(AppointmentListViewModel viewModel) {
        viewModel.waitListEntrySelectedEvent.bind(this, AppointmentListFragment::handleWaitListAdded);
        viewModel.waitListEntryActionEvent.bind(this, AppointmentListFragment::onWaitListEntryRemoved);
        viewModel.waitListErrorEvent.bind(this, AppointmentListFragment::handleRefreshEvent);
        viewModel.offerResponseEvent.bind(this, AppointmentListFragment::handleSlotEvent);
    }

    /**
     * The banner view is given the view model first, so the events bound after it act on a banner
     * that is already set up.
     */
    private void bindBannerObservers(AppointmentListViewModel viewModel) {
        refreshBanner.setupBanner(viewModel);
        viewModel.refreshBannerEvent.bind(this, AppointmentListFragment::showOrganizationInfo);
        viewModel.bannerEnabledEvent.bind(this, this::onBannerFlagChanged);
        viewModel.reloadEvent.bind(this, AppointmentListFragment::openCommunityUpdates);
    }

    /**
     * Forwards the chosen entry to the view model for acceptance. Nothing happens without a
     * context, an entry or a view model.
     */
    private static void handleWaitListAdded(AppointmentListFragment frag, WaitListEntry entry) {
        Context context = frag.getContext();
        if (context == null || entry == null) {
            return;
        }
        if (frag.viewModel != null) {
            frag.viewModel.acceptWaitListEntry(entry);
        }
    }

    /**
     * A null flag is ignored, so the last known enabled state stays in effect. Any real value is
     * stored and the banner is shown or hidden right away.
     */
    private void onBannerFlagChanged(AppointmentListFragment frag, Boolean enabled) {
        if (enabled == null) {
            return;
        }
        bannerEnabled = enabled;
        frag.updateRefreshBanner();
    }

    /**
     * Shows the appointment's organization in a popup. It requires a context, an appointment and
     * its organization info, and the context must be a FragmentActivity because it is cast to
     * reach its fragment manager.
     */
    private static void showOrganizationInfo(AppointmentListFragment frag, Appointment appointment) {
        if (frag.getContext() == null || appointment == null || appointment.getOrganizationInfo() == null) {
            return;
        }
        Context context = frag.getContext();
        OrganizationInfoDialog.newInstance(Collections.singletonList(appointment.getOrganizationInfo()), appointment.getTitle(context), true).show(((FragmentActivity)context).getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /**
     * Opens the arrival screen for the tapped appointment's CSN, using arrival-monitoring data
     * built from that appointment and the current patient.
     */
    private static void openArrivalLocation(AppointmentListFragment frag, Appointment appt) {
        Context context = frag.getContext();
        if (context == null || appt == null) {
            return;
        }
        context.startActivity(AppointmentLocationManager.createArrivalIntent(context, appt.getCsn(),
                MonitoredForArrivalAppointment.fromAppointment(appt),
                WPUser.getCurrentPatient(), false, true));
    }

    private static void updateLoadingDialog(
                        AppointmentListFragment frag,
                        Boolean started,
                        Boolean ready) {
        // A loading message is shown only while ready is false. Any other value, including null,
        // hides the dialog, regardless of started.
        if (frag.getContext() != null
                && ready != null
                && !ready) {
            frag.showLoadingDialog(frag.getContext().getString(R.string.wp_generic_loading_info_message));
        } else {
            frag.hideLoadingDialog();
        }
    }

    /**
     * Shows the offer response's title and message, then refreshes alerts because accepting or
     * declining an offer changes the patient's appointments.
     */
    private static void handleSlotEvent(AppointmentListFragment frag, AppointmentListViewModel.OfferResponseResult result) {
        if (frag.getContext() == null || result == null) {
            return;
        }
        AppointmentDialogManager.showOfferResponseAlert(frag.getContext(), result.title, result.message);
        AlertManager.getInstance().refreshPatient(frag.getContext(), WPUser.getCurrentPatient());
    }

    /**
     * The result itself is not read. Any wait-list error shows the same generic dialog.
     */
    private static void handleRefreshEvent(AppointmentListFragment frag, WebServiceResult result) {
        Context context = frag.getContext();
        if (context == null) {
            return;
        }
        AppointmentDialogManager.showWaitListError(context);
        // Inform the alert framework that patient's Appointments data changed.
        AlertManager.getInstance().refreshPatient(frag.getContext(), WPUser.getCurrentPatient());
    }

    /**
     * The community update intent can be null, for example when no such screen applies, and then
     * nothing opens.
     */
    private static void openCommunityUpdates(AppointmentListFragment frag) {
        Intent intent = CommunityUtil.getCommunityUpdateIntent(frag.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.APPOINTMENTS);
        if (intent != null) {
            frag.startActivity(intent);
        }
    }

    /**
     * Only the first URL in the appointment's deep link list is executed. A null list does
     * nothing.
     */
    private static void openAppointmentDeepLink(AppointmentListFragment frag,
                                                Appointment appt) {
        if (appt == null) {
            return;
        }

        if (appt.getDeepLinks() != null) {
            DeepLinkManager.executeUrl(frag.getContext(), appt.getDeepLinks().get(0));
        }
    }


    /**
     * Bound to callCancelEvent. Instead of opening a cancel screen, it shows an alert about
     * cancelling this appointment.
     */
    private static void openAppointmentDisplay(AppointmentListFragment frag, Appointment appt) {
        Context context = frag.getContext();
        if (context == null || appt == null) {
            return;
        }

        AppointmentDialogManager.showCallToCancelAlert(context, appt);
    }

    /**
     * A missing appointment or blank CSN can't form an eCheck-in link, so a generic server error
     * toast is shown instead.
     */
    private static void openEcheckin(AppointmentListFragment frag, Appointment appt) {
        Context context = frag.getContext();
        if (context == null) {
            return;
        }

        if (appt == null || StringUtils.isBlank(appt.getCsn())) {
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        // The eCheck-in query is built from the CSN, a false flag, the organization and the
        // e-visit and residential or admission flags, then executed as an ECHECKIN deep link.
        HashMap<String, String> queryParts = AppointmentWebViewFragmentManager.createEcheckinParams(
                appt.getCsn(),
                false,
                appt.getOrganization(),
                appt.isEVisitAppointment(),
                appt.isResidentialMedOrAdmission()
        );
        String url = DeepLinkManager.getDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.ECHECKIN,
                queryParts
        );
        DeepLinkManager.executeUrl(context, url);
    }

    /**
     * Bound to requestCancelEvent. It differs from openCancelAppointment only in passing false to
     * CancelAppointmentActivity.createIntent. Both use request code 4, so their results are
     * handled in onPostLoginActivityResult.
     */
    private static void openCancelAppointmentDirect(AppointmentListFragment frag, Appointment appt) {
        Context context = frag.getContext();

        if (context == null) {
            return;
        }

        if (appt != null) {
            Intent cancelIntent = CancelAppointmentActivity.createIntent(context, appt, false);
            frag.startActivityForResult(cancelIntent, 4);
        }
    }

    /**
     * Bound to directCancelEvent. It passes true to CancelAppointmentActivity.createIntent and
     * reports back under request code 4.
     */
    private static void openCancelAppointment(AppointmentListFragment frag, Appointment appt) {
        Context context = frag.getContext();
        if (context == null) {
            return;

        }
        if (appt != null) {
            Intent cancelIntent = CancelAppointmentActivity.createIntent(context, appt, true);
            frag.startActivityForResult(cancelIntent, 4);
        }
    }

    /**
     * When enabled and asynchronous loading is available, the banner is not shown here. A fixed
     * token is stored and a community update check is started, and its result arrives later
     * through the banner broadcasts.
     */
    private void updateRefreshBanner() {
        if (bannerEnabled) {
            if (CommunityUtil.isH2GAsyncLoadingAvailable()) {
                CommunityUpdateManager.getInstance().setLastUpdateToken("70");
                // Request a community update
                CommunityUpdateManager.checkForUpdates(getContext());
            } else {
                // Without asynchronous loading, the banner shows a refreshing state right away.
                refreshBanner.showRefreshing();
                refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            // A disabled banner is always hidden, whatever state it was in before.
            refreshBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Request taps launch the request's URL as a custom feature, and banner taps open the ticket
     * workflow.
     */
    private void bindSchedulingObservers(AppointmentListViewModel viewModel) {
        viewModel.appointmentRequestSelectedEvent.bind(this, this::openCustomFeature);
        viewModel.bannerTappedEvent.bind(this, AppointmentListFragment::launchTicketDeepLink);
    }

    /**
     * Binds the appointment tap, long press, cancel, check-in, arrival and readiness events.
     * isReady delivers two values, started and ready, to updateLoadingDialog.
     */
    private void bindActionObservers(AppointmentListViewModel viewModel) {
        viewModel.offerSelectedEvent.bind(this, this::handleScheduledAppointment);
        viewModel.appointmentSelectedEvent.bind(this, this::openAppointmentDetails);
        viewModel.appointmentPressedEvent.bind(this, this::openAppointmentOptions);
        viewModel.appointmentActionEvent.bind(this, AppointmentListFragment::openAppointmentDeepLink);
        viewModel.listRefreshEvent.bind(this, this::setNeedsRefresh);
        viewModel.directCancelEvent.bind(this, AppointmentListFragment::openCancelAppointment);
        viewModel.requestCancelEvent.bind(this, AppointmentListFragment::openCancelAppointmentDirect);
        viewModel.callCancelEvent.bind(this, AppointmentListFragment::openAppointmentDisplay);
        viewModel.checkInAppointmentEvent.bind(this, AppointmentListFragment::openEcheckin);
        viewModel.appointmentDetailsEvent.bind(this, AppointmentListFragment::openArrivalLocation);
        viewModel.isReady.bind(this, AppointmentListFragment::updateLoadingDialog);

    }

    /**
     * When the view model signals started, the visit-guide loading dialog is shown. It reports
     * back through onVisitGuideLoaded.
     */
    private void bindLoadingObservers(AppointmentListViewModel viewModel) {
        viewModel.started.bind(this, AppointmentListFragment::showPvgLoadingDialog);
    }

    /**
     * The request's URL and name become a CustomFeature launched inside the current activity. It
     * stops when the fragment is no longer attached.
     */
    private void openCustomFeature(AppointmentListFragment frag, AppointmentRequest appointmentRequest) {
        if (getActivity() == null) {
            return;

        }
        CustomFeature customFeature = CustomFeature.createFromUrl(appointmentRequest.getUrl(), true, appointmentRequest.getName());
        customFeature.launchInternal(getActivity(), null, null, null,
                true);
    }

    /**
     * Bound to appointmentPressedEvent. When past visit details apply, the visit opens
     * notes-first. Otherwise a notes intent is built.
     */
    private void openAppointmentOptions(AppointmentListFragment frag, Appointment appointment) {
        Context context = frag.getContext();
        if (appointment == null || context == null) {
            return;
        }

        if (isPastVisitDetailsEnabled(appointment)) {
            openPastVisit(context, appointment, true);
            return;
        }

        // The notes intent is told whether the after-visit summary is not mobile-optimized and
        // whether the visit is a past admission.
        Intent optionsIntent = AppointmentIntentFactory.createNotesIntent(
                frag.getContext(),
                appointment.getOrganization(),
                appointment.getCsn(),
                appointment.getAvsType() != Appointment.AvsType.MobileOptimized,
                appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission
        );

        frag.startActivity(optionsIntent);
    }

    /**
     * Picks one destination per appointment, in this order: telemedicine, linked appointment, past
     * visit details, past visit without a mobile-optimized summary or without a CSN, future
     * appointment, and finally after-visit summary.
     */
    private void openAppointmentDetails(AppointmentListFragment frag, Appointment appt) {
        Context context = frag.getContext();
        if (appt == null || context == null) {
            return;
        }
        Intent intent;

        boolean openPastVisitDetails = isPastVisitDetailsEnabled(appt);

        // Telemedicine intents are produced asynchronously, so a loading dialog covers the wait
        // and the callback hides it.
        if (appt.isTelemedicine()) {
            // if the appt is a telemed appt, we won't be able to synchronously generate an intent
            // so we'll have an asynchronous call to log in and return the intent
            frag.showLoadingDialog(frag.getContext().getString(R.string.wp_generic_loading_info_message));
            TelemedicineUtil.requestVisitIntent(WPUser.getCurrentPatientContext(), getActivity(), appt, new AppointmentDetailsTelemedicineCallback(this, frag));
            return;
        } else if (appt.isLinkedAppointment()) {
            // A linked appointment opens the details of the appointment it links to, not its own.
            intent = FutureAppointmentFragment.buildIntent(context, appt.getLinkedAppointmentId(), false, appt.getOrganization(), null, null);
        } else if (openPastVisitDetails && AppointmentDisplayManager.isPast(appt)) {
            openPastVisit(context, appt, false);
            return;
        } else if (AppointmentDisplayManager.isPast(appt) &&
                (appt.getAvsType() != Appointment.AvsType.MobileOptimized
                        || StringUtils.isBlank(appt.getCsn()))) {
            if (AppointmentDisplayManager.shouldOpenPastVisit(appt)) {
                openPastVisit(context, appt, false);
                return;
            }
            // A past visit that does not qualify for the past visit screen has no other
            // destination here, so the tap does nothing.
            intent = null;
        } else if (!AppointmentDisplayManager.isPast(appt)) {
            // Any future appointment that reaches this branch opens its details screen. The
            // factory may return null, which the check below handles.
            intent = FutureAppointmentFragment.createIntentFor(context, appt);
        } else {
            // In this final branch only a past admission opens the admission summary.
            boolean openNotesFirst = appt.getVisitCategory() == Appointment.VisitCategory.PastAdmission;

            intent = AppointmentIntentFactory.createAfterVisitSummaryIntent(context, appt, openNotesFirst, appt.getOrganization(), null);
        }

        // Several branches can leave the intent null, and the tap is then ignored.
        if (intent == null) {
            return;
        }

        frag.startActivity(intent);
    }

    /**
     * The listener is set before the activity check, so it is already in place whenever the dialog
     * is shown.
     */
    private static void showPvgLoadingDialog(AppointmentListFragment frag) {
        VisitGuideLoadingDialog dialog = VisitGuideLoadingDialog.newInstance();
        dialog.setListener(frag);
        FragmentActivity activity = frag.getActivity();
        if (activity == null) {
            return;
        }
        // setRetainInstance(false) means the dialog is not kept across configuration changes. It
        // is shown under a fixed tag in the activity's fragment manager.
        dialog.setRetainInstance(false);
        dialog.show(activity.getSupportFragmentManager(), "appointments.pvgloading");
    }

    /**
     * Builds and executes a past-visit deep link. forceOpen chooses the admission-notes route in
     * notes-first mode, and otherwise the past appointment route in default mode. Nothing happens
     * if no Visits component API is registered.
     */
    private void openPastVisit(Context context, Appointment appt, boolean forceOpen) {
        IVisitsComponentAPI componentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
        if(componentAPI == null) { return; }

        DeepLinkFeatureIdentifier identifier;
        if (forceOpen) {
            identifier = DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES;
        } else {
            identifier =  DeepLinkFeatureIdentifier.PAST_APPOINTMENT;
        }

        PageMode propPageMode = forceOpen ? PageMode.NotesFirst : PageMode.Default;

        // Example: without forceOpen and with a blank appointment ID, the route becomes
        // PAST_APPOINTMENT3 and is keyed by CSN. With an ID, PAST_APPOINTMENT is keyed by dat. The
        // forceOpen route always uses dat.
        if (!forceOpen && StringUtils.isBlank(appt.getAppointmentId())) {
            identifier = DeepLinkFeatureIdentifier.PAST_APPOINTMENT3;
        }

        HashMap<String, String> queryParts = new HashMap<>();

        // Specify a CSN or DAT depending on the identifier.
        if (identifier == DeepLinkFeatureIdentifier.PAST_APPOINTMENT3) {
            queryParts.put("csn", appt.getCsn());
        } else {
            queryParts.put("dat", appt.getAppointmentId());
        }

        // The page mode is added only for appointments that support past visit details, keyed by
        // the name the Visits API gives.
        if (appt.supportsPastVisitDetails()) {
            queryParts.put(componentAPI.getVisitsTitle(), propPageMode.getValue());
        }

        // External appointments get an extra parameter, keyed by the Visits API's route name, with
        // the value 1.
        if (appt.isExternal()) {
            queryParts.put(componentAPI.getVisitsRoute(), "1");
        }

        String url = DeepLinkManager.getDeepLinkUrl("epichttp://", identifier, queryParts);
        // The deep link is wrapped so the appointment's organization travels with it, letting the
        // link run in that organization's context.
        DeepLink deepLink = new DeepLink(url);
        deepLink.setOrganizationInfo(appt.getOrganization());
        DeepLinkManager.executeLink(context, deepLink);
    }

    /**
     * Makes the bottom button visible, wires it to scheduling and to the list's scrolling, then
     * keeps the footer sized to it.
     */
    private void showScheduleButton() {
        scheduleButton.setVisibility(View.VISIBLE);

        scheduleButton.setOnClickListener(this::onScheduleClicked);

        scheduleButton.setRecyclerView(appointmentsRecyclerView);

        // need to set footer height based on margin below bottom button
        int margin = getContext() != null ?
                Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin)) :
                0;

        // The button's height is only known after layout, so the footer is resized in a global
        // layout listener. Example: a 48px button with a 16px margin gives a footer of 48 + 2 × 16
        // = 80px.
        scheduleButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateListPadding(margin));
    }

    private void updateListPadding(int margin) {
        // The margin is counted twice, once above and once below the button.
        footerItem.setHeight(scheduleButton.getHeight() + margin * 2);
    }

    /**
     * With the button gone, the footer shrinks to zero so no empty space is left at the end of the
     * list.
     */
    private void hideScheduleButton() {
        scheduleButton.setVisibility(View.GONE);

        footerItem.setHeight(0);
    }

    private void onScheduleClicked(View view) {
        openScheduling();
    }

    /**
     * Only WEB scheduling opens anything, through a SCHEDULING deep link with no parameters. Any
     * other scheduling type makes the button do nothing.
     */
    private void openScheduling() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (AppointmentService.getSchedulingType() == SchedulingType.WEB) {
            String scheduleUrl = DeepLinkManager.getDeepLinkUrl(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.SCHEDULING,
                    null);
            DeepLinkManager.executeUrl(context, scheduleUrl);
        }
    }

    /**
     * Without a context no adapter or layout manager is created.
     */
    private void setupRecyclerView() {
        if (getContext() == null) {
            return;
        }

        adapter = new AppointmentListAdapter(getContext());
        appointmentsRecyclerView.setLayoutManager(new AppointmentListLayoutManager(getContext()));
        appointmentsRecyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter rows from the view model's current children and re-attaches every event
     * binding. It runs from onCreateView each time a view is created.
     */
    private void bindViewModel(AppointmentListViewModel viewModel) {
        if (viewModel == null) {
            return;
        }

        // Bindings owned by this fragment are removed first, so re-binding after a new view does
        // not leave handlers tied to the old one.
        PEBindingManager.unbindAll(this);

        // add the new view models to the adapter
        items.clear();
        // A HeaderViewModel child becomes a header row and every other child a section row,
        // keeping the view model's order.
        for (BaseListViewModel childViewModel : viewModel.viewModels) {
            AppointmentListAdapter.SectionItem item;
            if (childViewModel instanceof HeaderViewModel) {
                item = new AppointmentListAdapter.HeaderItem();
            } else {
                item = new AppointmentListAdapter.SectionItem();
            }
            item.setViewModel(childViewModel);
            items.add(item);
        }

        // The same footer instance is added last on every rebuild, so its current height carries
        // over.
        items.add(footerItem);

        adapter.setItems(items);

        // The scheduling flag is read once per bind, so the button reflects the flag's value at
        // bind time.
        if (viewModel.isSchedulingEnabled) {
            showScheduleButton();
        } else {
            hideScheduleButton();
        }

        bindLoadingObservers(viewModel);

        bindSchedulingObservers(viewModel);

        bindActionObservers(viewModel);

        bindPrimaryObservers(viewModel);

        bindBannerObservers(viewModel);
    }

    /**
     * needsRefresh is checked after unregistering, so appointment changes made while the list was
     * open reach the alert framework when it is destroyed.
     */
    private void unregisterReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, broadcastReceiver);

        if (needsRefresh) {
            // Inform the alert framework that patient's Appointments data changed.
            AlertManager.getInstance().refreshPatient(context, WPUser.getCurrentPatient());
        }
    }

    private void registerReceiver(Context context) {
        BroadcastManager.registerReceiver(context, broadcastReceiver, createBroadcastFilter());
    }

    /**
     * These nine actions match the receiver's switch cases one to one.
     */
    private IntentFilter createBroadcastFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
        actions.add("epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        actions.add("com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /**
     * Mirror of handleWaitListAdded: the entry is passed to the view model to decline it.
     */
    private static void onWaitListEntryRemoved(AppointmentListFragment frag, WaitListEntry waitListEntry) {
        Context context = frag.getContext();
        if (context == null || waitListEntry == null) {
            return;
        }

        if (frag.viewModel != null) {
            frag.viewModel.declineWaitListEntry(waitListEntry);
        }
    }

    /**
     * Only raises the flag. The alert refresh it leads to happens in unregisterReceiver.
     */
    private void setNeedsRefresh(AppointmentListFragment frag) {
        needsRefresh = true;
    }

    /**
     * Bound to offerSelectedEvent. The offered appointment is opened like a normal one after the
     * wait-list entry is attached to it.
     */
    private void handleScheduledAppointment(AppointmentListFragment frag, AppointmentListViewModel.AppointmentWaitListPair appointmentWaitListPair) {
        Context context = frag.getContext();
        if (context == null || appointmentWaitListPair == null) {
            return;
        }

        Appointment appt = appointmentWaitListPair.appointment;
        // The entry is attached to the appointment object before it is passed to the intent
        // builders.
        appt.setWaitListEntry(appointmentWaitListPair.entry);

        // Telemedicine offers take the same asynchronous path as telemedicine taps in
        // openAppointmentDetails.
        if (appt.isTelemedicine()) {
            frag.showLoadingDialog(frag.getContext().getString(R.string.wp_generic_loading_info_message));
            TelemedicineUtil.requestVisitIntent(WPUser.getCurrentPatientContext(), getActivity(), appt, new AppointmentDetailsTelemedicineCallback(this, frag));
            return;
        }
        // When the details screen is not available, or its intent is null, selecting an offer does
        // nothing.
        if (FutureAppointmentFragment.isAvailable()) {
            Intent appointmentIntent = FutureAppointmentFragment.createIntentFor(frag.getContext(), appt);
            if (appointmentIntent == null) {
                return;
            }

            frag.startActivity(appointmentIntent);
        }
    }


    /**
     * Opens the video visit of an appointment (or of an offered one) once its intent is ready.
     */
    private static class AppointmentDetailsTelemedicineCallback implements VisitIntentCallback {
        /**
         * host starts the activity and frag supplies the context and the loading dialog. At every
         * call site shown, both are the same fragment.
         */
        private final AppointmentListFragment host;
        private final AppointmentListFragment frag;

        AppointmentDetailsTelemedicineCallback(AppointmentListFragment host, AppointmentListFragment frag) {
            this.host = host;
            this.frag = frag;
        }

        @Override
        public void onVisitIntent(Intent intent) {
            // The loading dialog is hidden first in both outcomes, so it does not stay up whether
            // the intent arrives or fails.
            frag.hideLoadingDialog();
            if (intent != null && frag.getContext() != null) {
                host.startActivity(intent);
            }
        }

        /**
         * A failed intent request shows a generic server error toast, but only while the fragment
         * still has a context.
         */
        @Override
        public void onVisitIntentFailed() {
            frag.hideLoadingDialog();
            if (frag.getContext() != null) {
                Toast.makeText(frag.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
