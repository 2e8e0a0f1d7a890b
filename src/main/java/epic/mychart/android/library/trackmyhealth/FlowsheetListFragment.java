/*
 * Loads the patient's flowsheets and splits them into active and completed. It then either lists
 * them in a RecyclerView or hands the single active one to the host activity through
 * OnFlowsheetSelectedListener. When the health-links feature is enabled, it first loads external
 * account info for the current reading source. After that it may open a Health Connect onboarding
 * deep link, show a relink dialog or open the health-links screen before it navigates or shows the
 * list. Results from those screens come back through onActivityResult and lead into
 * showRelinkPrompt or showReadingsOrConnect again. The flags hasAccountInfo, needsReload,
 * hasExternalAccount and relinkRequired carry state between these asynchronous callbacks and UI
 * steps.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.healthlinks.ExternalAccountHelper;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.healthlinks.GoogleFitSyncScheduler;
import epic.mychart.android.library.healthlinks.HealthConnectUtils;
import epic.mychart.android.library.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.SystemPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// A class to either fetch and display a list of flowsheets to the user, or automatically navigate to the appropriate
// flowsheet if there is only one.
public class FlowsheetListFragment extends BaseFragment {

    /**
     * Raw lists of Flowsheet objects, filled only by the load callback in onViewCreated, which
     * clears both first; elements are cast back to Flowsheet on read.
     */
    private final List activeFlowsheets = new ArrayList<Flowsheet>();
    private final List completedFlowsheets = new ArrayList<Flowsheet>();
    private View loadingView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private CoreButton manageButton;

    /**
     * Set in onCreate when account info for the source is already available, and set by
     * readingsCallback.onLoaded; while it is true, subscribeToReadings sends no request.
     */
    private boolean hasAccountInfo = false;
    /**
     * True only when the load returned exactly one active and no completed flowsheet and a
     * listener was attached; each call to listener is guarded by this flag, so listener is
     * non-null there.
     */
    private boolean hasExternalAccount;
    /**
     * Passed to onFlowsheetSelected and read by showReadingsOrConnect; set by the relink dialog's
     * buttons and cleared by launchHealthLinks.
     */
    private boolean relinkRequired;
    private OnFlowsheetSelectedListener listener;
    /**
     * Chosen in onCreate from HealthConnectUtils, and switched to HEALTH_CONNECT when onboarding
     * (request 9791) returns RESULT_OK.
     */
    private FlowsheetReadingExternalSource source;
    private GoogleFitSyncScheduler healthConnectHelper;
    /**
     * Registered in onCreate with the helper's result handler and handed to promptNewRows, so
     * permission results reach the helper.
     */
    private ActivityResultLauncher permissionLauncher;
    /**
     * Gates updateUi together with hasAccountInfo: subscribeToReadings clears it while a second
     * Health Connect request is pending and linkCallback sets it again, so the UI proceeds only
     * once both requests have answered, in either order.
     */
    private boolean needsReload = true;

    public interface OnFlowsheetSelectedListener {
        void onFlowsheetSelected(Flowsheet selectedFlowsheet, boolean igonreSourceLink);
    }

    // Prompts the user to relink if the source is linked, otherwise continues to the readings or connect screen
    private void showRelinkPrompt(Activity activity) {
        // With no linked account for the source there is nothing to relink, so navigation
        // continues directly.
        if (healthConnectHelper.isSourceLinkedToAccount(source)) {
            TrackMyHealthUtils.showRelinkDialog(activity, source, new DialogHelper.ButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialogInterface, int which) {
                    // Relink user
                    relinkRequired = true;
                    // Removing the stored linked-user key for this source drops the previous link,
                    // so it must be made again through health links.
                    SystemPreferences.remove(TrackMyHealthUtils.getLinkedUserKey(source));
                }

                @Override
                public void onNegativeClick(DialogInterface dialogInterface, int which) {
                    // Skip the relink
                    relinkRequired = false;
                }

                // Navigation continues from the dismiss callback, using whatever relinkRequired
                // the pressed button set.
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Determine how to navigate to the appropriate Flowsheet
                    showReadingsOrConnect();
                }
            });
        } else {
            showReadingsOrConnect();
        }
    }

    // Opens health links when the manage button is pressed
    private void onManageClicked(View view) {
        launchHealthLinks(HealthLinksActivity.SourceWorkflow.OTHER);
    }

    /**
     * Adds the workflow under "sourceWorkflow" to the deep link and starts it with request code 1,
     * which onActivityResult handles. relinkRequired is cleared first because
     * showReadingsOrConnect runs again on that result and would otherwise relaunch health links.
     */
    private void launchHealthLinks(HealthLinksActivity.SourceWorkflow sourceWorkflow) {
        HashMap additionProperties = new HashMap<>();
        additionProperties.put("sourceWorkflow", sourceWorkflow.getValue());

        String deeplinkUrl = DeepLinkManager
                .getDeepLinkUrl("epichttp://",
                        DeepLinkFeatureIdentifier.HEALTH_LINKS, additionProperties);
        Intent deepLinkIntent = DeepLinkManager.createIntentForUrl(deeplinkUrl, getContext());

        relinkRequired = false;
        startActivityForResult(deepLinkIntent, 1);
    }


    /**
     * The active header appears only when both lists are non-empty, and the completed header
     * appears whenever completed is non-empty. With 1 active and 1 completed there are 4 rows:
     * header, flowsheet, header, flowsheet. With 2 active and 0 completed there are just the 2
     * flowsheets. With 0 active and 3 completed there is a completed header followed by 3 rows.
     */
    private RecyclerView.Adapter buildAdapter() {
        List rows = new ArrayList();
        boolean hasBothActiveAndCompleted = !activeFlowsheets.isEmpty() && !completedFlowsheets.isEmpty();
        if (hasBothActiveAndCompleted) {
            rows.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_active)));
        }
        rows.addAll(activeFlowsheets);
        if (!completedFlowsheets.isEmpty()) {
            rows.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_completed)));
            rows.addAll(completedFlowsheets);
        }

        return new FlowsheetListAdapter(rows);
    }

    public static FlowsheetListFragment newInstance() {
        return new FlowsheetListFragment();
    }

    /**
     * Shared end step after the relink decision and after a health-links result; only this list
     * branch sets up the manage button.
     */
    private void showReadingsOrConnect() {
        if (hasExternalAccount) {
            // Navigate over to the single active flowsheet
            listener.onFlowsheetSelected((Flowsheet) activeFlowsheets.get(0), relinkRequired);
        } else {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupManageButton();
            // True here only after the relink dialog's positive button, so the list is shown and
            // health links opens on top with the disconnect workflow.
            if (relinkRequired) {
                // A relink is still pending, so go straight to health links
                launchHealthLinks(HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT);
            }
        }
    }

    private void setupManageButton() {

        // Kept hidden while its text, padding and click handler are configured.
        manageButton.setVisibility(View.GONE);

        // Set the manage/connect text for the current link state
        manageButton.setText(TrackMyHealthUtils.getHealthLinksButtonText(getContext(), healthConnectHelper.isAccountLinked()));

        // Make the bottom button a little more reachable by adding padding, then set it visible
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
        manageButton.setOnClickListener(this::onManageClicked);
        manageButton.setRecyclerView(recyclerView);
        manageButton.setVisibility(View.VISIBLE);

    }

    // Whenever we're updated by the account info callbacks, this should get the state of the ui sorted for display
    private ExternalAccountHelper.ExternalAccountInfoCallback readingsCallback = new ExternalAccountHelper.ExternalAccountInfoCallback() {
        // The manage button is not set up on this path, so the list shows without it.
        @Override
        public void onFailed(WebServiceResult webServiceResult) {
            // On failure, show the single flowsheet or the list without loading account info
            if(hasExternalAccount) {
                listener.onFlowsheetSelected((Flowsheet) activeFlowsheets.get(0), relinkRequired);
            } else {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onLoaded() {
            hasAccountInfo = true;
            updateUi();
        }
    };

    /**
     * Answers the extra Health Connect request made in subscribeToReadings. A failure is handled
     * like a load, so needsReload is restored and updateUi is not left blocked.
     */
    private ExternalAccountHelper.ExternalAccountInfoCallback linkCallback = new ExternalAccountHelper.ExternalAccountInfoCallback() {
        @Override
        public void onFailed(WebServiceResult webServiceResult) {
            this.onLoaded();
        }

        @Override
        public void onLoaded() {
            needsReload = true;
            updateUi();
        }
    };

    private void subscribeToReadings() {
        if (hasAccountInfo) {
            return;
        }
        // Requests info for the current source using the helper's linked id; the answer arrives in
        // readingsCallback.
        ExternalAccountHelper.loadExternalAccountInfo(healthConnectHelper.getLinkedId(), source, readingsCallback);
        // If the source is Google Fit and Health Connect is enabled, also load the Health Connect info
        if (source == FlowsheetReadingExternalSource.GOOGLE_FIT && HealthConnectUtils.isHealthConnectEnabled(getContext())) {
            needsReload = false;
            // Health Connect is requested with an empty id, and its answer goes to linkCallback
            // rather than readingsCallback.
            ExternalAccountHelper.loadExternalAccountInfo("", FlowsheetReadingExternalSource.HEALTH_CONNECT, linkCallback);
        }
    }

    /**
     * Runs only when account info is present and no Health Connect request is outstanding. It
     * returns quietly if the fragment is detached or the source has no info.
     */
    private void updateUi() {
        if (hasAccountInfo && needsReload) {
            FragmentActivity activity = getActivity();
            // if we're no longer attached to an activity, give up updating ui
            if (activity == null) {
                return;
            }

            ExternalAccountInfo info = ExternalAccountInfo.forSource(source);
            if (info == null) {
                return;
            }
            // Device cleanup and the new-row prompt run on every pass that gets past the checks,
            // before the linking decision.
            healthConnectHelper.removeDevice(info);

            healthConnectHelper.promptNewRows(info, this, permissionLauncher);

            if (info.isAllowExternalLinking()) {
                if (source == FlowsheetReadingExternalSource.GOOGLE_FIT) {
                    // Onboarding is offered only to Google Fit users with a linked account or a
                    // linked source, and only when Health Connect allows linking and onboarding
                    // should show.
                    if (healthConnectHelper.isAccountLinked() || healthConnectHelper.isSourceLinkedToAccount(source)) {
                        // If we currently have google fit but health connect is possible to link, start that process
                        ExternalAccountInfo healthConnectInfo = ExternalAccountInfo.forSource(FlowsheetReadingExternalSource.HEALTH_CONNECT);
                        if (healthConnectInfo != null &&
                                healthConnectInfo.isAllowExternalLinking() &&
                                HealthConnectUtils.shouldShowOnboarding(activity)) {

                            DeepLink upsellLink = DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING, null);
                            // Request code 9791 is matched in onActivityResult; the return skips
                            // the relink prompt until onboarding reports back.
                            DeepLinkManager.executeLinkForResult(requireContext(), upsellLink, 9791, this);
                            return;
                        }
                    }
                }

                showRelinkPrompt(activity);
            } else {
                // Linking is not allowed, so no dialog or manage button: go to the single
                // flowsheet or reveal the list.
                if (hasExternalAccount) {
                    listener.onFlowsheetSelected((Flowsheet) activeFlowsheets.get(0), relinkRequired);
                } else {
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        // if activity is null, do nothing
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            case 9791:
                // Accepted onboarding switches the fragment to Health Connect before opening
                // health links. Any other result falls back to the relink prompt for the current
                // source.
                if (resultCode == Activity.RESULT_OK) {
                    source = FlowsheetReadingExternalSource.HEALTH_CONNECT;
                    launchHealthLinks(HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING);
                } else {
                    showRelinkPrompt(activity);
                }
                break;
            case 1:
                // Without account info for the source the result is dropped and the screen stays
                // as it is.
                ExternalAccountInfo info = ExternalAccountInfo.forSource(source);
                if (info == null) {
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the intent extras are read without a null check on data.
                    ArrayList connections = data.getParcelableArrayListExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_OTHER_CONNECTIONS");

                    if (connections != null) {
                        info.setLinkedDevices(connections);
                    }

                    // if the connection status changed in health links, update the link information
                    int updatedStatus = data.getIntExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", 0);
                    // 0 means unchanged. A positive value such as 1 sets linking allowed and
                    // enabled to true, and a negative value such as -1 sets both to false.
                    if (updatedStatus != 0) {
                        info.getLinkInformation().setLinkAllowed(updatedStatus > 0);
                        info.getLinkInformation().setLinkEnabled(updatedStatus > 0);
                    }

                    // Runs before the cache clear, so navigation uses the link state just written
                    // above.
                    showReadingsOrConnect();

                    // clear cached readings when health links asks for a reload
                    if (data.getBooleanExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS", false)) {
                        EpisodeCache.clearAll();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, which turns off the
        // single-flowsheet shortcut in the load callback.
        if (context instanceof OnFlowsheetSelectedListener) {
            listener = (OnFlowsheetSelectedListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        if (context == null) {
            return;
        }

        // registerForActivityResult has to be called before the fragment starts, so the launcher
        // is created here. An early return for a missing context leaves the helper, launcher and
        // source unset.
        healthConnectHelper = new GoogleFitSyncScheduler(context);
        permissionLauncher = registerForActivityResult(androidx.health.connect.client.PermissionController.createRequestPermissionResultContract(), healthConnectHelper.permissionsResultHandler);
        source = HealthConnectUtils.getDataSource(context, healthConnectHelper);
        // Info already in memory lets onViewCreated call updateUi directly instead of requesting
        // it.
        hasAccountInfo = ExternalAccountInfo.forSource(source) != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_list_fragment, container, false);
        loadingView = view.findViewById(R.id.wp_flowsheet_list_Loading);
        recyclerView = (RecyclerView) view.findViewById(R.id.wp_general_fragment_container);
        emptyView = (TextView) view.findViewById(R.id.wp_flowsheet_list_empty);
        manageButton = (CoreButton) view.findViewById(R.id.wp_manage_connections);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts a fresh load each time the view is created; all UI decisions happen in these
        // callbacks.
        FlowsheetWebService.loadFlowsheets(new FlowsheetWebService.FlowsheetCallback() {
            @Override
            public void onSuccess(List flowsheets) {
                // Split our flowsheets into active and completed
                activeFlowsheets.clear();
                completedFlowsheets.clear();
                for (Object o : flowsheets) {
                    Flowsheet flowsheet = (Flowsheet) o;
                    if (flowsheet.isActive()) {
                        activeFlowsheets.add(flowsheet);
                    } else {
                        completedFlowsheets.add(flowsheet);
                    }
                }

                // If there is only one active flowsheet and no completed flowsheets, automatically navigate to that one
                if (activeFlowsheets.size() == 1 && completedFlowsheets.isEmpty() && listener != null) {
                    // Just navigate to the first flowsheet
                    hasExternalAccount = true;
                } else {
                    // Otherwise, just display the list
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The list gets an adapter only on the non-shortcut path; the shortcut path
                    // never populates the RecyclerView.
                    recyclerView.setAdapter(buildAdapter());
                    hasExternalAccount = false;
                }
                // Load the account info first if health links is enabled and it isn't loaded yet
                if (BaseFeatureType.HEALTH_LINKS.isFeatureEnabled()) {
                    if (!hasAccountInfo) {
                        subscribeToReadings();
                        return;
                    } else {
                        updateUi();
                        return;
                    }
                }
                if (hasExternalAccount) {
                    listener.onFlowsheetSelected((Flowsheet) activeFlowsheets.get(0), relinkRequired);
                } else {
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(WebServiceResult result) {
                loadingView.setVisibility(View.GONE);
                // Loading is hidden before the base class reports the failure.
                onWebServiceTaskFailed(result, true);
            }

            @Override
            public void onEmpty() {
                // Reached when the service returns no flowsheets; the list stays hidden and only
                // the empty message shows.
                loadingView.setVisibility(View.GONE);
                emptyView.setText(R.string.wp_flowsheet_list_empty);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
