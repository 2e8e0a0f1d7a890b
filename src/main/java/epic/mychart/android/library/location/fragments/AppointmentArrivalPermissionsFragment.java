/*
 * Runs the setup screen where the user turns on what arrival check-in needs: Bluetooth when the
 * current server enables it, exact alarms on Android 12 and later, and location with its precise
 * and background access. Device changes reach the screen three ways: a broadcast receiver
 * registered in onCreate and removed in onDestroy, activity-result launchers, and permission
 * callbacks. Each of these ends in refreshState, updateBluetoothCard or
 * updateExactAlarmVisibility, which redraw a card from live device status and then recompute
 * whether the main enable button is allowed. Enable saves the feature as on and finishes the
 * activity with OK; decline saves it as off and finishes with CANCELED, whatever the save outcome.
 */
package epic.mychart.android.library.location.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.common.api.ResolvableApiException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.location.interfaces.ArrivalResultListener;
import epic.mychart.android.library.location.interfaces.LocationClientCallbacks;
import epic.mychart.android.library.location.LocationMonitor;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.ThisDeviceStore;

import java.util.Optional;

/**
 * Works best inside an activity that implements both IComponentHost and ArrivalResultListener; if
 * either is absent, the title, learn-more alerts or result callback are skipped instead of
 * failing.
 */
public class AppointmentArrivalPermissionsFragment extends Fragment {
    /**
     * Set in onAttach only when the context implements the host interface, so every use checks for
     * null first.
     */
    private IComponentHost componentHost;

    private MyChartTextView instructionsText;

    /**
     * Bluetooth card views; the whole card is hidden when the current server has Bluetooth arrival
     * turned off.
     */
    private View bluetoothCard;
    private ImageView bluetoothIcon;
    private MyChartTextView bluetoothText;
    private CoreButton turnOnBluetoothButton;
    private View bluetoothConfirmationView;
    private MyChartTextView bluetoothConfirmationText;
    private CoreButton bluetoothLearnMoreButton;

    /**
     * Exact-alarm card views; the card is hidden below Android 12, where no exact-alarm permission
     * exists.
     */
    private View exactAlarmCard;
    private ImageView exactAlarmIcon;
    private MyChartTextView exactAlarmText;
    private CoreButton exactAlarmEnableButton;
    private View exactAlarmConfirmationView;
    private MyChartTextView exactAlarmConfirmationText;
    private CoreButton exactAlarmLearnMoreButton;

    /**
     * Location card views; refreshState resets all their visibility and recomputes it from the
     * current permission status on every call.
     */
    private ImageView locationIcon;
    private MyChartTextView locationText;
    private CoreButton locationEnableButton;
    private View locationConfirmationView;
    private MyChartTextView locationConfirmationText;
    private View preciseConfirmationView;
    private MyChartTextView preciseConfirmationText;
    private View locationWarningView;
    private MyChartTextView locationWarningText;
    private View preciseWarningView;
    private MyChartTextView preciseWarningText;
    private CoreButton locationLearnMoreButton;

    /**
     * Instruction and warning about the "always" (background) location grant; both are also driven
     * by refreshState.
     */
    private MyChartTextView alwaysPermissionInstructionView;
    private LinearLayout alwaysPermissionWarningContainer;
    private ImageView alwaysPermissionWarningIcon;
    private MyChartTextView alwaysPermissionWarningMessage;

    /**
     * enableButton stays disabled until updateEnableButtonState sees all three prerequisites met.
     */
    private CoreButton enableButton;
    private CoreButton declineButton;

    /**
     * Registered in onCreate with a filter built once, so it only hears the actions chosen at that
     * moment.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The update methods below call requireContext, which throws without a context, so the
            // broadcast is dropped instead.
            if (getContext() == null) {
                return;
            }

            // Unlisted actions fall through the switch and are ignored.
            switch (BroadcastGlobalsKt.getIntentAction(intent)) {
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    refreshState(false);
                    return;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    updateBluetoothCard();
                    return;

                // A permission-setting change from the setup activity can affect both location and
                // Bluetooth permissions, so both parts are redrawn.
                case "epic.mychart.android.library.broadcast.AppointmentArrivalSetupActivity#ACTION_PERMISSION_SETTING_CHANGED":
                    refreshState(false);
                    updateBluetoothCard();
                    return;

                // Delivered on Android 12 and later when the user flips the exact-alarm
                // permission, including after returning from openExactAlarmSettings.
                case AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED:
                    updateExactAlarmVisibility();
                    return;
            }
        }
    };

    /**
     * Single fixed stage that supplies every text, content description and show/hide decision on
     * this screen.
     */
    private final ArrivalState permissionStage = ArrivalState.PERMISSION_SETTING;

    private ArrivalResultListener listener;

    /**
     * Launchers are created as field initializers, which satisfies the AndroidX rule that
     * registerForActivityResult be called before the fragment is created; registering later would
     * throw.
     */
    private final ActivityResultLauncher<IntentSenderRequest> resolutionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    this::onResolutionResult);

    /**
     * Result code from the system Bluetooth enable dialog is ignored; onBluetoothResult re-reads
     * the adapter state instead.
     */
    private final ActivityResultLauncher<Intent> bluetoothEnableLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onBluetoothResult);

    /**
     * Used to open the app's settings screen; the result code carries no grant information, so
     * onLocationPermissionResult re-reads the permission status.
     */
    private final ActivityResultLauncher<Intent> locationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onLocationPermissionResult);

    /**
     * Selects which stage text the learn-more alert shows.
     */
    private enum LearnMoreType {
        BLUETOOTH,
        EXACT_ALARM,
        LOCATION
    }

    /**
     * The user context is stored under "userContext", the same key getUserContext reads; changing
     * one without the other makes theming and alerts lose the organization.
     */
    public static AppointmentArrivalPermissionsFragment newInstance(UserContext userContext) {
        AppointmentArrivalPermissionsFragment fragment = new AppointmentArrivalPermissionsFragment();

        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        fragment.setArguments(args);

        return fragment;
    }

    private void registerStatusReceiver(Context context) {
        BroadcastManager.registerReceiver(context, statusReceiver, buildStatusIntentFilter());
    }

    /**
     * Does nothing unless a user context, its organization and a theme all exist; otherwise the
     * layout's default colors stay.
     */
    private void applyTheme(View rootView) {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme == null) {
                return;
            }

            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

            UiUtil.tintDrawable(
                    bluetoothIcon.getDrawable(),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)
            );

            UiUtil.tintDrawable(
                    exactAlarmIcon.getDrawable(),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)
            );

            UiUtil.tintDrawable(
                    locationIcon.getDrawable(),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)
            );

            // The warning icon is forced black rather than themed, but only on this themed path.
            alwaysPermissionWarningIcon.setColorFilter(Color.BLACK);
        }
    }

    /**
     * The resolution dialog's result is not inspected; the location status is simply read again.
     */
    private void onResolutionResult(ActivityResult activityResult) {
        refreshState(false);
    }

    /**
     * Returns early without a context because the alert builder needs one.
     */
    private void showLearnMore(@NonNull LearnMoreType type) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String message = "";
        switch (type) {
            case BLUETOOTH:
                message = permissionStage.getBluetoothLearnMoreText(requireContext());
                break;
            case EXACT_ALARM:
                message = permissionStage.getExactAlarmLearnMoreText(requireContext());
                break;
            case LOCATION:
                message = permissionStage.getLocationLearnMoreText(requireContext());
                break;
        }

        AlertUtil.AlertDialogFragment alertDialog = AlertUtil.createOrganizationAlert(
                context,
                getUserContext(),
                null,
                message,
                true
        );
        alertDialog.setOkButton(context, null);

        // The alert is displayed only through the component host, so without a host the tap has no
        // visible effect.
        if (componentHost != null) {
            componentHost.navigateTo(alertDialog, NavigationType.ALERT);
        }
    }

    private IntentFilter buildStatusIntentFilter() {
        IntentFilter statusIntentFilter = new IntentFilter();

        statusIntentFilter.addAction("epic.mychart.android.library.broadcast.AppointmentArrivalSetupActivity#ACTION_PERMISSION_SETTING_CHANGED");
        statusIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // The Bluetooth action is added only if the server flag is on when the filter is built; a
        // later flag change is not picked up until the receiver is registered again.
        if (WebServer.getCurrentServer().isBluetoothArrivalEnabled()) {
            statusIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        // This action exists only from Android 12 (API 31), matching where the exact-alarm card is
        // shown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            statusIntentFilter.addAction(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
        }

        return statusIntentFilter;
    }

    private void unregisterStatusReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, statusReceiver);
    }

    private void onBluetoothResult(ActivityResult result) {
        updateBluetoothCard();
    }

    /**
     * Denied-permission error text is shown only when the user has chosen never to be asked again,
     * per the behavior flag passed.
     */
    private void requestBluetoothPermission() {
        PermissionUtil.requestPermission(
                (MyChartActivity) getActivity(),
                PermissionGroup.BLUETOOTH,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_permissions_location_error_title,
                R.string.wp_appointment_arrival_permissions_activity_bluetooth_error_android,
                false,
                new PermissionUtil.PermissionRequestCallback() {
                    // Called when permission is held but the adapter is off; the system
                    // enable-request dialog is launched and its outcome returns through
                    // onBluetoothResult.
                    @Override
                    public void onServiceDisabled() {
                        Intent enableBluetoothIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        bluetoothEnableLauncher.launch(enableBluetoothIntent);
                    }

                    @Override
                    public void onPermissionGranted() {
                        updateBluetoothCard();
                    }

                    // Denials do no refresh, so the card keeps showing its turn-on button.
                    @Override
                    public void onPermissionDeniedPermanently() {

                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                }
        );
    }

    /**
     * Starts location tracking only if the account settings allow a location request; otherwise
     * nothing happens and the card stays as it was.
     */
    private void requestLocationResolution() {
        if (!AccountSettingsManager.canRequestLocation(getContext(), true)) {
            return;
        }

        // Tracking is bound to this fragment; connection and update callbacks just redraw the
        // location card.
        LocationMonitor.getInstance(getContext()).startTracking(this, new LocationClientCallbacks() {
            @Override
            public void onConnected() {
                refreshState(false);
            }

            @Override
            public void startLocationUpdates() {
                refreshState(false);
            }

            @Override
            public void onLocationChanged(Location location) {

            }

            // A resolvable failure, such as location services being off, carries a system dialog
            // that is launched here; its result arrives in onResolutionResult.
            @Override
            public void onConnectionFailed(ResolvableApiException connectionResult) {
                try {
                    IntentSenderRequest request =
                            new IntentSenderRequest.Builder(
                                    connectionResult.getResolution()
                                            .getIntentSender()
                            ).build();
                    resolutionLauncher.launch(request);
                } catch (Exception e) {
                    onConnected();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }

        if (context instanceof ArrivalResultListener) {
            listener = (ArrivalResultListener) context;
        }
    }

    /**
     * Unregisters the receiver added in onCreate; skipped when no context is available.
     */
    @Override
    public void onDestroy() {
        Optional.ofNullable(getContext()).ifPresent(this::unregisterStatusReceiver);
        super.onDestroy();
    }

    /**
     * Views must be bound before anything else, because every following call reads these fields.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_apt_arrival_permissions_fragment, container, false);

        instructionsText = rootView.findViewById(R.id.wp_instructions_text_view);

        bluetoothCard = rootView.findViewById(R.id.wp_bluetooth_card);
        bluetoothIcon = rootView.findViewById(R.id.wp_bluetooth_image_view);
        bluetoothText = rootView.findViewById(R.id.wp_bluetooth_text_view);
        turnOnBluetoothButton = rootView.findViewById(R.id.wp_turn_on_bluetooth_button);
        bluetoothConfirmationView = rootView.findViewById(R.id.wp_bluetooth_confirmation_view);
        bluetoothConfirmationText = rootView.findViewById(R.id.wp_bluetooth_confirmation_text_view);
        bluetoothLearnMoreButton = rootView.findViewById(R.id.wp_bluetooth_learn_more_button);

        exactAlarmCard = rootView.findViewById(R.id.wp_exact_alarm_card);
        exactAlarmIcon = rootView.findViewById(R.id.wp_exact_alarm_image_view);
        exactAlarmText = rootView.findViewById(R.id.wp_exact_alarm_text_view);
        exactAlarmEnableButton = rootView.findViewById(R.id.wp_turn_on_exact_alarm_button);
        exactAlarmConfirmationView = rootView.findViewById(R.id.wp_exact_alarm_confirmation_view);
        exactAlarmConfirmationText = rootView.findViewById(R.id.wp_exact_alarm_confirmation_text_view);
        exactAlarmLearnMoreButton = rootView.findViewById(R.id.wp_exact_alarm_learn_more_button);

        locationIcon = rootView.findViewById(R.id.wp_location_image_view);
        locationText = rootView.findViewById(R.id.wp_location_text_view);
        locationEnableButton = rootView.findViewById(R.id.wp_turn_on_location_button);
        locationConfirmationView = rootView.findViewById(R.id.wp_location_confirmation_view_location);
        locationConfirmationText = rootView.findViewById(R.id.wp_location_confirmation_location_text_view);
        preciseConfirmationView = rootView.findViewById(R.id.wp_location_confirmation_view_precise);
        preciseConfirmationText = rootView.findViewById(R.id.wp_location_confirmation_precise_text_view);
        locationWarningView = rootView.findViewById(R.id.wp_location_warning_view_location);
        locationWarningText = rootView.findViewById(R.id.wp_location_warning_location_text_view);
        preciseWarningView = rootView.findViewById(R.id.wp_location_warning_view_precise);
        preciseWarningText = rootView.findViewById(R.id.wp_location_warning_precise_text_view);
        locationLearnMoreButton = rootView.findViewById(R.id.wp_location_learn_more_button);

        alwaysPermissionInstructionView = rootView.findViewById(R.id.wp_location_always_permission_instruction_view);
        alwaysPermissionWarningContainer = rootView.findViewById(R.id.wp_location_always_permission_warning_container);
        alwaysPermissionWarningIcon = rootView.findViewById(R.id.wp_location_always_permission_warning_icon);
        alwaysPermissionWarningMessage = rootView.findViewById(R.id.wp_location_always_permission_warning_message);

        enableButton = rootView.findViewById(R.id.wp_enable_button);
        declineButton = rootView.findViewById(R.id.wp_decline_button);

        // Texts are set before state so that refreshState can overwrite the status-dependent ones;
        // refreshState(true) is the only call that passes true, letting the stage treat the first
        // display differently from later refreshes.
        setClickListeners();
        applyTheme(rootView);
        updateTexts();
        updateBluetoothCard();
        updateExactAlarmVisibility();
        refreshState(true);
        return rootView;
    }

    /**
     * The receiver is registered here, before the view exists, and lives until onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Optional.ofNullable(getContext()).ifPresent(this::registerStatusReceiver);
    }

    /**
     * Decline saves the feature as off and closes the screen.
     */
    private void onDeclineClick(View view) {
        saveFeatureSetting();
    }

    private void onExactAlarmEnableClick(View view) {
        openExactAlarmSettings();
    }

    private void onExactAlarmLearnMoreClick(View view) {
        showLearnMore(LearnMoreType.EXACT_ALARM);
    }

    private void onEnableButtonClick(View view) {
        enableLocationArrival();
    }

    private void onBluetoothEnableClick(View view) {
        requestBluetoothPermission();
    }

    private void onBluetoothLearnMoreClick(View view) {
        showLearnMore(LearnMoreType.BLUETOOTH);
    }

    private void onLocationEnableClick(View view) {
        requestLocationAccess();
    }

    private void onLocationLearnMoreClick(View v) {
        showLearnMore(LearnMoreType.LOCATION);
    }

    /**
     * Runs on return from the app settings screen opened by requestLocationAccess.
     */
    private void onLocationPermissionResult(ActivityResult result) {
        // The instruction is hidden at once because, on the resolution branch, the next refresh
        // only happens later through the location callbacks.
        if (alwaysPermissionInstructionView.getVisibility() == View.VISIBLE) {
            alwaysPermissionInstructionView.setVisibility(View.GONE);
        }

        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());
        // If location services are still off after the permission change, the services are
        // requested next; otherwise the card is redrawn.
        if (status == LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE) {
            requestLocationResolution();
        } else {
            refreshState(false);
        }
    }

    /**
     * Chooses the next step from the current status: location services off leads to a resolution
     * dialog, missing precise permission leads to the runtime permission dialog, and any other
     * status goes to the settings route on Android 11 and later or to the runtime dialog on older
     * versions.
     */
    private void requestLocationAccess() {
        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());

        if (status == LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE) {
            requestLocationResolution();
        } else if (status == LocationUtil.LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION) {
            showLocationPermissionDialog();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            com.brivitra.patientengagement.core.permissions.PermissionUtil.showProminentDisclosures(
                    requireActivity(),
                    PermissionProminentDisclosure.LOCATION.getPermissions(),
                    false,
                    new IOnProminentDisclosuresCompleted() {
                        @Override
                        public void onProminentDisclosuresAccepted() {
                            Intent locationRequestIntent = PermissionUtil.getAppSettingsIntent(requireContext());
                            locationPermissionLauncher.launch(locationRequestIntent);
                        }

                        // Declining the disclosure leaves everything unchanged.
                        @Override
                        public void onProminentDisclosuresDeclined() {
                        }
                    }
            );
        } else {
            showLocationPermissionDialog();
        }
    }

    /**
     * The feature flag is set locally before saving, and all three save outcomes continue to
     * startLocationSetup, so a failed or rejected save still finishes the screen with a completed
     * result.
     */
    private void enableLocationArrival() {
        LocationUtil.setAppointmentArrivalEnabled(true);

        AccountSettingsManager.saveSettings(ThisDeviceStore.getDevice(), false, new AccountSettingsManager.BiometricSetupListener() {
            @Override
            public void onSave() {
                startLocationSetup();
            }

            @Override
            public void onFailSave() {
                startLocationSetup();
            }

            @Override
            public void OnServerError(WebServiceResult result) {
                startLocationSetup();
            }
        });
    }

    /**
     * If the user has already disabled the feature, the screen finishes without saving again.
     */
    private void saveFeatureSetting() {
        if (LocationUtil.getArrivalFeatureStatus() == LocationUtil.ArrivalFeatureStatus.FEATURE_USER_DISABLED) {
            finishWithResult(false);
            return;
        }

        // Only an enabled feature is switched off; settings are saved in every case and each
        // outcome finishes with a not-completed result.
        if (LocationUtil.isArrivalFeatureEnabled()) {
            LocationUtil.setAppointmentArrivalEnabled(false);
        }

        AccountSettingsManager.saveSettings(ThisDeviceStore.getDevice(), false, new AccountSettingsManager.BiometricSetupListener() {
            @Override
            public void onSave() {
                finishWithResult(false);
            }

            @Override
            public void onFailSave() {
                finishWithResult(false);
            }

            @Override
            public void OnServerError(WebServiceResult result) {
                finishWithResult(false);
            }
        });
    }

    /**
     * Runs once from onCreateView; the two status-dependent texts set here are refreshed again by
     * refreshState as the status changes.
     */
    private void updateTexts() {
        // The title is set only through the component host.
        if (componentHost != null) {
            componentHost.setComponentTitle(permissionStage.getTitle(requireContext()));
        }
        instructionsText.setText(permissionStage.getInstructionsText(requireContext()));

        bluetoothText.setText(permissionStage.getBluetoothText(requireContext()));
        bluetoothText.setContentDescription(permissionStage.getBluetoothContentDescription(requireContext()));
        turnOnBluetoothButton.setText(permissionStage.getTurnOnBluetoothButtonText(requireContext()));
        bluetoothConfirmationText.setText(permissionStage.getBluetoothConfirmationText(requireContext()));
        bluetoothLearnMoreButton.setText(permissionStage.getLearnMoreButtonText(requireContext()));

        exactAlarmText.setText(permissionStage.getExactAlarmText(requireContext()));
        exactAlarmEnableButton.setText(permissionStage.getTurnOnExactAlarmButtonText(requireContext()));
        exactAlarmConfirmationText.setText(permissionStage.getExactAlarmConfirmationText(requireContext()));
        exactAlarmLearnMoreButton.setText(permissionStage.getLearnMoreButtonText(requireContext()));

        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());
        locationText.setText(permissionStage.getLocationText(requireContext()));
        alwaysPermissionInstructionView.setText(permissionStage.getAlwaysPermissionInstructionText(requireContext()));
        alwaysPermissionWarningMessage.setText(permissionStage.getAlwaysPermissionWarningMessage(requireContext(), status));
        locationConfirmationText.setText(permissionStage.getLocationConfirmationText(requireContext()));
        preciseConfirmationText.setText(permissionStage.getPreciseConfirmationText(requireContext()));
        locationWarningText.setText(permissionStage.getLocationWarningText(requireContext()));
        preciseWarningText.setText(permissionStage.getPreciseWarningText(requireContext()));
        locationEnableButton.setText(permissionStage.getTurnOnLocationButtonText(requireContext(), status));
        locationLearnMoreButton.setText(permissionStage.getLearnMoreButtonText(requireContext()));
        enableButton.setText(permissionStage.getEnableButtonText(requireContext()));
        declineButton.setText(permissionStage.getDeclineButtonText(requireContext()));
    }

    private void setClickListeners() {
        turnOnBluetoothButton.setOnClickListener(this::onBluetoothEnableClick);
        bluetoothLearnMoreButton.setOnClickListener(this::onBluetoothLearnMoreClick);
        exactAlarmEnableButton.setOnClickListener(this::onExactAlarmEnableClick);
        exactAlarmLearnMoreButton.setOnClickListener(this::onExactAlarmLearnMoreClick);
        locationEnableButton.setOnClickListener(this::onLocationEnableClick);
        locationLearnMoreButton.setOnClickListener(this::onLocationLearnMoreClick);
        enableButton.setOnClickListener(this::onEnableButtonClick);
        declineButton.setOnClickListener(this::onDeclineClick);
    }

    /**
     * Builds a bitmask: 0x1 when Bluetooth is satisfied or not required by the server, 0x2 when
     * location meets all prerequisites, 0x4 when exact alarms can be scheduled; the button is
     * enabled only at 0x7. Example: location met and server Bluetooth off but alarms not allowed
     * gives 0x2 | 0x1 = 0x3, so the button is disabled and the content description receives 3.
     */
    private void updateEnableButtonState() {
        int enabledFlags = 0;

        if (LocationUtil.getLocationPermissionStatus(requireContext()) == LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET) {
            enabledFlags |= 0x2;
        }

        if (!WebServer.getCurrentServer().isBluetoothArrivalEnabled() || (LocationUtil.isBluetoothEnabled(requireContext()) && PermissionUtil.hasPermission(requireContext(), PermissionGroup.BLUETOOTH))) {
            enabledFlags |= 0x1;
        }

        if (LocationUtil.canScheduleAlarms(requireContext())) {
            enabledFlags |= 0x4;
        }

        // The flag value is passed to the stage so the accessibility text can reflect which
        // prerequisites are still missing.
        enableButton.setContentDescription(permissionStage.getEnableButtonContentDescription(requireContext(), enabledFlags));
        enableButton.setDisabled(enabledFlags != 0x7);
    }

    /**
     * Configured means the adapter is on and the Bluetooth permission is held; either alone still
     * shows the turn-on button.
     */
    private void updateBluetoothCard() {
        if (!WebServer.getCurrentServer().isBluetoothArrivalEnabled()) {
            bluetoothCard.setVisibility(View.GONE);
        } else {
            bluetoothCard.setVisibility(View.VISIBLE);

            boolean isConfigured = LocationUtil.isBluetoothEnabled(requireContext()) &&
                    PermissionUtil.hasPermission(
                            requireContext(),
                            PermissionGroup.BLUETOOTH
                    );

            if (isConfigured) {
                bluetoothConfirmationView.setVisibility(View.VISIBLE);
                turnOnBluetoothButton.setVisibility(View.GONE);
            } else {
                // The button text is reset each time the button is shown again.
                turnOnBluetoothButton.setText(permissionStage.getTurnOnBluetoothButtonText(requireContext()));
                turnOnBluetoothButton.setVisibility(View.VISIBLE);
                bluetoothConfirmationView.setVisibility(View.GONE);
            }
        }
        // Called on every path so the enable button follows any Bluetooth change.
        updateEnableButtonState();
    }

    /**
     * Shows a confirmation when exact alarms can be scheduled, otherwise the button that opens the
     * system setting.
     */
    private void updateExactAlarmVisibility() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            exactAlarmCard.setVisibility(View.GONE);
        } else {
            exactAlarmCard.setVisibility(View.VISIBLE);

            boolean isConfigured = LocationUtil.canScheduleAlarms(requireContext());

            if (isConfigured) {
                exactAlarmConfirmationView.setVisibility(View.VISIBLE);
                exactAlarmEnableButton.setVisibility(View.GONE);
            } else {
                exactAlarmEnableButton.setVisibility(View.VISIBLE);
                exactAlarmConfirmationView.setVisibility(View.GONE);
            }
        }
        // Called on every path so the enable button follows any exact-alarm change.
        updateEnableButtonState();
    }

    /**
     * Without an activity nothing happens and the listener is not told either.
     */
    private void finishWithResult(boolean completed) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The listener is notified before the activity result is set and the activity finished.
        if (listener != null) {
            listener.onResult(completed);
        }

        activity.setResult(completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * The settings action exists only from Android 12, so older versions return; no result comes
     * back here, and the change arrives through the receiver's exact-alarm broadcast instead.
     */
    private void openExactAlarmSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Announces the settings change, ties the location monitor to this fragment's lifecycle, then
     * finishes with a completed result.
     */
    private void startLocationSetup() {
        Optional.ofNullable(getContext()).ifPresent(context -> {
            sendSettingsChangedBroadcast(context);
        });
        LocationMonitor.getInstance(getContext()).observeLifecycle(this);
        finishWithResult(true);
    }

    /**
     * Lets listeners for the appointment arrival settings action reload the saved setting.
     */
    private static void sendSettingsChangedBroadcast(Context context) {
        BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED");
    }

    /**
     * Reads the permission status once and uses it for every text and visibility decision below.
     */
    private void refreshState(boolean shouldShowPreLocationWarningImmediately) {
        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());

        alwaysPermissionWarningMessage.setText(permissionStage.getAlwaysPermissionWarningMessage(requireContext(), status));
        locationEnableButton.setText(permissionStage.getTurnOnLocationButtonText(requireContext(), status));

        // hide views we don't know initial state
        alwaysPermissionInstructionView.setVisibility(View.GONE);
        alwaysPermissionWarningContainer.setVisibility(View.GONE);
        locationConfirmationView.setVisibility(View.GONE);
        preciseConfirmationView.setVisibility(View.GONE);
        locationWarningView.setVisibility(View.GONE);
        preciseWarningView.setVisibility(View.GONE);
        locationEnableButton.setVisibility(View.GONE);

        if (permissionStage.shouldShowAlwaysPermissionInstruction(shouldShowPreLocationWarningImmediately, status)) {
            alwaysPermissionInstructionView.setVisibility(View.VISIBLE);
        }

        if (permissionStage.shouldShowAlwaysPermissionWarning(shouldShowPreLocationWarningImmediately, status)) {
            alwaysPermissionWarningContainer.setVisibility(View.VISIBLE);
        }

        if (permissionStage.shouldShowLocationConfirmation(requireContext(), shouldShowPreLocationWarningImmediately, status)) {
            locationConfirmationView.setVisibility(View.VISIBLE);
        }

        if (permissionStage.shouldShowPreciseConfirmation(requireContext(), shouldShowPreLocationWarningImmediately, status)) {
            preciseConfirmationView.setVisibility(View.VISIBLE);
        }

        if (permissionStage.shouldShowLocationWarning(requireContext(), shouldShowPreLocationWarningImmediately, status)) {
            locationWarningView.setVisibility(View.VISIBLE);
        }

        if (permissionStage.shouldShowPreciseWarning(requireContext(), shouldShowPreLocationWarningImmediately, status)) {
            preciseWarningView.setVisibility(View.VISIBLE);
        }

        if (permissionStage.shouldShowTurnOnLocationButton(status)) {
            locationEnableButton.setVisibility(View.VISIBLE);
        }

        // Location changes can change the enable button, so its state is recomputed last.
        updateEnableButtonState();
    }

    /**
     * Returns silently when the activity is not the type the permission helper requires.
     */
    private void showLocationPermissionDialog() {
        if (!(getActivity() instanceof MyChartActivity)) {
            return;
        }

        PermissionUtil.requestPermission(
                (MyChartActivity) getActivity(),
                PermissionGroup.APPOINTMENT_ARRIVAL_LOCATION,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_permissions_location_error_title,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? R.string.wp_appointment_arrival_permissions_activity_location_error_android_precise
                        : R.string.wp_appointment_arrival_permissions_activity_location_error_android,
                false,
                new PermissionUtil.PermissionRequestCallback() {
                    // Location services being off is handled by requesting a resolution; every
                    // other outcome just redraws the location card.
                    @Override
                    public void onServiceDisabled() {
                        requestLocationResolution();
                    }

                    @Override
                    public void onPermissionGranted() {
                        refreshState(false);
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        refreshState(false);
                    }

                    @Override
                    public void onPermissionDenied() {
                        refreshState(false);
                    }
                });
    }

    /**
     * Returns null when there are no arguments or the "userContext" key is absent, which
     * applyTheme treats as no theme.
     */
    private UserContext getUserContext() {
        return getArguments() != null && getArguments().containsKey("userContext") ? getArguments().getParcelable("userContext") : null;
    }
}
