package epic.mychart.android.library.healthlinks;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.permission.HealthPermission;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.ThisDeviceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.reflect.KClass;

/**
 * Fragment used for providing health data sources. Currently,
 * the supported data sources for this fragment are:
 * <ul>
 *  <li>Google Fit</li>
 *  <li>Health Connect</li>
 * </ul>
 * @see HealthConnectMapper
 */
public class HealthLinksFragment extends BaseFragment {
    /**
     * Request code used when launching the Google sign-in intent.
     */
    private static final int RC_SIGN_IN = 1979;

    /**
     * Health Links Request Code passed to {@link DeepLinkManager#executeLinkForResult}
     */
    private static final int REQUEST_CODE_HEALTH_CONNECT_ONBOARDING_FLOW = 9791;

    /**
     * Health Connect Request Code passed to {@link DeepLinkManager#executeLinkForResult}
     */
    private static final int REQUEST_CODE_OPEN_HEALTH_CONNECT_SETTINGS = 7783;

    /**
     * Request code used when launching {@link HealthConnectUtils#getInstallIntent()}.
     */
    private static final int RC_INSTALL_HEALTH_CONNECT = 2023;

    /**
     * Set once a data source has been linked and cleared once a sync has completed.
     */
    private boolean syncFinished = false;
    /**
     * Data source this fragment links and syncs. Set in onCreate from the saved link settings and
     * switched to Health Connect by setSourceAndBroadcast.
     */
    private FlowsheetReadingExternalSource externalSource;

    /**
     * Email address of the currently logged in Google account.
     */
    private String accountEmail = "";

    /**
     * Refresh token obtained from Google for the current account.
     */
    private String refreshToken = "";

    /**
     * Access token obtained from Google, in exchange for the refresh token.
     */
    private String accessToken = "";

    /**
     * Time value returned together with the access token and stored alongside it.
     */
    private long lastSyncTime = 0L;

    /**
     * Server client id used for Google sign-in.
     */
    private String clientId = "";

    /**
     * Server client secret used for Google sign-in.
     */
    private String clientSecret = "";

    /**
     * Organization ID.
     */
    private String orgId = "";

    /**
     * Account ID for identifying data associated with a particular account.
     */
    private String accountId = "";

    /**
     * ID of the linked external account.
     */
    private String linkedId;
    /**
     * Set of all data types that are allowed, from our allowable
     * list, which the user may enable or disable for synchronization.
     */
    private final Set<Integer> allDataTypes = new HashSet<>();

    /**
     * Set of data types which will be read during synchronization.
     */
    private final Set<Integer> enabledTypes = new HashSet<>();

    /**
     * Set of data types which will not be read during synchronization.
     */
    private final Set<Integer> disabledTypes = new HashSet<>();

    /**
     * Set of scopes that have been acknowledged from the last Google Sign-In request.
     */
    private final Set<Scope> grantedScopes = new HashSet<>();
    /**
     * Chooses how initializeUi continues after the views are built. Onboarding, job scheduler
     * disconnect, new permissions and background access workflows are reset to OTHER once handled,
     * so they run only once.
     */
    private HealthLinksActivity.SourceWorkflow sourceWorkflow = HealthLinksActivity.SourceWorkflow.OTHER;

    /**
     * Specifies what kind of alert should be shown once the user has successfully linked a data source.
     */
    private PostLinkingAlertType postLinkingAlert = PostLinkingAlertType.NONE;
    /**
     * Keep track of the user's linked state to ensure the MenuItems are showing accordingly
     * for this view
     */
    private boolean isLinked = false;

    /**
     * Result data returned to the hosting activity.
     */
    private final Intent resultIntent = new Intent();

    private View loadingView;
    private TextView loadingMessage;
    private ProgressBar loadingProgress;
    private View contentRoot;
    private View googleFitContainer;
    private TextView helpText;
    private TextView permissionsHelpText;

    /**
     * Button for linking Health Connect (or installing / updating it first).
     */
    private CoreButton linkButton;

    /**
     * Button set shown once the data source is linked.
     */
    private CoreButtonSet connectedButtonSet;
    private CoreButton launchButton;
    private CoreButton disconnectButton;
    private ImageView deviceImage;
    private ImageView connectingImage;
    private TextView syncSourceText;

    /**
     * Root view for controlling the visibility of the container for the wifi-only switch (only applies to Google Fit)
     */
    private View dataSwitchRoot;
    /**
     * Switch to enable or disable syncing over Wi-Fi only.
     */
    private SwitchCompat dataSwitch;
    /**
     * Whether synchronization should only happen over Wi-Fi.
     */
    private boolean wifiOnly;

    /**
     * Root container for the available data type rows.
     */
    private LinearLayout availableRowsRoot;
    /** Header shown above the available data type rows **/
    private TextView availableRowsHeader;
    /** Holder of the row views representing the authorized metric types **/
    private LinearLayout availableRows;
    private TextView lastSyncText;
    /**
     * Subtitle views of the data type rows, keyed by data type.
     */
    private final Map<Integer, TextView> subtitleViews = new HashMap<>();

    /**
     * Switches of the data type rows, keyed by data type.
     */
    private final  Map<Integer, SwitchCompat> switches = new HashMap<>();
    private LinearLayout linkedDevicesRoot;
    private TextView linkedDevicesHeader;
    private LinearLayout onboardingBanner;
    /**
     * True only when the current source is Health Connect. Every other source takes the Google Fit
     * paths in this class.
     */
    private Boolean isHealthConnect() {
        return externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT;
    }
    /**
     * Creates a new instance of [HealthLinksFragment] with the specified source workflow.
     *
     * <p>This method initializes a new fragment with the given [sourceWorkflow] passed as an argument,
     * allowing this fragment to function differently depending on the source workflow.</p>
     *
     * @param sourceWorkflow The source workflow to be used, represented by values of [SourceWorkflow].
     * @return A new instance of [HealthLinksFragment] with the specified source workflow argument.
     *
     * @see HealthLinksActivity.SourceWorkflow
     */
    public static HealthLinksFragment newInstance(HealthLinksActivity.SourceWorkflow sourceWorkflow) {
        HealthLinksFragment fragment = new HealthLinksFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate, or the workflow falls back to whatever
        // getEnum returns for null.
        args.putString("extras_health_links_source_workflow", sourceWorkflow.getValue());
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Created lazily in requestMissingPermissions. It stays null if creation throws, and the
     * background access request also receives this field.
     */
    private HealthConnectClient healthConnectClient;
    /**
     * Unique launcher for foreground permissions
     */
    private ActivityResultLauncher<Set<String>> permissionLauncher;
    /**
     * The callback is kept so it can be passed to HealthConnectUtils.requestPermissions together
     * with its launcher.
     */
    private ActivityResultCallback<Set<String>> permissionCallback;
    /**
     * Unique launcher for background permissions
     */
    private ActivityResultLauncher<Set<String>> backgroundPermissionLauncher;
    /**
     * Both launchers share one contract, but their callbacks differ so foreground and background
     * results are handled separately.
     */
    private ActivityResultCallback<Set<String>> backgroundPermissionCallback;

    /**
     * Built in initializeUi through buildSignInClient. Any code that signs in or signs out before
     * initializeUi has run would see null.
     */
    private GoogleSignInClient signInClient;
    /**
     * Holds the persisted link state: linked id, refresh token, enabled and disabled rows, and the
     * scheduled sync job.
     */
    private GoogleFitSyncScheduler linkSettings;
    /**
     * Whether the external account info for the current source has been loaded.
     */
    private boolean loaded = false;

    /**
     * False while the Health Connect account info is still loading in the background.
     */
    private boolean initialLoadPending = true;
    /**
     * Set when an existing link is torn down so a new one can be made. markUnlinked clears it and
     * starts connectAccount, and applyLinkState skips the button update while it is set.
     */
    private boolean pendingSync;
    /**
     * Guards syncNow against starting a second sync before the first callback clears it. Also
     * selects the accessibility text.
     */
    private boolean syncing;

    /**
     * Listener for the primary account info load. Success marks the fragment loaded and tries to
     * continue. Failure replaces the content with an error.
     */
    private final ExternalAccountHelper.ExternalAccountInfoCallback linkLoadListener = new ExternalAccountHelper.ExternalAccountInfoCallback() {
        @Override
        public void onLoadFailed(WebServiceResult result) {
            showLoadError();
        }

        @Override
        public void onLoaded() {
            loaded = true;
            continueLinking();
        }
    };

    /**
     * Listener for the Health Connect account info that is loaded in the background.
     */
    private final ExternalAccountHelper.ExternalAccountInfoCallback backgroundLoadListener = new ExternalAccountHelper.ExternalAccountInfoCallback() {
        // A failed background load is treated like a finished one, so linking still continues with
        // only the primary info.
        @Override
        public void onLoadFailed(WebServiceResult result) {
            onLoaded();
        }

        @Override
        public void onLoaded() {
            // Reopens the gate in continueLinking that loadExternalAccount closed while this load
            // was running.
            initialLoadPending = true;
            continueLinking();
        }
    };

    public boolean isSyncFinished() {
        return syncFinished;
    }

    /**
     * Runs one sync of the current source. isManual is true when started outside the options menu.
     * A manual sync reports through a Toast and finishes the activity.
     */
    public void syncNow(final boolean isManual) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        if (WebServer.instance == null)
            return;
        // Returns early so a sync already running is not started twice.
        if (syncing) {
            return;
        }
        syncing = true;
        // Tell the job scheduler not to skip the initial sync
        SystemPreferences.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);
        showSyncing();
        // Hidden until a callback restores it through hideLoading, refreshDisplays or
        // applyLinkState.
        contentRoot.setVisibility(View.INVISIBLE);
        // Google Fit needs the refresh token. Fall back to the stored one when none is in memory.
        if (!isHealthConnect() && StringUtils.isBlank(refreshToken)) {
            refreshToken = linkSettings.getRefreshToken();
        }
        final View v = getView();
        ExternalAccountInfo linkInfo = ExternalAccountInfo.forSource(externalSource);
        // When no account info exists for the source, this returns with the syncing view left on
        // screen and syncing still true.
        if (linkInfo == null) {
            return;
        }
        final String brandName = WebServer.instance.getMyChartBrandName();
        ReadingSyncTask.SyncCallback syncCallback = new ReadingSyncTask.SyncCallback() {
            @Override
            public void onReadingsSynced(final Map results, final Map genericTypeNames) {
                String serverUrl = MyChartManager.getUrlForWebServices();
                String deviceId = ThisDeviceStore.getDeviceId();
                ExternalAccountHelper.syncFlowsheetReadings(serverUrl, deviceId, linkedId, results, wifiOnly,
                        getEnabledTypesString(), true, externalSource,
                        syncResult -> handleSyncResult(activity, isManual, genericTypeNames, brandName, v, syncResult));
            }

            @Override
            public void onSyncComplete(boolean noNewData) {
                syncing = false;
                syncFinished = false;
                // A non-manual sync keeps the fragment on screen, so the content view must come
                // back.
                if (!isManual) {
                    hideLoading();
                    if (noNewData) {
                        updateLastSyncDate();
                    }
                }
                String errorText = getString(noNewData ? R.string.wp_health_links_sync_now_no_new_data_message : R.string.wp_health_links_sync_now_error_message, getSourceName());
                // A Snackbar needs an attached view. Manual syncs finish the activity, so they use
                // a Toast, which outlives it.
                if (isManual || v == null) {
                    Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(v, errorText, Snackbar.LENGTH_SHORT).show();
                }
                if (isManual) {
                    activity.finish();
                }
            }

            // Maps the server's upload response to a FlowsheetReadingsSyncResult and tells the
            // user what happened.
            private void handleSyncResult(final Activity activity, boolean isManual, Map genericTypeNames, String brandName, View v, Map syncResult) {
                syncing = false;
                // Let the web view clear its cache
                ((HealthLinksActivity)activity).setShouldClearWebView(true);
                if (!isManual) {
                    hideLoading();
                }
                String appName = MyChartManager.getApplicationName(activity);
                FlowsheetReadingsSyncResult result = HealthDataSyncService.computeSyncResult(syncResult, genericTypeNames, linkedId, externalSource);
                refreshDisplays();
                // Only a full success tells the caller to reload readings. Other results leave the
                // reload flag unset.
                if (result == FlowsheetReadingsSyncResult.SUCCESS) {
                    // Tell the WebView to reload when it reappears (to update readings)
                    resultIntent.putExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS", true);
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    String message = getString(R.string.wp_health_links_sync_now_message, getSourceName(), brandName);
                    if (!isManual && v != null) {
                        Snackbar.make(v, message, Snackbar.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String message;
                    switch (result) {
                        // The server reports that this link was removed from another device, so
                        // the local source is disconnected too.
                        case DISCONNECTED:
                            disconnectCurrentSource(activity);
                            message = getString(R.string.wp_health_links_disconnected_another_device, getSourceName(), brandName);
                            break;
                        // The server rejects this app version, so the source is disconnected until
                        // the app is upgraded.
                        case BAD_VERSION:
                            disconnectCurrentSource(activity);
                            message = getString(R.string.wp_background_sync_upgrade_message, appName);
                            break;
                        case PARTIAL_SUCCESS:
                            message = getString(R.string.wp_background_sync_partial_success_message, appName);
                            break;
                        case INVALID_DATA:
                            message = getString(R.string.wp_background_sync_invalid_data_message, appName);
                            break;
                        case TIMEOUT:
                            message = getString(R.string.wp_background_sync_network_error_message, appName);
                            break;
                        case FAILURE:
                            message = getString(R.string.wp_background_sync_failure_message, appName);
                            break;
                        default:
                            // An unlisted result shows an empty message.
                            message = "";
                            break;
                    }
                    if (isManual) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper.showMessage(activity, message);
                    }
                }
                syncFinished = false;
                if (isManual) {
                    activity.finish();
                }
            }
        };

        // Health Connect reads on the device and needs no tokens. Google Fit needs the refresh
        // token and client credentials.
        if (isHealthConnect()) {
            ReadingSyncTask.runHealthConnectSync(activity, orgId, linkedId, linkInfo.getMaxSyncDays(),
                    getEnabledTypes(), linkInfo.getUnitMap(), null, syncCallback);
        } else {
            ReadingSyncTask.runGoogleFitSync(activity, orgId, linkedId, refreshToken, clientId, clientSecret,
                    linkInfo.getMaxSyncDays(), getEnabledTypes(), linkInfo.getUnitMap(), null, syncCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (requestCode == RC_SIGN_IN) {
            // Result returned from launching the Google sign-in intent.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(activity, task);
        } else if (requestCode == RC_INSTALL_HEALTH_CONNECT) {
            updateLinkButtons(activity, /* isLinked = */ false);
            if (HealthConnectUtils.getSdkStatus(activity) == HealthConnectUtils.HealthConnectSdkStatus.AVAILABLE) {
                // Trigger the permissions prompt
                requestMissingPermissions();
            }
        } else if (requestCode == REQUEST_CODE_OPEN_HEALTH_CONNECT_SETTINGS) {
            requestMissingPermissions();
        } else if (requestCode == REQUEST_CODE_HEALTH_CONNECT_ONBOARDING_FLOW) {
            // If onboarding is declined, the normal path resumes, with a warning about an existing
            // sync job when one is scheduled.
            if (resultCode == Activity.RESULT_OK) {
                sourceWorkflow = HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING;
                initializeUi();
            } else {
                confirmExistingLink(activity);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Health Connect permission request contract: input is the set of permission strings to
        // request, output is the set that was granted.
        ActivityResultContract<Set<String>, Set<String>> permissionContract = PermissionController.createRequestPermissionResultContract();

        permissionCallback = permissions -> onPermissionsResult(permissions);
        // Launchers must be registered in onCreate, before the fragment is started, so this cannot
        // move to a later callback.
        permissionLauncher = registerForActivityResult(permissionContract, permissionCallback);

        backgroundPermissionCallback = permissions -> onBackgroundPermissionResult(permissions);
        backgroundPermissionLauncher = registerForActivityResult(permissionContract, backgroundPermissionCallback);

        // These are the fragment arguments from newInstance, not saved instance state.
        Bundle savedInstance = getArguments();
        if (savedInstance != null) {
            sourceWorkflow = HealthLinksActivity.SourceWorkflow.getEnum(savedInstance.getString("extras_health_links_source_workflow"));
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        clientId = ExternalAccountHelper.getGoogleClientId(context);
        clientSecret = ExternalAccountHelper.getGoogleClientSecret(context);
        orgId = CustomStrings.getOrganizationId();
        MyChartPerson user = WPUser.getCurrentPerson();
        if (user != null) {
            accountId = user.accountId;
        }
        linkSettings = new GoogleFitSyncScheduler(context);
        wifiOnly = linkSettings.isWifiOnlyEnabled();
        isLinked = linkSettings.isAccountLinked();
        externalSource = HealthConnectUtils.getDataSource(context, linkSettings);
        ExternalAccountInfo info = ExternalAccountInfo.forSource(externalSource);
        // Cached account info lets the UI be built at once. Otherwise onCreateView shows loading
        // until linkLoadListener fires.
        loaded = info != null;

        loadExternalAccount();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The sync action appears only while linked. The lookup prevents inflating it twice on
        // repeated menu builds.
        if (isLinked && menu.findItem(R.id.wp_health_links_sync_now) == null) {
            menuInflater.inflate(R.menu.wp_health_links_sync, menu);
        }
        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.applyMenuTheme(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Initializes the views for this fragment and sets up their references.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_health_links, container, false);

        loadingView = v.findViewById(R.id.wp_health_links_loading_view);
        loadingMessage = loadingView.findViewById(R.id.wp_loading_message);
        loadingProgress = loadingView.findViewById(R.id.Loading_Progress);
        contentRoot = v.findViewById(R.id.wp_health_links_root);

        // Loading stays on screen until continueLinking reaches initializeUi.
        if (!loaded) {
            showLoading();
        }

        googleFitContainer = v.findViewById(R.id.wp_google_fit_connection_container);
        helpText = v.findViewById(R.id.wp_health_links_help_text_view);

        linkButton = v.findViewById(R.id.wp_link_health_connect_button);

        // Health Connect Buttons

        connectedButtonSet = v.findViewById(R.id.wp_health_links_connected_button_set);
        launchButton = v.findViewById(R.id.wp_launch_health_connect_button);
        disconnectButton = v.findViewById(R.id.wp_health_links_disconnect_button);

        deviceImage = v.findViewById(R.id.wp_health_links_device);
        connectingImage = v.findViewById(R.id.wp_google_mychart_connecting);
        syncSourceText = v.findViewById(R.id.wp_health_data_sync_source);
        googleFitContainer.setOnClickListener(this::onGoogleFitLinkClick);
        linkButton.setOnClickListener(this::onHealthConnectLinkClick);
        launchButton.setOnClickListener(this::openHealthConnectSettings);
        disconnectButton.setOnClickListener(this::onDisconnectClick);

        // Flip arrows if setup for RTL
        if (LocaleUtil.isRightToLeft(getContext())) {
            // Negative scale on both axes turns the arrow by 180 degrees so it points the other
            // way in right-to-left layouts.
            connectingImage.setScaleX(-1);
            connectingImage.setScaleY(-1);
        }

        TextView nicknameHeader = v.findViewById(R.id.wp_patient_nickname);
        // With no current person, an empty WPUser supplies the nickname text.
        nicknameHeader.setText(Optional.ofNullable(WPUser.getCurrentPerson()).orElse(new WPUser()).getNickname());

        dataSwitchRoot = v.findViewById(R.id.wp_data_switch_root);
        View dataSwitchSection = v.findViewById(R.id.wp_data_switch_container);
        dataSwitch = v.findViewById(R.id.wp_data_switch);
        dataSwitch.setChecked(wifiOnly);
        dataSwitchSection.setOnClickListener(this::onDataSwitchClick);

        onboardingBanner = v.findViewById(R.id.wp_health_connect_onboarding_banner);
        CoreButton healthConnectOnboardingButton = v.findViewById(R.id.wp_health_links_launch_onboarding_button);
        healthConnectOnboardingButton.setOnClickListener(this::onOnboardingClick);

        TextView onboardingTitle = v.findViewById(R.id.wp_health_connect_onboarding_banner_title);
        onboardingTitle.setText(getString(R.string.wp_health_connect_onboarding_banner_title, MyChartManager.getApplicationName(getContext())));

        availableRowsRoot = v.findViewById(R.id.wp_health_links_available_rows_root);
        availableRowsHeader = v.findViewById(R.id.wp_health_links_available_rows_header);
        availableRows = v.findViewById(R.id.wp_health_links_available_rows);

        permissionsHelpText = v.findViewById(R.id.wp_health_links_check_permissions_help_text);
        permissionsHelpText.setText(getString(R.string.wp_health_links_check_permissions_help_text, MyChartManager.getApplicationName(getContext()), getString(R.string.wp_health_connect_name)));

        lastSyncText = v.findViewById(R.id.wp_health_links_last_sync);
        linkedDevicesRoot = v.findViewById(R.id.wp_health_links_linked_devices_root);
        linkedDevicesHeader = v.findViewById(R.id.wp_health_links_linked_devices_header);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            availableRowsHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            linkedDevicesHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            onboardingBanner.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
        }

        View linkContainer = v.findViewById(R.id.wp_health_links_link_container);
        linkContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Announces the whole link row as one node, with text that reflects whether a sync is
        // running.
        ViewCompat.setAccessibilityDelegate(linkContainer, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Context context = getContext();
                if (context == null)
                    return;
                if (syncing) {
                    info.setContentDescription(getString(R.string.wp_health_links_acc_healthapp_is_syncing, MyChartManager.getApplicationName(context), getSourceName()));
                } else {
                    String accText = getString(R.string.wp_health_links_acc_healthapp_sync, MyChartManager.getApplicationName(context), getSourceName());
                    info.setContentDescription(accText);
                }
            }});

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_health_links_sync_now) {
            syncNow(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the account info is not loaded yet, initializeUi is left to continueLinking after
        // the load.
        if (!loaded) {
            // Still waiting for the fragment to be properly initialized
            return;
        }
        initializeUi();
    }

    /**
     * Continues once the account info has been loaded: shows an error, starts the Health Connect
     * onboarding flow or checks for an existing link.
     */
    private void continueLinking() {
        // Runs only when the primary load has finished and no background Health Connect load is
        // pending. Whichever listener comes last proceeds.
        if (loaded && initialLoadPending) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ExternalAccountInfo info = ExternalAccountInfo.forSource(externalSource);
            if (info == null) {
                return;
            }
            linkSettings.removeDevice(info);
            linkSettings.promptNewRows(info, this, null);
            if (!info.isAllowExternalLinking()) {
                showLoadError();
                return;
            }
            // A Google Fit user who could move to Health Connect is sent to onboarding first, when
            // onboarding should be shown.
            if (externalSource == FlowsheetReadingExternalSource.GOOGLE_FIT
                    && (linkSettings.isAccountLinked() || linkSettings.isSourceLinkedToAccount(externalSource))) {
                ExternalAccountInfo healthConnectInfo = ExternalAccountInfo.forSource(FlowsheetReadingExternalSource.HEALTH_CONNECT);
                if (healthConnectInfo != null && healthConnectInfo.isAllowExternalLinking() && HealthConnectUtils.shouldShowOnboarding(activity)) {
                    linkAccount();
                    return;
                }
            }
            confirmExistingLink(activity);
        }
    }

    /**
     * Cancels the existing sync job and disconnects its data source before linking again.
     */
    private void resumePendingLink(Activity activity) {
        // Get the data
        FlowsheetReadingExternalSource source = linkSettings.getCurrentSource();
        // Clean up the job schedule
        linkSettings.cancelSync();
        // Resume the linking workflow
        pendingSync = true;
        resumeLinking(activity, source);
    }

    /**
     * Disconnects the given data source.
     */
    private void resumeLinking(Activity activity, FlowsheetReadingExternalSource selectedSource) {
        if (selectedSource == FlowsheetReadingExternalSource.GOOGLE_FIT) {
            disconnectGoogleAccount(activity);
        } else {
            markUnlinked(activity, selectedSource);
        }
    }

    /**
     * Computes the action to take from activity result data.
     */
    private void handleSignInResult(Activity activity, Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleGoogleAccount(activity, account, /* promptForToken = */ true);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            HealthSyncLogger.logSignInFailure(activity, orgId, e);
            // Un-toggle things
            updateLinkState(activity, /* success = */ false, /* updateSchedule = */ false, FlowsheetReadingExternalSource.GOOGLE_FIT);
        }
    }

    /**
     * Handles the result of signing into a Google account specifically for Google Fit integration.
     *
     * <p>This method processes the signed-in Google account by updating granted permissions, refreshing the UI
     * toggles based on the allowed scopes, and, if needed, initiating a token request.</p>
     *
     * @param activity The current activity, used for context and UI updates.
     * @param account The signed-in [GoogleSignInAccount].
     * @param requestToken A flag indicating whether a token request should be initiated if needed.
     */
    private void handleGoogleAccount(Activity activity, GoogleSignInAccount account, boolean requestToken) {
        final Activity finalActivity = activity;
        // Without an account in the result, the link is applied as failed.
        if (account.getAccount() == null) {
            // No account attached to the sign-in result
            updateLinkState(activity, false, false, FlowsheetReadingExternalSource.GOOGLE_FIT);
            return;
        }
        // Refresh permissions and toggle UI.
        Set<Scope> newScopes = account.getGrantedScopes();
        // An empty set means this is the first sign-in handled here. Otherwise it holds the scopes
        // from before the re-sign-in, used to find scopes granted just now.
        if (!grantedScopes.isEmpty()) {
            // Enable disabled types whose scopes were newly granted
            Set<Integer> addedTypes = new HashSet<>();
            for (int rowType : disabledTypes) {
                GoogleFitScope scope = HealthConnectMapper.getScope(rowType);
                if (scope == null) {
                    continue;
                }
                Scope requestedScope = scope.getScope();
                // Only a scope granted in this sign-in turns a disabled type back on. Types the
                // user turned off while their scope was already granted stay off.
                if (!grantedScopes.contains(requestedScope) && newScopes.contains(requestedScope)) {
                    addedTypes.add(rowType);
                }
            }
            for (int rowType : addedTypes) {
                enabledTypes.add(rowType);
                disabledTypes.remove(rowType);
            }
            // Reset scopes
            grantedScopes.clear();
        }
        grantedScopes.addAll(newScopes);
        Set<Integer> removedTypes = new HashSet<>();
        // Any enabled type without a scope, or whose scope is not granted, is moved to the
        // disabled set.
        for (int rowType : enabledTypes) {
            GoogleFitScope scope = HealthConnectMapper.getScope(rowType);
            if (scope == null) {
                removedTypes.add(rowType);
                continue;
            }
            Scope requestedScope = scope.getScope();
            if (!grantedScopes.contains(requestedScope)) {
                removedTypes.add(rowType);
            }
        }
        for (int rowType : removedTypes) {
            enabledTypes.remove(rowType);
            disabledTypes.add(rowType);
        }
        syncSwitchStates();
        accountEmail = account.getEmail();
        final String authCode = account.getServerAuthCode();
        // A server token is fetched only on a fresh sign-in with an auth code. Otherwise the link
        // state is applied without rescheduling the job.
        if (requestToken && !StringUtils.isBlank(authCode)) {
            final ExternalAccountHelper.ExternalAccountTaskCallback callback = new ExternalAccountHelper.ExternalAccountTaskCallback() {
                @Override
                public void onTokenFailed() {
                    DialogHelper.showAlert(getContext(), 0, R.string.wp_generic_servererror,
                            0, new DialogHelper.DismissListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finalActivity.finish();
                        }
                    });
                }

                @Override
                public void onTokenReceived(OAuthToken result) {
                    refreshToken = result.getRefreshToken();
                    accessToken = result.getAccessToken();
                    // The expiry is stored in lastSyncTime and later saved with the access token.
                    lastSyncTime = result.getExpiresIn();
                    updateLinkState(finalActivity, true, true,
                            FlowsheetReadingExternalSource.GOOGLE_FIT);
                }
            };
            ExternalAccountHelper.fetchGoogleToken(activity, orgId, authCode, clientId, clientSecret, callback);
        } else {
            updateLinkState(activity, true, false,
                    FlowsheetReadingExternalSource.GOOGLE_FIT);
        }
    }

    /**
     * Toggles the checked state of the switches to match the current state of
     * the internal [enabledTypes] collection.
     */
    private void syncSwitchStates() {
        for (int rowType : switches.keySet()) {
            SwitchCompat switchView = switches.get(rowType);
            if (switchView != null) {
                switchView.setChecked(enabledTypes.contains(rowType));
            }
        }
    }
    /**
     * Comma-style id string from GoogleFitSyncScheduler.joinIds, sent with the uploaded readings.
     */
    private String getEnabledTypesString() {
        return GoogleFitSyncScheduler.joinIds(enabledTypes);
    }

    /**
     * Type of alert that should be displayed after a data source has been linked.
     */
    private enum PostLinkingAlertType {
        /** No alert. */
        NONE,
        /** Alert the user that synchronization has been enabled. */
        FIRST_LINK,
        /** Alert shown after linking through the Health Connect onboarding flow. */
        HEALTH_CONNECT_ONBOARDING
    }

    /**
     * Look for or create a flag that tracks which alert should be shown when a user links their health app.
     */
    private void updatePostLinkingAlert() {
        // Onboarding takes priority and is consumed here, so later links fall back to the first
        // link check.
        if (sourceWorkflow == HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
            sourceWorkflow = HealthLinksActivity.SourceWorkflow.OTHER;
            postLinkingAlert = PostLinkingAlertType.HEALTH_CONNECT_ONBOARDING;
            return;
        }

        if (isFirstLink()) {
            postLinkingAlert = PostLinkingAlertType.FIRST_LINK;
        }
    }

    /*
     * The sync prompt is only shown once, and not if the legacy Google Fit prompt was already handled.
     */
    private boolean isFirstLink() {
        // The key is prefixed per user, so each account gets its own first link prompt.
        String key = SystemPreferences.getAccountPrefix() + "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_SHOW_FIRST_TIME_PROMPT";
        boolean showPrompt = SystemPreferences.getBoolean(key, true);
        if (showPrompt) {
            // Cleared on first read, so a later call returns false.
            SystemPreferences.putBoolean(key, false);
            String oldGoogleFitKey = SystemPreferences.getAccountPrefix() + "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#ARG_FIRST_TIME_PROMPT";
            // The legacy key also defaults to true. Only an explicit false means the older prompt
            // was already shown, and the key is removed so this is not checked again.
            if (!SystemPreferences.getBoolean(oldGoogleFitKey, true)) {
                // The legacy prompt was already handled
                SystemPreferences.remove(oldGoogleFitKey);
                return false;
            }
        }
        return showPrompt;
    }

    /**
     * Loads the account preference data.
     */
    private void loadExternalAccount() {
        // Returns early when onCreate found cached account info.
        if (loaded) {
            // We already loaded the external account, no need to load it again
            return;
        }
        // If we haven't linked yet or should again, load the linking settings
        ExternalAccountHelper.loadExternalAccountInfo(linkSettings.getLinkedId(),
                externalSource, linkLoadListener);
        // When Google Fit is current and Health Connect is enabled, the Health Connect info is
        // loaded as well, because continueLinking and updateDeviceStatus need it for onboarding.
        if (externalSource == FlowsheetReadingExternalSource.GOOGLE_FIT && HealthConnectUtils.isHealthConnectEnabled(getContext())) {
            // Fetch the Health Connect link settings in the background
            initialLoadPending = false;
            ExternalAccountHelper.loadExternalAccountInfo("", FlowsheetReadingExternalSource.HEALTH_CONNECT, backgroundLoadListener);
        }
    }

    /**
     * Builds the UI based on the data source preference.
     * @param activity Hosting activity.
     */
    private void buildDataTypeRows(final Activity activity) {
        // Cleared together with the rows so the maps never point at views that were removed.
        subtitleViews.clear();
        switches.clear();
        availableRows.removeAllViews();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Rows are limited to allowed types that HealthConnectUtils keeps for this device.
        for (int rowType : HealthConnectUtils.filterDataTypes(activity, getSyncTypes())) {
            int imageId = HealthConnectMapper.getMetricIcon(rowType);
            // An icon id of 0 means the type has no row and it is skipped.
            if (imageId == 0) {
                // Skip data types without an icon
                continue;
            }
            LinearLayout cell = (LinearLayout)inflater.inflate(R.layout.wp_health_links_data_type_cell, availableRows, false);
            ImageView cellImage = cell.findViewById(R.id.wp_health_links_data_type_image);
            cellImage.setImageResource(imageId);
            TextView title = cell.findViewById(R.id.wp_health_links_data_type_title);

            String metricName = HealthConnectMapper.getRowName(rowType, activity);
            if (rowType == 32007) {
                // Label this type as 'Blood Pressure'
                metricName = activity.getString(R.string.wp_trackmyhealth_link_row_name_blood_pressure);
            }
            title.setText(metricName);

            TextView subtitle = cell.findViewById(R.id.wp_health_links_data_type_subtitle);
            subtitleViews.put(rowType, subtitle);

            SwitchCompat switchView = cell.findViewById(R.id.wp_health_links_data_type_switch);
            // Health Connect access is managed in its own settings, so its rows have no switch and
            // are not added to switches.
            if (isHealthConnect()) {
                switchView.setVisibility(View.GONE);
            } else {
                switchView.setChecked(enabledTypes.contains(rowType));
                switches.put(rowType, switchView);
                cell.setOnClickListener(v -> onDataTypeToggled(rowType, activity, switchView, v));
            }

            long latestReadingDate = ReadingSyncTask.getLastReading(linkedId, rowType);
            // A value of 0 or less means no reading has been stored for this type, so the subtitle
            // is left at its default.
            if (latestReadingDate > 0) {
                String dateStr = DateUtil.formatDateWithType(activity, new Date(latestReadingDate), DateUtil.DateFormatType.DATETIME);
                subtitle.setText(getString(R.string.wp_health_links_enabled_row_text_latest_reading_date_time, dateStr));
            }

            availableRows.addView(cell);
        }
    }

    /** Handler for when a data type is toggled by the user. */
    private void onDataTypeToggled(int rowType, Activity activity, SwitchCompat switchView, View cell) {
        // Only Google Fit types with a scope can be toggled, and a Google account must be signed
        // in.
        GoogleFitScope scope = HealthConnectMapper.getScope(rowType);
        if (scope == null) {
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            return;
        }
        boolean currentState = switchView.isChecked();
        // The switch is flipped at once. The negative dialog button sets it back if the user
        // refuses to reauthorize.
        switchView.setChecked(!currentState);
        if (!currentState) {
            // Trying to enable syncing for this data type
            if (!GoogleSignIn.hasPermissions(account, scope.getScope())) {
                // Missing permissions, need to reauthorize with this as one of the scopes
                String appName = MyChartManager.getApplicationName(activity);
                String rowName = HealthConnectMapper.getRowName(rowType, activity);
                String webserviceName = WebServer.getCurrentServer().getMyChartBrandName();
                DialogHelper.showConfirmDialog(activity, activity.getString(R.string.wp_google_fit_missing_permissions_title),
                        activity.getString(R.string.wp_google_fit_missing_permissions_message, appName, rowName, webserviceName),
                        null, null, new DialogHelper.ButtonListener() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        switchView.setChecked(false);
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        requestGoogleSignIn(activity);
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {}
                });
            } else {
                // Validate the syncing data state
                checkDataType(rowType);
            }
        } else {
            // Disabling syncing for this data type
            uncheckDataType(rowType);
        }
    }

    /**
     * Warns about an existing sync job for the current data source before building the UI.
     * @param activity Hosting activity.
     */
    private void confirmExistingLink(Activity activity) {
        // The source is already linked for this account, so the user is warned about the scheduled
        // job before the UI is built. The dialog outcome decides whether the next step
        // disconnects.
        if (linkSettings.isSourceLinkedToAccount(externalSource)) {
            TrackMyHealthUtils.showJobScheduleWarning(activity, externalSource, new DialogHelper.ButtonListener() {
                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    // Choosing not to disconnect forgets which user the source was linked to.
                    SystemPreferences.remove(TrackMyHealthUtils.getLinkedUserKey(externalSource));
                }

                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    // initializeUi, called from onDismiss afterwards, handles this workflow.
                    sourceWorkflow = HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT;
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    initializeUi();
                }
            });
        } else {
            initializeUi();
        }
    }

    /**
     * Launches the Health Connect onboarding flow.
     */
    private void linkAccount() {
        DeepLink deepLink = DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING, null);
        DeepLinkManager.executeLinkForResult(requireContext(), deepLink, REQUEST_CODE_HEALTH_CONNECT_ONBOARDING_FLOW, this);
    }
    /**
     * Initializes the Health Connect client and attempts to request permissions if not granted already.
     */
    private void requestMissingPermissions() {
        // A failure to create the client ends the request silently, and no permission prompt
        // appears.
        if (healthConnectClient == null) {
            try {
                healthConnectClient =  HealthConnectClient.getOrCreate(requireContext());
            } catch (Exception e) {
                return;
            }
        }

        Set<Integer> missingPermissions = new HashSet<>();
        for (int rowType : allDataTypes) {
            // Types already in either set have had their permission decided. Only undecided
            // allowed types are requested.
            if (!enabledTypes.contains(rowType) && !disabledTypes.contains(rowType)) {
                missingPermissions.add(rowType);
            }
        }

        HealthConnectUtils.requestPermissions(missingPermissions, healthConnectClient, this, permissionLauncher, permissionCallback);
    }

    /**
     * Processes the return value from the permissions request.
     * @param granted Permission result.
     */
    private void onPermissionsResult(Set<String> granted) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean accountLinked = linkSettings.isAccountLinked();
        boolean requestBackgroundAccess = false;
        // On a first link, background access is checked after the link is applied. A denial first
        // shows the denied dialog, then applies the empty grant.
        if (!accountLinked) {
            if (granted.isEmpty()) {
                // User denied permission
                DialogHelper.showDismissDialog(activity, getString(R.string.wp_health_links_permissions_denied_title, getSourceName()), getString(R.string.wp_health_links_permissions_denied_message, getSourceName(), getString(R.string.wp_launch_health_connect_button)), null, new DialogHelper.DismissListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {}

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        applyPermissionsResult(granted, activity, true);
                    }
                });
            } else {
                applyPermissionsResult(granted, activity, false);
                checkBackgroundAccess();
            }
        } else {
            // On an existing link, once data types are enabled, the background access disclosure
            // replaces the post-link alert when its status has never been decided.
            if (!enabledTypes.isEmpty()
                    && HealthConnectUtils.getBackgroundAccessStatus() == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.UNKNOWN) {
                // Prompt for background access after enabling data types
                requestBackgroundAccess = true;
            }
            applyPermissionsResult(granted, activity, !requestBackgroundAccess);
            if (requestBackgroundAccess) {
                showBackgroundAccessDisclosure();
            }
        }
    }

    /**
     * Applies the user-selected permissions.
     * @param activity Hosting activity.
     * @param granted Permission result.
     * @param startPostLinkFlow Whether or not to show the post-linking alert.
     */
    private void applyPermissionsResult(Set<String> granted, Activity activity, boolean startPostLinkFlow) {
        updatePermissions(granted, /* add = */ true);
        applyLinkState(activity, /* linked = */ true, /* updateSchedule = */ false,
                FlowsheetReadingExternalSource.HEALTH_CONNECT, startPostLinkFlow);
    }

    /**
     * Updates the enabled and disabled data types and the background access status from the granted permissions.
     * @param granted Granted permissions.
     * @param add Whether data types without a granted permission are added to the disabled types.
     */
    public void updatePermissions(Set<String> granted, boolean add) {
        // When add is true, ungranted types go to disabled. The link state is saved only when a
        // set actually changed and an account is linked.
        boolean changed = false;
        for (int rowType : allDataTypes) {
            KClass recordType = HealthConnectMapper.getRecordClass(rowType);
            if (recordType == null) {
                continue;
            }
            if (granted.contains(HealthPermission.getReadPermission(recordType))) {
                boolean added = enabledTypes.add(rowType);
                boolean removed = disabledTypes.remove(rowType);
                if (!added && !removed) {
                    continue;
                }
            } else if (!add || enabledTypes.contains(rowType) || !disabledTypes.add(rowType)) {
                continue;
            }
            changed = true;
        }
        if (changed && linkSettings.isAccountLinked()) {
            refreshLinkState();
        }
        // Background access is marked declined only when it had been granted and is now missing.
        if (granted.contains("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")) {
            HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED);
        } else {
            if (HealthConnectUtils.getBackgroundAccessStatus() != IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
                return;
            }
            HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED);
        }
        // The home page is refreshed only when the background access status changed.
        HealthLinksActivity activity = (HealthLinksActivity) getActivity();
        if (activity != null) {
            activity.setShouldRefreshHomePage(true);
        }
    }

    /**
     * Decides whether to show the post-linking alert or to ask for background access.
     */
    private void checkBackgroundAccess() {
        // Without background access support, the post-link alert is shown directly.
        if (HealthConnectUtils.isBackgroundAccessUnsupported()) {
            showLinkAlert();
            return;
        }
        switch (HealthConnectUtils.getBackgroundAccessStatus()) {
            case GRANTED:
                showLinkAlert();
                break;
            case PERMISSION_DECLINED:
                showBackgroundAccessDenied();
                break;
            default:
                showBackgroundAccessDisclosure();
                break;
        }
    }


    /**
     * Handles the permissions result to determine if background data access has been granted by the user.
     * @param granted Background data access response.
     */
    private void onBackgroundPermissionResult(Set<String> granted) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (granted.isEmpty()) {
            // User denied permission
            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.PatientEnteredFlowsheet, AuditUtil.CommandActionType.Put, "Declined Health Connect background access permission"));
            HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED);
            showBackgroundAccessDenied();
        } else {
            AuditUtil.logFeature(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_GRANTED);
            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.PatientEnteredFlowsheet, AuditUtil.CommandActionType.Put, "Granted Health Connect background access permission"));
            HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED);
            showLinkAlert();
        }
        // The cast requires this fragment to be hosted by HealthLinksActivity.
        HealthLinksActivity healthLinksActivity = (HealthLinksActivity)activity;
        healthLinksActivity.setShouldRefreshHomePage(true);
    }

    /**
     * Displays an alert with the result after the user has finished configuring their data source.
     */
    private void showLinkAlert() {
        // Shown at most once per link. The alert type is reset to NONE on every path.
        String alertMessage;
        switch (postLinkingAlert) {
            case FIRST_LINK:
                // For Health Connect, the first link message waits until background access is
                // granted.
                if (!isHealthConnect() || HealthConnectUtils.getBackgroundAccessStatus() == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
                    alertMessage = getString(R.string.wp_health_links_sync_enabled, getString(R.string.wp_health_links_data_switch_text), getSourceName());
                    DialogHelper.showMessage(getContext(), alertMessage);
                }
                break;
            case HEALTH_CONNECT_ONBOARDING:
                alertMessage = getString(R.string.wp_health_connect_app_permissions_google_fit_message);
                DialogHelper.showMessage(getContext(), alertMessage);
                break;
            case NONE:
            default:
        }
        postLinkingAlert = PostLinkingAlertType.NONE;
    }

    /**
     * Launches the Health Connect Settings.
     * @param v Calling view element where this action originated.
     */
    private void openHealthConnectSettings(View v) {
        DeepLink deepLink = DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_CONNECT_SETTINGS, null);
        DeepLinkManager.executeLinkForResult(requireContext(), deepLink, REQUEST_CODE_OPEN_HEALTH_CONNECT_SETTINGS, this);
    }

    /**
     * Applies the linked or unlinked state of the given data source to the UI and the server.
     * @param isLinked Whether the data source is linked.
     * @param updateSchedule If true this function will attempt to refresh the job schedule.
     * @param activity Hosting activity.
     */
    private void applyLinkState(Activity activity, boolean isLinked, boolean updateSchedule, FlowsheetReadingExternalSource selectedSource, boolean startPostLinkFlow) {
        // While a pending link is torn down, the buttons are left as they are, because
        // markUnlinked starts linking again right away.
        if (!pendingSync) {
            boolean googleFitUnlinked = !isLinked && selectedSource == FlowsheetReadingExternalSource.GOOGLE_FIT;
            boolean healthConnectAvailable = HealthConnectUtils.isHealthConnectEnabled(activity)
                    && ExternalAccountInfo.forSource(FlowsheetReadingExternalSource.HEALTH_CONNECT) != null;
            // When Google Fit is unlinked and Health Connect can be used, the current source
            // switches to Health Connect.
            if (googleFitUnlinked && healthConnectAvailable) {
                // Switch to Health Connect once Google Fit is unlinked
                setSourceAndBroadcast(activity, FlowsheetReadingExternalSource.HEALTH_CONNECT);
                updateLinkButtons(activity, isLinked);
                updateDeviceStatus();
            } else {
                updateLinkButtons(activity, isLinked);
            }
        }
        updateHelpText();
        contentRoot.setVisibility(View.VISIBLE);

        ExternalAccountInfo info = ExternalAccountInfo.forSource(selectedSource);
        if (info == null) {
            return;
        }
        String webPrefKey = TrackMyHealthUtils.getLinkedUserKey(selectedSource);
        if (isLinked) {
            connectingImage.setImageResource(R.drawable.wp_health_links_arrow);
            if (!StringUtils.isBlank(accountEmail)) {
                syncSourceText.setText(accountEmail);
            }
            dataSwitchRoot.setVisibility(View.VISIBLE);
            // An existing server link is reused. Only a blank linkedId leads to the link request
            // below.
            if (info.getLinkInformation().getDeviceLinked() && info.getLinkInformation().getPatientLinked()) {
                // We should re-display the rows if we have a linked account and are allowed to link
                if (StringUtils.isBlank(linkedId)) {
                    linkedId = linkSettings.getLinkedId();
                }
                if (!StringUtils.isBlank(linkedId)) {
                    // Add the reading date for each enabled data type
                    refreshDisplays();

                    // Records which organization and account the source was linked for. A later
                    // warning compares against this.
                    SystemPreferences.putString(webPrefKey, orgId + accountId);
                    if (updateSchedule) {
                        saveJobSchedule();
                    }
                    availableRowsRoot.setVisibility(View.VISIBLE);

                    // Look to see if we should display a prompt for configuring account linking.
                    updatePostLinkingAlert();
                    if (startPostLinkFlow) {
                        showLinkAlert();
                    }
                }
            }
            if (StringUtils.isBlank(linkedId)) {
                availableRowsRoot.setVisibility(View.INVISIBLE);
                // Link the account first
                ExternalAccountHelper.LinkAccountCallback callback = new ExternalAccountHelper.LinkAccountCallback() {
                    @Override
                    public void onRequestFailed(WebServiceResult error) {
                        availableRowsRoot.setVisibility(View.VISIBLE);
                        onWebServiceTaskFailed(error, true);
                    }

                    @Override
                    public void onRequestSucceeded(String result) {
                        linkedId = result;
                        // Let the web view clear its cache
                        ((HealthLinksActivity)activity).setShouldClearWebView(true);
                        // Add the reading date for each enabled data type
                        refreshDisplays();
                        // The job's first sync is skipped for a new link.
                        SystemPreferences.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", true);
                        // Save the latest user ID that we've synced data with
                        SystemPreferences.putString(webPrefKey, orgId + accountId);
                        info.getLinkInformation().setLinkEnabled(true);
                        info.getLinkInformation().setLinkAllowed(true);
                        resultIntent.putExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", 1);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        syncFinished = true;

                        // After linking success save the token.
                        try {
                            if (!StringUtils.isBlank(accessToken)) {
                                ExternalAccountHelper.storeTokenWithExpiry(linkedId, accessToken, lastSyncTime);
                            }
                        } catch (Exception e) {
                            Optional.ofNullable(getContext()).ifPresent(HealthSyncLogger::logAccessTokenWriteFailure);
                        }
                        // Schedule the sync job
                        saveJobSchedule();

                        availableRowsRoot.setVisibility(View.VISIBLE);
                        updatePostLinkingAlert();
                        if (startPostLinkFlow) {
                            showLinkAlert();
                        }
                    }
                };
                ExternalAccountHelper.linkExternalAccount(selectedSource, callback);
            }
        } else {
            // Cancel the sync
            linkSettings.cancelSync();
            // User disconnected this data source
            SystemPreferences.remove(webPrefKey);
            // Update our display rows to an 'unlinked' state
            if (sourceWorkflow != HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
                refreshDataTypes(activity);
            }
            connectingImage.setImageResource(R.drawable.wp_health_links_arrow_dotted);
            syncSourceText.setText(getSourceName());
            dataSwitchRoot.setVisibility(View.GONE);
            // During onboarding, the old link is dropped locally and on the server without waiting
            // for the response.
            if (sourceWorkflow == HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
                linkedId = null;
                ExternalAccountHelper.unlinkExternalAccount(ThisDeviceStore.getDeviceId(), selectedSource, null);
            } else if (!StringUtils.isBlank(linkedId)) {
                ExternalAccountHelper.LinkAccountCallback callback = new ExternalAccountHelper.LinkAccountCallback() {
                    @Override
                    public void onRequestFailed(WebServiceResult error) {
                        onWebServiceTaskFailed(error, true);
                    }

                    @Override
                    public void onRequestSucceeded(String result) {
                        // Reset our ID so that a new account can be made upon next link
                        linkedId = null;
                        // Let the web view clear its cache
                        ((HealthLinksActivity)activity).setShouldClearWebView(true);
                        info.getLinkInformation().setLinkEnabled(false);
                        info.getLinkInformation().setLinkAllowed(false);
                        resultIntent.putExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", -1);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                    }
                };
                ExternalAccountHelper.unlinkExternalAccount(ThisDeviceStore.getDeviceId(), selectedSource, callback);
            }
            availableRowsRoot.setVisibility(View.GONE);
        }
        // Rebuilds the menu so the sync action follows the new link state.
        activity.invalidateOptionsMenu();
        activity.setResult(Activity.RESULT_OK, resultIntent);
    }

    private String getSourceName() {
        if (getContext() == null) {
            return "";
        }
        return HealthConnectUtils.getSourceName(getContext(), externalSource);
    }

    /**
     * Saves the synchronization configuration before starting the job scheduler.
     */
    private void saveJobSchedule() {
        ExternalAccountInfo info = ExternalAccountInfo.forSource(externalSource);
        if (info == null) {
            return;
        }
        PersistableBundle extras = buildSyncJobExtras(info);
        linkSettings.scheduleJob(extras);
    }

    /**
     * Constructs the synchronization configuration for the job scheduler.
     */
    private PersistableBundle buildSyncJobExtras(ExternalAccountInfo linkInfo) {
        // Keys must match the ones read by the sync job. Refresh token and row arrays are left out
        // when they do not apply or are empty.
        PersistableBundle extras = new PersistableBundle();
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", MyChartManager.getUrlForWebServices());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", linkedId);
        if (!isHealthConnect()) {
            extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", refreshToken);
        }
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", clientId);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", clientSecret);
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", linkInfo.getMaxSyncDays());
        int[] enabledTypes = getEnabledTypes();
        if (enabledTypes != null && enabledTypes.length > 0) {
            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledTypes);
        }
        int[] disabledTypes = getDisabledTypes();
        if (disabledTypes != null && disabledTypes.length > 0) {
            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledTypes);
        }
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", wifiOnly ? 1 : 0);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", GoogleFitSyncScheduler.serializeUnitMap(linkInfo));
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", orgId);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", accountId);
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", externalSource.getValue());
        return extras;
    }

    private int[] getEnabledTypes() {
        return toIntArray(enabledTypes);
    }

    private int[] getDisabledTypes() {
        return toIntArray(disabledTypes);
    }

    /**
     * Returns null, not an empty array, for an empty set. Callers and buildSyncJobExtras check for
     * null.
     */
    private int[] toIntArray(Set<Integer> enabledTypes) {
        if (enabledTypes.isEmpty()) {
            return null;
        }

        int[] arr = new int[enabledTypes.size()];
        int currentIndex = 0;
        for (int value : enabledTypes) {
            arr[currentIndex] = value;
            currentIndex++;
        }
        return arr;
    }

    /**
     * Gets the data types that the account info allows to sync, without duplicates.
     * @return The allowed data types, or an empty array if there are none.
     */
    private int[] getSyncTypes() {
        ExternalAccountInfo info = ExternalAccountInfo.forSource(externalSource);
        if (info == null) {
            return new int[0];
        }

        int[] allowedTypes = info.getAllowedRowTypes();
        if (allowedTypes == null || allowedTypes.length == 0) {
            return new int[0];
        }
        return TrackMyHealthUtils.dedupeFlowsheetIds(allowedTypes);
    }

    /** Handler for when the google fit link button is pressed. */
    private void onGoogleFitLinkClick(View view) {
        promptExistingConnection(getActivity());
    }

    /** Handler for when the health connect link button is pressed. */
    private void onHealthConnectLinkClick(View view) {
        promptExistingConnection(getActivity());
    }

    /** Handler for when the disconnect button is pressed. */
    private void onDisconnectClick(View view) {
        promptDisconnectCurrent(getActivity());
    }

    /** Handler for when the data sync wifi only switch is pressed. */
    private void onDataSwitchClick(View view) {
        // The new state is the opposite of the shown one. The switch is updated by hand and the
        // schedule is saved again with the new setting.
        boolean currentState = !dataSwitch.isChecked();
        wifiOnly = currentState;
        dataSwitch.setChecked(currentState);
        refreshLinkState();
    }

    /** Handler for when the Health Connect Onboarding button is pressed. */
    private void onOnboardingClick(View view) {
        linkAccount();
    }

    private void updateDeviceStatus() {
        syncSourceText.setText(getSourceName());
        availableRowsHeader.setText(getString(R.string.wp_health_links_enabled_rows_header, getSourceName()));
        if (isHealthConnect()) {
            connectedButtonSet.setVisibility(View.VISIBLE);
            googleFitContainer.setVisibility(View.GONE);
            deviceImage.setImageResource(R.drawable.wp_health_connect_device);
            permissionsHelpText.setVisibility(View.VISIBLE);
            onboardingBanner.setVisibility(View.GONE);
        } else {
            googleFitContainer.setVisibility(View.VISIBLE);
            connectedButtonSet.setVisibility(View.GONE);
            deviceImage.setImageResource(R.drawable.wp_gft_device);
            permissionsHelpText.setVisibility(View.GONE);
            // Google Fit users see the onboarding banner only when Health Connect linking is
            // allowed.
            ExternalAccountInfo info = ExternalAccountInfo.forSource(FlowsheetReadingExternalSource.HEALTH_CONNECT);
            if (info != null && info.isAllowExternalLinking()) {
                onboardingBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Enables synchronization for a data type.
     * @param syncType Type of data that can be synchronized for an account.
     */
    private void checkDataType(int syncType) {
        // These types are enabled and disabled as a group of three.
        if (TrackMyHealthUtils.isSupportedFlowsheetType(syncType)) {
            checkPrimaryTypes();
        } else {
            enabledTypes.add(syncType);
            disabledTypes.remove(syncType);
        }
        refreshLinkState();
    }

    /**
     * Disables synchronization for a data type.
     * @param syncType Type of data that can be synchronized for an account.
     */
    private void uncheckDataType(int syncType) {
        if (TrackMyHealthUtils.isSupportedFlowsheetType(syncType)) {
            uncheckPrimaryTypes();
        } else {
            enabledTypes.remove(syncType);
            disabledTypes.add(syncType);
        }
        refreshLinkState();
    }

    /**
     * Enables the blood pressure data types together.
     */
    private void checkPrimaryTypes() {
        enabledTypes.add(32007);
        enabledTypes.add(32008);
        enabledTypes.add(32105);
        disabledTypes.remove(32007);
        disabledTypes.remove(32008);
        disabledTypes.remove(32105);
    }

    /**
     * Disables the blood pressure data types together.
     */
    private void uncheckPrimaryTypes() {
        enabledTypes.remove(32007);
        enabledTypes.remove(32008);
        enabledTypes.remove(32105);
        disabledTypes.add(32007);
        disabledTypes.add(32008);
        disabledTypes.add(32105);
    }

    /**
     * Updates the link buttons based on the linked state of the application.
     * @param activity Hosting activity.
     * @param isLinked Whether the data source is linked.
     */
    private void updateLinkButtons(Activity activity, boolean isLinked) {
        // Also read by onCreateOptionsMenu and updateHelpText, so it must be set before either
        // runs.
        this.isLinked = isLinked;

        String buttonText;
        if (isLinked) {
            connectedButtonSet.setVisibility(View.VISIBLE);
            disconnectButton.setText(getString(R.string.wp_health_links_unlink_account_button, getSourceName()));
            if (isHealthConnect()) {
                linkButton.setVisibility(View.GONE);
                launchButton.setVisibility(View.VISIBLE);
            } else {
                googleFitContainer.setVisibility(View.GONE);
                launchButton.setVisibility(View.GONE);
            }
        } else {
            connectedButtonSet.setVisibility(View.GONE);
            if (isHealthConnect()) {
                linkButton.setVisibility(View.VISIBLE);
                switch (HealthConnectUtils.getSdkStatus(activity)) {
                    case UNINSTALLED:
                        buttonText = getString(R.string.wp_install_health_connect_button);
                        break;
                    case UPDATE_REQUIRED:
                        buttonText = getString(R.string.wp_update_health_connect_button);
                        break;
                    case AVAILABLE:
                        buttonText = getString(R.string.wp_health_links_link_account_button, getString(R.string.wp_health_connect_name));
                        break;
                    default:
                        buttonText = "";
                        break;
                }
                linkButton.setText(buttonText);
            } else {
                googleFitContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the link state of the given data source and shows the post-linking alert if needed.
     * @param activity Hosting activity.
     * @param isLinked Whether the data source is linked.
     */
    private void updateLinkState(Activity activity, boolean isLinked, boolean updateSchedule, FlowsheetReadingExternalSource selectedSource) {
        applyLinkState(activity, isLinked, updateSchedule, selectedSource, /* startPostLinkFlow = */ true);
    }

    /**
     * Marks the data source as unlinked and continues a pending link, if any.
     * @param activity Hosting activity.
     */
    private void markUnlinked(Activity activity, FlowsheetReadingExternalSource selectedSource) {
        updateLinkState(activity, false, false, selectedSource);
        if (pendingSync) {
            pendingSync = false;
            connectAccount(activity);
        }
    }

    /**
     * Builds the related views for all supported data types and the linked devices, then continues the source workflow.
     */
    private void initializeUi() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (sourceWorkflow == HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING) {
            setSourceAndBroadcast(activity, FlowsheetReadingExternalSource.HEALTH_CONNECT);
        }
        // Update our link state
        boolean isLinked = linkSettings.isAccountLinked();
        // The value 2 from HealthConnectClient.getSdkStatus means Health Connect has not been set up yet, so
        // the buttons show the unlinked state.
        boolean isHealthConnectInitialLink = isHealthConnect() && (HealthConnectClient.getSdkStatus(activity) == 2);
        refreshDataTypes(activity);
        buildSignInClient(activity);
        buildLinkedDevices(activity);
        updateDeviceStatus();
        // Any workflow other than OTHER starts linking, so the connected buttons are shown before
        // the link completes.
        updateLinkButtons(activity, (isLinked || sourceWorkflow != HealthLinksActivity.SourceWorkflow.OTHER) && !isHealthConnectInitialLink);

        updateHelpText();
        switch (sourceWorkflow) {
            case HEALTH_CONNECT_ONBOARDING:
                if (isLinked) {
                    resumePendingLink(activity);
                    break;
                }
                // Onboarding from an unlinked state forgets the Google Fit linked user before
                // connecting Health Connect.
                SystemPreferences.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                connectAccount(activity);
                break;

            case JOB_SCHEDULER_DISCONNECT:
                sourceWorkflow = HealthLinksActivity.SourceWorkflow.OTHER;
                String webserverPrefKey = TrackMyHealthUtils.getLinkedUserKey(externalSource);
                SystemPreferences.remove(webserverPrefKey);
                connectAccount(activity);
                break;

            case NEW_PERMISSIONS_REQUIRED:
                sourceWorkflow = HealthLinksActivity.SourceWorkflow.OTHER;
                requestGoogleSignIn(activity);
                break;

            case REQUEST_BACKGROUND_ACCESS:
                sourceWorkflow = HealthLinksActivity.SourceWorkflow.OTHER;
                if (isLinked) {
                    connectAccount(activity);
                    showBackgroundAccessDisclosure();
                }
                break;

            case OTHER:
            default:
                if (isLinked) {
                    connectAccount(activity);
                }
                break;
        }
        hideLoading();
    }

    private void buildLinkedDevices(Activity activity) {
        ExternalAccountInfo info = ExternalAccountInfo.forSource(externalSource);
        if (info == null) {
            return;
        }

        List<LinkedDevice> devices = info.getLinkedDevices();
        // Without linked devices, the section stays hidden.
        if (devices.isEmpty()) {
            return;
        }
        linkedDevicesRoot.setVisibility(View.VISIBLE);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Devices are added in reverse order of the list.
        for (int i = devices.size() - 1; i >= 0; i--) {
            LinkedDevice device = devices.get(i);
            LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.wp_health_links_device_cell, linkedDevicesRoot, false);
            ImageView image = cell.findViewById(R.id.wp_health_links_device_image);
            if (!device.isAvailable()) {
                image.setImageResource(R.drawable.wp_health_links_ios_device);
            }

            TextView title = cell.findViewById(R.id.wp_health_links_device_title);
            title.setText(device.getName());

            String info1 = device.getInfo();
            if (!device.isAvailable() && !StringUtils.isBlank(info1)) {
                TextView subtitle = cell.findViewById(R.id.wp_health_links_device_subtitle);
                subtitle.setText(info1);
                subtitle.setVisibility(View.VISIBLE);
            }

            ImageButton unlinkButton = cell.findViewById(R.id.wp_health_links_unlink_device_button);
            unlinkButton.setOnClickListener(v -> confirmDeviceDisconnect(device, activity, cell, v));

            linkedDevicesRoot.addView(cell);
        }
    }

    private void updateHelpText() {
        if (isLinked) {
            helpText.setVisibility(View.GONE);
        } else {
            Context context = getContext();
            ExternalAccountInfo info = ExternalAccountInfo.forSource(externalSource);
            if (context != null && info != null) {
                helpText.setText(getString(R.string.wp_health_links_help_text, MyChartManager.getApplicationName(getContext()), getSourceName()));
                helpText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the Google sign-in client with the scopes of all allowed data types.
     * @param context Hosting context.
     */
    private void buildSignInClient(Context context) {
        Set<GoogleFitScope> scopeSet = new HashSet<>();
        for (int rowType : allDataTypes) {
            GoogleFitScope scope = HealthConnectMapper.getScope(rowType);
            if (scope != null) {
                scopeSet.add(scope);
            }
        }
        // The first scope is passed separately from the rest
        Scope[] additionalScopes = new Scope[Math.max(scopeSet.size() - 1, 0)];
        Scope firstScope = null;
        int index = 0;
        for (GoogleFitScope scope : scopeSet) {
            if (firstScope == null) {
                firstScope = scope.getScope();
                continue;
            }
            additionalScopes[index] = scope.getScope();
            index++;
        }
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        if (firstScope != null) {
            builder.requestScopes(firstScope, additionalScopes);
        }
        signInClient = GoogleSignIn.getClient(context,
                builder.requestEmail().requestServerAuthCode(clientId, true).build());
    }

    /**
     * Disconnects the Google account used for Google Fit.
     * @param activity Hosting activity.
     */
    private void disconnectGoogleAccount(Activity activity) {
        signInClient.revokeAccess().addOnCompleteListener(activity, task -> onGoogleFitResult(activity, task));
    }

    /**
     * Handles the completion of disconnecting the Google account.
     * @param activity Hosting activity.
     * @param task Google sign in task.
     */
    private void onGoogleFitResult(Activity activity, Task<Void> task) {
        ApiException e = (ApiException) task.getException();
        // Status code 4 from Google sign-out still counts as disconnected. Any other failure
        // leaves the link and shows the content again.
        if (!task.isSuccessful() && e != null && e.getStatus().getStatusCode() != 4) {
            contentRoot.setVisibility(View.VISIBLE);
        } else {
            clearTokens();
            markUnlinked(activity, FlowsheetReadingExternalSource.GOOGLE_FIT);
        }
    }

    /**
     * Signs out of the Google account so that new permissions can be requested.
     * @param activity Hosting activity.
     */
    private void requestGoogleSignIn(Activity activity) {
        // Runs only while linked. The current scopes are stored first so handleGoogleAccount can
        // find newly granted ones.
        if (!linkSettings.isAccountLinked()) {
            return;
        }
        if (grantedScopes.isEmpty()) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                grantedScopes.addAll(account.getGrantedScopes());
            }
        }
        signInClient.signOut().addOnCompleteListener(activity, task -> onSignInSuccess(activity, task));
    }

    /**
     * Clears the stored tokens, cancels the sync job and starts the sign-in again.
     */
    private void onSignInSuccess(Activity activity, Task<Void> task) {
        // Runs after sign-out whatever the outcome, so connectAccount starts a fresh sign-in.
        clearTokens();
        linkedId = linkSettings.getLinkedId();
        linkSettings.cancelSync();
        connectAccount(activity);
    }

    private void clearTokens() {
        accountEmail = "";
        refreshToken = "";
        accessToken = "";
        lastSyncTime = 0L;
    }

    /**
     * Refreshes the stored link values and saves the job schedule.
     */
    private void refreshLinkState() {
        // Fills missing in-memory values from the stored settings so the saved job has them.
        if (!isHealthConnect() && StringUtils.isBlank(refreshToken)) {
            refreshToken = linkSettings.getRefreshToken();
        }
        if (StringUtils.isBlank(linkedId)) {
            linkedId = linkSettings.getLinkedId();
        }
        saveJobSchedule();
    }

    /**
     * Builds the related views for all supported data types.
     * @param activity Hosting activity.
     */
    private void refreshDataTypes(Activity activity) {
        loadDataTypes();
        buildDataTypeRows(activity);
    }

    /**
     * Fills the allowed, enabled and disabled data types from the account info and the saved settings.
     */
    private void loadDataTypes() {
        ExternalAccountInfo info = ExternalAccountInfo.forSource(externalSource);
        if (info == null) {
            return;
        }
        int[] allowedTypes = info.getAllowedRowTypes();
        if (allowedTypes != null && allowedTypes.length != 0) {
            allDataTypes.clear();
            enabledTypes.clear();
            disabledTypes.clear();
            allDataTypes.addAll(Arrays.stream(allowedTypes).boxed().collect(Collectors.toSet()));
            // During onboarding the saved enabled rows are ignored, so Health Connect types start
            // undecided until permission is granted.
            int[] savedEnabledTypes = sourceWorkflow == HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING ? null : linkSettings.getEnabledRowIds();
            int[] savedDisabledTypes = linkSettings.getDisabledRowIds();
            if (linkSettings.isAccountLinked()) {
                for (int rowType : allowedTypes) {
                    if (ArrayUtils.contains(savedDisabledTypes, rowType)) {
                        disabledTypes.add(rowType);
                    } else if (!isHealthConnect() || ArrayUtils.contains(savedEnabledTypes, rowType)) {
                        enabledTypes.add(rowType);
                    }
                }
            } else {
                for (int rowType : allowedTypes) {
                    if (!isHealthConnect()) {
                        enabledTypes.add(rowType);
                    }
                }
            }
        }
    }

    private void showBackgroundAccessDisclosure() {
        AuditUtil.logFeature(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PD_SHOWN);
        PermissionProminentDisclosure permissionDisclosure = PermissionProminentDisclosure.READ_HEALTH_DATA_IN_BACKGROUND;
        // Logs the disclosure and shows it. Declining records PROMINENT_DISCLOSURE_DECLINED.
        // Accepting launches the system background permission request.
        PermissionUtil.showProminentDisclosures(requireActivity(), permissionDisclosure.getPermissions(), false, new IOnProminentDisclosuresCompleted() {
            @Override
            public void onDeclined() {
                ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.PatientEnteredFlowsheet, AuditUtil.CommandActionType.Put, "Declined Health Connect background access prominent disclosure"));
                HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PROMINENT_DISCLOSURE_DECLINED);
                HealthLinksActivity activity = (HealthLinksActivity)getActivity();
                if (activity != null) {
                    activity.setShouldRefreshHomePage(true);
                }
                showLinkAlert();
            }

            @Override
            public void onAccepted() {
                AuditUtil.logFeature(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PD_ACCEPTED);
                HealthConnectUtils.requestBackgroundAccess(healthConnectClient, HealthLinksFragment.this, backgroundPermissionLauncher, backgroundPermissionCallback);
            }
        });
    }
    private void showBackgroundAccessDenied() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String appName = MyChartManager.getApplicationName(activity);
        String accessDescription = getString(R.string.wp_health_links_background_access_permission_denied_message, appName, getString(R.string.wp_health_connect_name), getString(R.string.wp_launch_health_connect_button));
        String title = getString(R.string.wp_health_links_background_access_permission_denied_title);
        DialogHelper.DismissListener dismissListener = new DialogHelper.DismissListener() {
            @Override
            public void onButtonClick(final DialogInterface dialog, final int which) {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                showLinkAlert();
            }
        };
        DialogHelper.showDismissDialog(activity, title, accessDescription, /* neutral= */ null, /* listener= */ dismissListener);
    }

    /**
     * Refreshes the reading dates and the last sync date.
     */
    private void refreshDisplays() {
        updateReadingDates();
        updateLastSyncDate();
    }

    /**
     * Displays the updated last sync time.
     */
    private void updateLastSyncDate() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // A value of 0 or less hides the last sync line.
        long lastSync = ReadingSyncTask.getLastSyncTime(linkedId);
        if (lastSync > 0) {
            Object[] formatArgs = { DateUtil.formatDateWithType(context, new Date(lastSync), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME) };
            String lastSyncStr = getString(R.string.wp_health_links_last_sync_date_time_text, formatArgs);
            lastSyncText.setText(lastSyncStr);
            lastSyncText.setVisibility(View.VISIBLE);
        } else {
            lastSyncText.setVisibility(View.GONE);
        }
    }

    /**
     * Displays a last sync date time for each individual reading or leaves the default text if no value exists
     */
    private void updateReadingDates() {
        if (getContext() == null) {
            return;
        }
        for (int rowType : getSyncTypes()) {
            TextView subtitle = subtitleViews.get(rowType);
            if (subtitle != null) {
                long lastSync = ReadingSyncTask.getLastReading(linkedId, rowType);
                if (lastSync > 0) {
                    Object[] formatArgs = { DateUtil.formatDateWithType(getContext(), new Date(lastSync), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME) };
                    String lastSyncStr = getString(R.string.wp_health_links_enabled_row_text_latest_reading_date_time, formatArgs);
                    subtitle.setText(lastSyncStr);
                }
            }
        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingMessage.setText(R.string.wp_generic_loading_message);
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        contentRoot.setVisibility(View.VISIBLE);
    }

    private void showLoadError() {
        loadingProgress.setVisibility(View.GONE);
        loadingMessage.setText(R.string.wp_generic_data_cannot_be_loaded_message);
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }

    private void showSyncing() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingMessage.setText(getString(R.string.wp_health_links_syncing, getSourceName()));
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }

    /**
     * Creates and shows an alert dialog asking the user if they are sure they want to remove the device.
     */
    private void confirmDeviceDisconnect(LinkedDevice device, Activity activity, LinearLayout cell, View unlinkButton) {
        String title = getString(R.string.wp_health_links_disconnect_other_connection_title);
        String message = getString(R.string.wp_health_links_disconnect_other_connection_message, device.getName());
        String positive = getString(R.string.wp_health_links_disconnect_other_connection_positive);
        String negative = getString(R.string.wp_health_links_disconnect_other_connection_negative);

        DialogHelper.showConfirmDialog(getContext(), title, message, positive, negative, new DialogHelper.ButtonListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                removeLinkedDevice(activity, device, cell);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Permanently removes the device from the server.
     */
    private void removeLinkedDevice(Activity activity, LinkedDevice device, LinearLayout cell) {
        ExternalAccountInfo info = ExternalAccountInfo.forSource(externalSource);
        // When no account info exists, an empty list is used, so the result extra can still be
        // written.
        List<LinkedDevice> otherConnections = info != null ? info.getLinkedDevices() : new ArrayList<>();
        ExternalAccountHelper.LinkAccountCallback callback = new ExternalAccountHelper.LinkAccountCallback() {
            @Override
            public void onRequestFailed(WebServiceResult error) {
                onWebServiceTaskFailed(error, true);
            }

            @Override
            public void onRequestSucceeded(String result) {

                otherConnections.remove(device);
                // The row slides out for 500 ms and is removed when the animation ends.
                cell.animate()
                        .translationXBy(-cell.getWidth())
                        .setDuration(500)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                linkedDevicesRoot.removeView(cell);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                // Make sure that the datum is updated in case the activity gets refreshed
                resultIntent.putParcelableArrayListExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_OTHER_CONNECTIONS", new ArrayList<>(otherConnections));
                // Tell the activity to update itself
                activity.setResult(Activity.RESULT_OK, resultIntent);
                // Hide the header
                if (otherConnections.isEmpty()) {
                    linkedDevicesHeader.setVisibility(View.GONE);
                    ((HealthLinksActivity)activity).setShouldClearWebView(true);
                }
            }
        };
        ExternalAccountHelper.unlinkExternalAccount(device.getId(), externalSource, callback);
    }

    /**
     * Asks the user whether to override an existing connection before linking.
     * @param activity Hosting activity.
     */
    private void promptExistingConnection(Activity activity) {
        if (WebServer.instance == null) {
            return;
        }

        MyChartPerson user = WPUser.getCurrentPerson();

        // The override prompt is shown only when the user is known, the source is not linked, and
        // a sync job is still pending.
        if (user == null || linkSettings.isAccountLinked() || !linkSettings.isJobPending()) {
            connectAccount(activity);
            return;
        }
        String dialogTitle, noPositive, noNeutral;
        dialogTitle = getString(R.string.wp_health_links_existing_connection_title);
        String sourceName = getSourceName();
        String otherSourceName = getString(linkSettings.getCurrentSource() == FlowsheetReadingExternalSource.HEALTH_CONNECT
            ? R.string.wp_health_connect_name : R.string.wp_google_fit_name);
        noPositive = getString(R.string.wp_health_links_override_existing_connection_button);
        noNeutral = getString(R.string.wp_health_links_leave_as_is_button);
        DialogHelper.showConfirmDialog(activity, dialogTitle, getString(R.string.wp_health_links_existing_connection_message,
        MyChartManager.getApplicationName(activity), sourceName, otherSourceName,
                user.getFullname(), WebServer.instance.getOrganizationName()), noPositive, noNeutral,
                new DialogHelper.ButtonListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                // Override the existing connection and resume linking
                resumePendingLink(activity);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Show the UI for disconnecting from the currently signed in account.
     * @param activity Hosting activity.
     */
    private void promptDisconnectCurrent(Activity activity) {
        MyChartPerson user = WPUser.getCurrentPerson();
        if (WebServer.instance == null || user == null) {
            return;
        }
        String message = getString(R.string.wp_health_links_disconnect_current_account_message, MyChartManager.getApplicationName(activity), getSourceName(), user.getFullname(), WebServer.instance.getOrganizationName());
        DialogHelper.showConfirmDialog(activity, getString(R.string.wp_health_links_disconnect_current_account_title), message,
                getString(R.string.wp_health_links_disconnect_current_account_button), getString(R.string.wp_health_links_leave_as_is_button),
                new DialogHelper.ButtonListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                // Disconnect
                disconnectCurrentSource(activity);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Sets the current data source and broadcasts the change.
     *
     * @param context Hosting context.
     */
    private void setSourceAndBroadcast(Context context, FlowsheetReadingExternalSource source) {
        externalSource = source;
        Intent intent = new Intent("UPDATE_DEVICE_PLATFORM");
        // Receivers get the source value as a string.
        intent.putExtra("devicePlatform", String.valueOf(externalSource.getValue()));
        BroadcastManager.sendLocalBroadcast(context, intent);
    }


    /**
     * Starts linking the current data source: Health Connect permissions or Google sign-in.
     * @param activity Hosting activity.
     */
    private void connectAccount(Activity activity) {
        if (isHealthConnect()) {
            HealthConnectUtils.HealthConnectSdkStatus status = HealthConnectUtils.getSdkStatus(activity);
            switch (status) {
                case UNINSTALLED:
                case UPDATE_REQUIRED:
                    promptInstallHealthConnect(activity, status);
                    break;
                case AVAILABLE:
                    requestMissingPermissions();
                    break;
                default:
                    break;
            }
        } else {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            boolean accountLinked = linkSettings.isAccountLinked();
            boolean noRefreshToken = StringUtils.isBlank(linkSettings.getRefreshToken());
            // A linked account with a stored refresh token skips the sign-in screen and no new
            // token is requested.
            if (account != null && accountLinked && !noRefreshToken) {
                handleGoogleAccount(activity, account, false);
                return;
            }
            startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    /**
     * Asks the user to install or update Health Connect.
     * @param activity Hosting activity.
     * @param status Current Health Connect SDK status.
     */
    private void promptInstallHealthConnect(Activity activity, HealthConnectUtils.HealthConnectSdkStatus status) {
        if (WebServer.instance == null) {
            return;
        }
        int messageId;
        switch (status) {
            case UNINSTALLED:
                messageId = R.string.wp_install_health_connect_alert;
                break;
            case UPDATE_REQUIRED:
                messageId = R.string.wp_update_health_connect_alert;
                break;
            default:
                return;
        }
        DialogHelper.showConfirmDialog(activity, null,
                getString(messageId, WebServer.instance.getMyChartBrandName()),
                getString(R.string.wp_generic_continue), getString(R.string.wp_generic_cancel),
                new DialogHelper.ButtonListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                // Cancelling the install treats Health Connect as unlinked and continues any
                // pending link.
                resumeLinking(activity, FlowsheetReadingExternalSource.HEALTH_CONNECT);
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                startActivityForResult(HealthConnectUtils.getInstallIntent(), RC_INSTALL_HEALTH_CONNECT);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Disconnects the current data source.
     * @param activity Hosting activity.
     */
    private void disconnectCurrentSource(Activity activity) {
        resumeLinking(activity, externalSource);
    }
}
