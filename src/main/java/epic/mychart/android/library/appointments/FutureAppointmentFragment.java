/*
 * Shows the detail screen for one future appointment. onCreate reads the appointment's CSN,
 * organization and flags from deep-link query parameters or from intent extras, and configures a
 * fragment-scoped view model. onCreateView binds that view model's observables, so section list
 * changes rebuild views made by reflection and one-shot events open dialogs, popups, web workflows
 * and activities. Video joins pass through VideoJoinHandler, and NotificationPermissionHandler
 * prompts for notification access on each reload event. Activity results come back by request code
 * and mostly reload the appointment or refresh the open popup, while a local receiver reloads on
 * arrival changes or closes the screen.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.mvvmObserver.IPEEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDialogManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModelHost;
import epic.mychart.android.library.appointments.Views.AppointmentPopupDialog;
import epic.mychart.android.library.appointments.Views.CopayPopupDialog;
import epic.mychart.android.library.appointments.Views.EcheckinPopupDialog;
import epic.mychart.android.library.appointments.Views.AppointmentSectionView;
import epic.mychart.android.library.appointments.Views.QuestionnairePopupDialog;
import epic.mychart.android.library.appointments.Views.StartVideoButton;
import epic.mychart.android.library.appointments.Views.VideoConnectingView;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.DismissListener;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.TitleAndMessage;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibleLinkHelper;
import epic.mychart.android.library.telemedicine.GetProviderStatusResponse;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.CalendarEventHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.utilities.TimedPollingHelper;
import epic.mychart.android.library.webapp.Parameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The detail view for a future appointment.
 */
public class FutureAppointmentFragment extends BaseFragment implements VisitGuideLoadingDialog.Listener, EcheckinPopupDialog.Listener, QuestionnairePopupDialog.Listener, CopayPopupDialog.Listener, AppointmentPopupDialog.Listener, Observer, IRemoteOrganizationSupport {

    /**
     * Created in onCreate. Every later path either checks it for null or relies on onCreate having
     * run.
     */
    private FutureAppointmentViewModel viewModel;

    private TextView unavailableLabel;
    /**
     * Holds one child view per section entry, in the same order as the view model's section list,
     * so list index ranges map straight to child indexes.
     */
    private LinearLayout sectionsLayout;
    private NestedScrollView scrollView;
    private StartVideoButton startVideoButton;
    private VideoConnectingView videoConnectingView;
    private VideoCardView videoCardView;

    /**
     * Set when the reschedule or ticket web workflow is opened and cleared in handleCheckInResult.
     * While it is set, arrival broadcasts and onCreateView do not reload the appointment. It
     * survives recreation through the saved state.
     */
    private boolean webSchedulingInFlight;
    /**
     * True only when a deep link asked to start the video visit. It is consumed the first time the
     * start button becomes visible and is saved, so a recreated fragment does not join again.
     */
    private boolean startVideoVisit;
    private final ScrollRestorer scrollRestorer = new ScrollRestorer();
    /**
     * Null unless the attached context implements IComponentHost. It is handed to the video card
     * in onCreateView.
     */
    private IComponentHost componentHost;

    private final FeatureLoader featureLoader = new FeatureLoader();

    /**
     * Weak, so a dismissed dialog is not kept alive by this fragment. It is cleared together with
     * popupType when either side dismisses the dialog.
     */
    @Nullable
    private WeakReference<AppointmentPopupDialog> popupReference;
    /**
     * Kind of composite popup on screen. It is saved in onSaveInstanceState so onCreateView can
     * reattach the right listener to a dialog the fragment manager restored.
     */
    @Nullable
    private CompositeAppointmentSelectionPopupType popupType;
    private final VideoJoinHandler videoJoinHandler = new VideoJoinHandler(this);
    private final NotificationPermissionHandler notificationHandler = new NotificationPermissionHandler();
    /**
     * Becomes true once the card has accepted a how-to video response. Later visibility events
     * then only show the card instead of fetching again.
     */
    private boolean videoVisitShown = false;

    /**
     * Permission keys checked by hasAppointmentAccess. A person needs at least one of them to see
     * appointment details.
     */
    private static final Set DETAILS_PERMISSIONS = ImmutableSetFromCollection.fromCollection(Collections.singletonList("APPTDETAILS"));

    /**
     * Handles the two local actions from createArrivalFilter. Broadcasts that arrive before
     * onCreate has set the view model are dropped.
     */
    private final BroadcastReceiver appointmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewModel == null) {
                return;
            }
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            switch (action) {
                case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED":
                    // Skipped during a web scheduling round trip, because handleCheckInResult
                    // reloads the appointment, possibly under a new ID, when that workflow
                    // returns.
                    if (!webSchedulingInFlight) {
                        viewModel.reloadAppointment(context);
                    }
                    break;
                case "epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS":
                    finishFragment();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the screen to its empty state: all section views are removed and every optional
     * element is hidden until the bindings fire again.
     */
    private void clearSections() {
        sectionsLayout.removeAllViews();
        startVideoButton.setVisibility(View.GONE);
        unavailableLabel.setVisibility(View.GONE);
        videoConnectingView.setVisibility(View.GONE);
        videoCardView.setVisibility(View.GONE);
    }

    /**
     * The card is shown only when setVideoResponse accepts the response. videoVisitShown records
     * that, so after one success the how-to video is not fetched again.
     */
    public void showVideoCard(VideoResponse videoResponse) {
        if (videoCardView.setVideoResponse(videoResponse)) {
            videoCardView.setVisibility(View.VISIBLE);
            videoVisitShown = true;
        } else {
            videoCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the how-to video through an activity-scoped VideoResponseViewModel and observes it
     * with this fragment. The value arrives in onChanged and then goes to showVideoCard.
     * Observation ends with the view lifecycle.
     */
    private void showVideoHowTo() {
        VideoResponseViewModel videoResponseViewModel = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class);
        videoResponseViewModel.getVideoResponse(ContextProvider.get().getOrganizationContext(), "VideoVisitHowToMobile")
                .observe(getViewLifecycleOwner(), this);
    }

    /**
     * Always reports that a remote organization session is supported on this screen.
     */
    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }

    /**
     * Keeps the scroll position steady while the section views are rebuilt.
     */
    private class ScrollRestorer {
        private TimerTask timerTask;
        private Timer timer;
        private ViewTreeObserver.OnScrollChangedListener scrollListener;

        /**
         * For the given number of milliseconds, every scroll change is snapped back to the offset
         * the scroll view had at the call. For example, at scrollY 480, a section rebuild that
         * moves the content is undone by scrolling back to 480 until the timer task removes the
         * listener 100 ms later.
         */
        private void scheduleRestore(int time) {
            // Drops the listener from any earlier call, so only the newest saved offset is
            // enforced.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            final int lastScrollHeight = scrollView.getScrollY();
            scrollListener = () -> scrollTo(lastScrollHeight);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            // Cancels the pending removal task from the previous call, whose listener was already
            // removed above, so old tasks do not pile up on the timer.
            if (timerTask != null) {
                timerTask.cancel();
            }
            // Captured in a local so the task removes the listener it was created for, not
            // whatever scrollListener holds when the task runs.
            final ViewTreeObserver.OnScrollChangedListener listener = scrollListener;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's background thread, so the removal is posted to the
                    // main thread.
                    scrollView.post(() -> scrollView.getViewTreeObserver().removeOnScrollChangedListener(listener));
                }
            };
            // Created lazily and reused for every restore. onDestroy cancels it and sets it back
            // to null.
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(timerTask, time);
        }

        private void scrollTo(int lastScrollHeight) {
            scrollView.scrollTo(scrollView.getScrollX(), lastScrollHeight);
        }
    }

    /**
     * Asks for notification access whenever the view model's reload observable fires. Depending on
     * state, it requests the runtime permission, offers the system settings page, or offers to
     * turn on push for this device.
     */
    private class NotificationPermissionHandler {
        /**
         * Registered in a field initializer, which runs while the fragment itself is constructed.
         * This meets the AndroidX rule that result launchers be registered before the fragment is
         * created.
         */
        private final ActivityResultLauncher<String[]> permissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                        result -> onPermissionResult(result));

        private void requestNotificationPermission() {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // A missing current appointment throws NullPointerException here. An appointment with
            // the prompt disabled ends the flow quietly.
            Appointment appointment = viewModel.getCurrentAppointment();
            Objects.requireNonNull(appointment);
            if (appointment.isNotificationPromptDisabled()) {
                return;
            }
            boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            // There are four outcomes. If notifications are blocked and the platform has runtime
            // notification permissions, they are requested. If blocked without such permissions,
            // the settings offer is shown. If allowed and the stored device already has push on,
            // an info dialog is shown. If allowed but push is off, the user is asked to switch it
            // on.
            if (!areNotificationsEnabled && PermissionGroup.NOTIFICATION.getPermissions().length > 0) {
                PermissionUtil.Companion.requestPermissions(getContext(), PermissionGroup.NOTIFICATION, permissionLauncher);
            } else if (!areNotificationsEnabled) {
                showNotificationSettings(context);
            } else if (ThisDeviceStore.getThisDevice().getPnStatus() == Device.PnStatus.ON) {
                DialogHelper.showOkDialog(context, R.string.wp_videovisit_notificationontitle, R.string.wp_videovisit_notificationontext);
            } else {
                DialogHelper.DialogListener dia = new DialogHelper.DialogListener() {
                    @Override
                    public void onNegativeClick(DialogInterface dialogInterface, int which) {

                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialogInterface, int which) {
                        // The cached device record is changed before the save, so local state
                        // shows push on while the save is pending. The toasts report how the save
                        // ended; a server error shows nothing.
                        ThisDeviceStore.getThisDevice().setPnStatus(Device.PnStatus.ON);
                        AccountSettingsManager.saveDevice(ThisDeviceStore.getThisDevice(), false, new AccountSettingsManager.BiometricSetupListener() {
                            @Override
                            public void onFailSave() {
                                ToastUtil.makeErrorText(context, R.string.wp_videovisit_saveunsuccessfultoast,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }

                            @Override
                            public void onSave() {
                                ToastUtil.makeSuccessText(context, R.string.wp_videovisit_savesuccessfultoast,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }

                            @Override
                            public void OnServerError(WebServiceResult err) {
                            }
                        });
                    }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                };
                DialogHelper.showYesNoDialog(context, R.string.wp_videovisit_notificationtitle,
                        R.string.wp_videovisit_notificationtext, R.string.wp_generic_yes,
                        R.string.wp_generic_no, dia);
            }
        }

        /**
         * Offers to open this app's notification settings page. Both the older 'app_package' and
         * 'app_uid' extras and Settings.EXTRA_APP_PACKAGE are set, so the settings screen can find
         * the app across platform versions.
         */
        private void showNotificationSettings(Context context) {
            DialogHelper.DialogListener dia = new DialogHelper.DialogListener() {
                @Override
                public void onNegativeClick(DialogInterface dialogInterface, int which) {

                }

                @Override
                public void onPositiveClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    startActivity(intent);
                }

                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            };
            DialogHelper.showYesNoDialog(context, R.string.wp_videovisit_notificationtitle,
                    R.string.wp_videovisit_notificationonsblockedtext, R.string.wp_generic_yes,
                    R.string.wp_generic_no, dia);
        }

        /**
         * Unbinds this handler first, so running this on every onCreateView leaves a single
         * binding. The bind target is the handler itself, which the listener casts back.
         */
        private void observeNotificationRequest(FutureAppointmentViewModel viewModel) {
            PEBindingManager.unbindAll(this);
            viewModel.reloadObservable.bind(this,
                    (x) -> ((NotificationPermissionHandler) x).requestNotificationPermission());
        }

        /**
         * Any granted entry in the result map counts as success and runs the whole check again
         * from the current state. A full denial goes to the settings offer instead.
         */
        private void onPermissionResult(Map result) {
            boolean isGranted =
                    result.containsValue(Boolean.TRUE);
            if (isGranted) {
                requestNotificationPermission();
            } else {
                showNotificationSettings(getContext());
            }
        }
    }

    private class VideoJoinHandler {
        /**
         * Latches on the first conference-full report. Repeated reports then stop the visit and
         * show the alert only once for this fragment instance.
         */
        private boolean joinRequested = false;
        FutureAppointmentFragment fragment;

        private VideoJoinHandler(FutureAppointmentFragment fragment) {
            this.fragment = fragment;
        }

        private void stopVideoOnce() {
            if (joinRequested) {
                return;
            }
            joinRequested = true;
            FutureAppointmentViewModel viewModel = FutureAppointmentFragment.this.viewModel;
            if (viewModel != null) {
                viewModel.stopVideoVisit();
                if (fragment.getContext() != null) {
                    AppointmentDialogManager.showConferenceFullAlert(fragment.getContext());
                }
            }
        }

        /**
         * Used when joining is blocked by unfinished eCheck-In. It shows an alert whose action
         * opens eCheck-In, then hides the connecting view and clears its click listener.
         * Appointments without a CSN are skipped, because the eCheck-In link needs one.
         */
        private void showEcheckinPopup(Context context) {
            FutureAppointmentViewModel viewModel = FutureAppointmentFragment.this.viewModel;
            Appointment appointment = viewModel == null ? null : viewModel.getCurrentAppointment();
            if (appointment == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
                return; //nothing to do for no appointment/appointment without a csn
            }
            AppointmentDialogManager.showEcheckinRequiredAlert(context, appointment, FutureAppointmentFragment.this::openEcheckin);
            videoConnectingView.setVisibility(View.GONE);
            videoConnectingView.setOnClickListener(null);
        }

        /**
         * Maps each cannot-join reason to its alert; any other reason, including null, gets the
         * generic cannot-join alert. Only CONFERENCE_FULL changes state, by stopping the video
         * visit.
         */
        private void handleCannotJoin(Appointment.TelemedicineCannotJoinReason reason,
                                      Context context, boolean isOnTime, int videoVisitEarlyStartMinutes) {
            if (reason == Appointment.TelemedicineCannotJoinReason.CONFERENCE_FULL) {
                stopVideoOnce();
            } else if (reason == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE) {
                showEcheckinPopup(context);
            } else if (reason == Appointment.TelemedicineCannotJoinReason.OUTSIDE_WINDOW) {
                if (isOnTime) {
                    AppointmentDialogManager.showOutsideWindowAlert(context);
                } else {
                    AppointmentDialogManager.showTooEarlyAlert(context, videoVisitEarlyStartMinutes);
                }
            } else if (reason == Appointment.TelemedicineCannotJoinReason.HAS_DENY_JOINING_VISIT_SECURITY_POINT) {
                AppointmentDialogManager.showSecurityPointDeniedAlert(context);
            } else if (reason == Appointment.TelemedicineCannotJoinReason.RULE_PREVENTING_JOINING_VIDEO_VISIT) {
                AppointmentDialogManager.showRulePreventsJoinAlert(context);
            } else {
                AppointmentDialogManager.showCannotJoinAlert(context);
            }
        }

        private void checkJoinability(Appointment appointment) {
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // When the visit cannot be joined, checkJoinability always passes false as isOnTime.
            // So an OUTSIDE_WINDOW reason reached from here always shows the too-early alert, with
            // the appointment's early start duration (say 15) passed through as the minutes.
            boolean isOnTime = appointment.canJoinVideoVisit();
            if (!isOnTime) {
                handleCannotJoin(appointment.getCannotJoinReason(), context, false, appointment.getEarlyStartDuration());
            } else {
                joinTelemedicine(appointment);
            }
        }

        /**
         * Valid transition into a video visit
         */
        private void joinNow(Appointment appointment) {
            startTelemedicineNow(appointment);
        }

        /**
         * Entry point from the start button and from a deep-link auto-start. It does nothing
         * unless a telemedicine appointment is loaded.
         */
        private void joinVisit() {
            FutureAppointmentViewModel viewModel = FutureAppointmentFragment.this.viewModel;
            Appointment appointment = viewModel == null ? null : viewModel.getCurrentAppointment();
            if (appointment == null) {
                return;
            }
            if (!appointment.isTelemedicine()) {
                return;
            }
            checkJoinability(appointment);
        }

        /**
         * Open the waiting room intent
         */
        private void openWaitingRoomFor(Appointment appointment) {
            videoConnectingView.setVisibility(View.GONE);
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            Intent intent = TelehealthWaitingRoomActivity.makeIntent(context, appointment);
            fragment.startActivityForResult(intent, 17);
        }

        private void joinTelemedicine(Appointment appointment) {
            // When a provider status check is needed, the connecting view is shown while the
            // asynchronous check runs. A ready provider, or a failed check, joins directly; a
            // provider who is not ready sends the patient to the waiting room.
            if (appointment.requiresProviderStatusCheck()) {
                // Check the provider's status while showing the VideoConnectingView
                TelemedicineUtil.checkProviderStatus(appointment, new TelemedicineUtil.ProviderStatusListener() {
                    @Override
                    public void onError(WebServiceResult err) {
                        joinNow(appointment);
                    }

                    @Override
                    public void onResponse(GetProviderStatusResponse response) {
                        if (response.isProviderReady()) {
                            joinNow(appointment);
                        } else {
                            openWaitingRoomFor(appointment);
                        }
                    }
                });
                videoConnectingView.setVisibility(View.VISIBLE);
            } else {
                joinNow(appointment);
            }
        }

        /**
         * Hides the connecting view before launching. The launch is skipped when the fragment has
         * no activity.
         */
        private void startTelemedicineNow(Appointment appointment) {
            videoConnectingView.setVisibility(View.GONE);
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                TelemedicineUtil.launchVideoVisit(appointment, appointment.getVideoVisitLaunchInfo(), activity, true);
            }
        }
    }

    /**
     * The listener is set before the activity check. Retained instance plus the fixed tag let
     * onCreateView find this dialog after recreation and point it at the new fragment.
     */
    private static void showLoadingPopup(FutureAppointmentFragment fragment) {
        VisitGuideLoadingDialog popup = VisitGuideLoadingDialog.newInstance();
        popup.setListener(fragment);
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        popup.setRetainInstance(true);
        popup.show(activity.getSupportFragmentManager(), "appointments.pvgloading");
    }

    private static void onLoadFeatures(FutureAppointmentFragment fragment, DismissListener dismissListener) {
        fragment.featureLoader.loadFeatures(dismissListener);
    }

    /**
     * Loads custom feature links, publishes them as custom headers on the current web server, then
     * polls them with TimedPollingHelper. The DismissListener from the view model is called once
     * polling completes or loading fails.
     */
    private class FeatureLoader {

        private DismissListener listener;

        private TimedPollingHelper helper = new TimedPollingHelper(new TimedPollingHelper.PollingListener() {
            @Override
            public void onPollingComplete() {
                // Reads the listener stored by the most recent loadFeatures call, so a later call
                // changes who is notified when polling ends.
                DismissListener dismissListener = listener;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public boolean isActivityFinishing() {
                // A fragment with no activity is reported as finishing.
                if (getActivity() != null) {
                    return getActivity().isFinishing();
                }
                return true;
            }
        });

        private void loadFeatures(DismissListener dismissListener) {
            listener = dismissListener;
            final WebServer server = WebServer.getCurrentOrNew();
            // Starts each load from an empty header map, so features from an earlier load do not
            // linger.
            server.setCustomHeaders(new HashMap<>());
            ExtensibleLinkHelper.getCustomLinks(new ExtensibleLinkHelper.CustomLinksListener() {
                @Override
                public void onLinksLoaded(AlertCollection ac) {
                    if (ac != null) {
                        // The cast expects the collection to hold an ArrayList of CustomFeature;
                        // anything else throws ClassCastException inside the callback.
                        ArrayList<CustomFeature> customFeatures = (ArrayList<CustomFeature>) ac.getObjects();
                        for (CustomFeature cf : customFeatures) {
                            // Features whose FdiId is null or empty are not registered. Duplicate
                            // ids keep the last feature seen.
                            if (cf.getFdiId() != null && !"".equals(cf.getFdiId())) {
                                server.getCustomHeaders().put(cf.getFdiId(), cf);
                            }
                        }
                        helper.startPolling(getContext(), customFeatures);
                    } else {
                        // With no links, or on error below, the listener is called right away, so
                        // the caller is not left waiting on polling that never starts.
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                }

                @Override
                public void onError(WebServiceResult err) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * The static helpers from here on are the targets of the view model bindings. They receive the
     * bound fragment as a parameter and mostly return early when it has no context or the event
     * payload is null.
     */
    private static void onPayCopay(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            return;
        }
        fragment.payCopay(appointment);
    }

    private static void onEcheckinPopupRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            return;
        }
        fragment.showCompositePopup(appointment,
                CompositeAppointmentSelectionPopupType.ECHECKIN);
    }

    private static void onChangeAppointmentType(FutureAppointmentFragment fragment, AppointmentService.ChangeAppointmentType type) {
        FutureAppointmentViewModel viewModel = fragment.viewModel;
        if (viewModel == null) {
            return;
        }
        viewModel.handleChangeAction(type);
    }

    private static void onInfoDialog(FutureAppointmentFragment fragment, WebServiceResult err) {
        if (fragment.getContext() == null) {
            return;
        }
        AppointmentDialogManager.showOfferErrorAlert(fragment.getContext());
    }

    private static void showConfirmError(FutureAppointmentFragment fragment, WebServiceResult err) {
        if (fragment.getContext() == null) {
            return;
        }
        TitleAndMessage messages = AppointmentDisplayManager.getConfirmErrorMessages(fragment.getContext());
        DialogHelper.showMessage(fragment.getContext(), messages.title, messages.message);
    }

    private static void showWaitListRemoveError(FutureAppointmentFragment fragment, WebServiceResult err) {
        if (fragment.getContext() == null) {
            return;
        }
        TitleAndMessage messages = AppointmentDisplayManager.getWaitListRemoveErrorMessages(fragment.getContext());
        DialogHelper.showMessage(fragment.getContext(), messages.title, messages.message);
    }

    private void showJustScheduledAlert(JustScheduledDetails details) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AppointmentDisplayManager.ScheduleSuccessMessages messages =
                AppointmentDisplayManager.getJustScheduledMessages(details, false);
        if (messages.message != null && !StringUtils.isNullOrEmpty(messages.message.getString(context))) {
            displayOkAlertForFragment(messages.message.getString(context),
                    messages.title.getString(context), true);
        }
    }

    /**
     * Only longMessage is shown; message plays no part here. A null or blank long message, or a
     * fragment without context, hides the label.
     */
    private static void updateStatusLabel(FutureAppointmentFragment fragment, DisplayText message, DisplayText longMessage) {
        if (longMessage == null || fragment.getContext() == null
                || StringUtils.isNullOrWhiteSpace(longMessage.getString(fragment.getContext()))) {
            fragment.unavailableLabel.setVisibility(View.GONE);
        } else {
            fragment.unavailableLabel.setText(longMessage.getString(fragment.getContext()));
            fragment.unavailableLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a maps app with a geo URI. For example, latitude 43.07, longitude -89.41 and address
     * '1 Main St' give 'geo:43.07,-89.41?q=1%20Main%20St'. A null address leaves q empty, and if
     * no app handles the URI nothing happens. It runs only inside the expected activity subclass,
     * and coordinates must be non-null.
     */
    private static void onLocationRequested(FutureAppointmentFragment fragment, FutureAppointmentViewModel.LocationEvent locationArgs) {
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof MyChartActivity) || locationArgs == null) {
            return;
        }
        String query = locationArgs.address == null ? "" : Uri.encode(locationArgs.address);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + locationArgs.coordinates.latitude
                + "," + locationArgs.coordinates.longitude + "?q=" + query));
        if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(mapIntent);
        }
    }

    /**
     * Shows the offer response, then broadcasts a list refresh and refreshes the current account's
     * alerts, so other screens see the changed offer.
     */
    private static void onOfferResult(FutureAppointmentFragment fragment, AppointmentListViewModel.OfferResponseResult result) {
        Context context = fragment.getContext();
        if (context == null || result == null) {
            return;
        }

        AppointmentDialogManager.showOfferResponseAlert(context, result.title, result.message);

        fragment.refreshAppointments();
        AlertManager alertManager = AlertManager.getInstance();
        alertManager.refreshPatient(context, WPUser.getCurrentAccount());
    }

    private static void onFinishRequested(FutureAppointmentFragment fragment) {
        fragment.finishFragment();
    }

    private static void onTitleChanged(FutureAppointmentFragment fragment, String title) {
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof MyChartActivity)) {
            return;
        }

        ((MyChartActivity) activity).setTitle(title);
    }

    /**
     * Blank text is dropped rather than shown as an empty toast.
     */
    private static void showToastMessage(FutureAppointmentFragment fragment, DisplayText displayText) {
        Context context = fragment.getContext();
        if (context == null || displayText == null ||
                StringUtils.isNullOrWhiteSpace(displayText.getString(context))) {
            return;
        }

        ToastUtil.makeText(context, displayText.getString(context), Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing context, or a null or false value, hides the dialog; only true with a context
     * shows it. ignore is the previous value passed by bindAndFire.
     */
    private static void updateLoading(FutureAppointmentFragment fragment, Boolean ignore, Boolean isLoading) {
        if (fragment.getContext() == null || isLoading == null || !isLoading) {
            fragment.hideLoadingDialog();
            return;
        }

        fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
    }

    /**
     * Direct and requested cancels open the same activity and differ only in the boolean flag.
     * Both use request code 2, which handleCancelResult processes.
     */
    private static void onDirectCancel(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }
        fragment.startActivityForResult(CancelAppointmentActivity
                .createIntent(context, appointment, true), 2);
    }

    private static void onRequestCancel(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }
        fragment.startActivityForResult(CancelAppointmentActivity
                .createIntent(context, appointment, false), 2);
    }

    private static void onCallCancel(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }
        AppointmentDialogManager.showCallToCancelAlert(context, appointment);
    }

    /**
     * Shows the change options. The chosen type goes back to the view model through
     * onChangeAppointmentType.
     */
    private static void onShowReasons(FutureAppointmentFragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        AppointmentDialogManager.showChangeAppointmentOptions(context, (it) -> onChangeAppointmentType(fragment, it));
    }

    /**
     * Shows the cannot-cancel alert for the appointment.
     */
    private static void onDetailsRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }
        AppointmentDialogManager.showCannotCancelAlert(context, appointment);
    }

    private static void onQuestionnaireRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            return;
        }
        fragment.showCompositePopup(appointment,
                CompositeAppointmentSelectionPopupType.QUESTIONNAIRE);
    }

    private static void onTelemedicineRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            return;
        }
        fragment.startTelemedicine(appointment);
    }

    /**
     * Uses the telemedicine launch info, which is separate from the video-visit launch info used
     * by VideoJoinHandler.
     */
    private void startTelemedicine(Appointment appointment) {
        TelemedicineUtil.startTelemedicine(appointment, appointment.getTelemedicineLaunchInfo(), getActivity());
    }

    private static void showTextPairDialog(FutureAppointmentFragment fragment, FutureAppointmentViewModel.TextPair textPair) {
        if (fragment.getContext() == null || textPair == null) {
            return;
        }

        DialogHelper.showMessage(fragment.getContext(), textPair.title, textPair.message);
    }

    private static void onEcheckinClicked(FutureAppointmentFragment fragment, Appointment event) {
        if (event == null) {
            return;
        }
        fragment.openEcheckin(event);
    }

    /**
     * Routes an eCheck-In-required event to VideoJoinHandler, which reads the current appointment
     * from the view model itself.
     */
    private static void onVideoJoinRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        fragment.videoJoinHandler.showEcheckinPopup(context);
    }

    private static void onStartVideoClicked(FutureAppointmentFragment fragment, View view) {
        fragment.videoJoinHandler.joinVisit();
    }

    /**
     * Runs at once through bindAndFire and on every visibility change. Each visible event rebinds
     * the click listener and the button's view model. A pending deep-link auto-start runs only on
     * the first visible event, because startVideoVisit is cleared before joining.
     */
    private void updateStartVideoButton(FutureAppointmentFragment fragment, Boolean ignore, Boolean isVisible) {
        if (isVisible != null && isVisible) {
            fragment.startVideoButton.setVisibility(View.VISIBLE);
            startVideoButton.setOnClickListener(view -> onStartVideoClicked(fragment, view));
            FutureAppointmentViewModel viewModel = fragment.viewModel;
            if (viewModel != null) {
                fragment.startVideoButton.setViewModel(viewModel.videoButtonViewModel);
            }
            if (startVideoVisit) {
                startVideoVisit = false;
                fragment.videoJoinHandler.joinVisit();
            }
            return;
        }
        fragment.startVideoButton.setVisibility(View.GONE);
    }

    /**
     * Handles a failed offer response: it shows the error alert and refreshes alerts, but does not
     * reload the appointment.
     */
    private static void onAlertRefreshRequested(FutureAppointmentFragment fragment, WebServiceResult err) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        AppointmentDialogManager.showOfferErrorAlert(context);

        AlertManager alertManager = AlertManager.getInstance();
        alertManager.refreshPatient(context, WPUser.getCurrentAccount());
    }

    private static void refreshWaitListOf(FutureAppointmentFragment fragment) {
        FutureAppointmentViewModel viewModel = fragment.viewModel;
        if (viewModel == null) {
            return;
        }

        viewModel.refreshWaitList();
    }

    private void onJustScheduled(FutureAppointmentFragment fragment, JustScheduledDetails details) {
        showJustScheduledAlert(details);
    }

    /**
     * Starts arrival setup for the appointment's CSN with a monitoring snapshot built from the
     * appointment and the current account.
     */
    private static void startArrivalMonitoring(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }
        context.startActivity(AppointmentLocationManager.createArrivalIntent(context, appointment.getCsn(),
                MonitoredForArrivalAppointment.fromAppointment(appointment), WPUser.getCurrentAccount(),
                false, true));
    }

    /**
     * Accept and decline both need a context for the request. Without a context or an entry, the
     * event is dropped.
     */
    private static void onWaitListAccept(FutureAppointmentFragment fragment, WaitListEntry entry) {
        Context context = fragment.getContext();
        if (context == null || entry == null) {
            return;
        }
        FutureAppointmentViewModel viewModel = fragment.viewModel;
        if (viewModel != null) {
            viewModel.acceptWaitListOffer(context, entry);
        }
    }

    private static void onWaitListDecline(FutureAppointmentFragment fragment, WaitListEntry entry) {
        Context context = fragment.getContext();
        if (context == null || entry == null) {
            return;
        }
        FutureAppointmentViewModel viewModel = fragment.viewModel;
        if (viewModel != null) {
            viewModel.declineWaitListOffer(context, entry);
        }
    }

    private static void onAdditionalStepsRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            return;
        }
        fragment.openAdditionalSteps(appointment);
    }

    private static void onCopayRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            return;
        }
        fragment.showCompositePopup(appointment,
                CompositeAppointmentSelectionPopupType.COPAY);
    }

    private static void onMessagesRequested(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            return;
        }
        fragment.openMessages(appointment);
    }

    /**
     * Prefers a direct intent from the feature. When the feature has none, it falls back to
     * launching with the event's launch parameter. It needs a context that is an Activity.
     */
    private void launchCustomFeature(FutureAppointmentFragment fragment, FutureAppointmentViewModel.CustomFeatureEvent featureAction) {
        Context context = getContext();
        if (featureAction == null || !(context instanceof Activity)) {
            return;
        }
        CustomFeature feature = featureAction.feature;
        Intent intent = feature.getIntent(context);
        if (intent != null) {
            feature.launchDirect((Activity) context, intent);
        } else {
            feature.launch((Activity) context, featureAction.launchParameter, null);
        }
    }

    /**
     * Follows the same direct-intent-then-launch order as launchCustomFeature, for events from the
     * separate custom feature link observable.
     */
    private void launchCustomFeatureLink(FutureAppointmentFragment fragment, FutureAppointmentViewModel.CustomFeatureEvent featureAction) {
        Context context = getContext();
        if (featureAction == null || !(context instanceof Activity)) {
            return;
        }
        CustomFeature feature = featureAction.feature;
        Intent intent = feature.getIntent(context);
        if (intent != null) {
            feature.launchDirect((Activity) context, intent);
        } else {
            feature.launch((Activity) context, featureAction.launchParameter, null);
        }
    }

    /**
     * The first visible event fetches the how-to video. Once a response has been accepted, later
     * events only show the card again.
     */
    private void onVideoCardVisibility(FutureAppointmentFragment fragment, Boolean ignore, Boolean isVisible) {
        if (isVisible != null && isVisible) {
            if (videoVisitShown) {
                videoCardView.setVisibility(View.VISIBLE);
            } else {
                showVideoHowTo();
            }
            return;
        }
        videoCardView.setVisibility(View.GONE);
    }

    /**
     * Asks for wait list confirmation; the wait list is refreshed only from the confirm callback.
     */
    private static void requestAppointmentReload(FutureAppointmentFragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        AppointmentDialogManager.showWaitListConfirmation(context,
                () -> refreshWaitListOf(fragment));
    }

    /**
     * Opens questionnaires only when the event carries a non-blank appointment ID; the
     * organization may be null.
     */
    private static void onOrganizationEvent(FutureAppointmentFragment fragment, FutureAppointmentViewModel.OrganizationEvent e) {
        if (e == null || StringUtils.isNullOrWhiteSpace(e.appointmentId)) {
            return;
        }
        fragment.openQuestionnaires(e.appointmentId, e.organization);
    }

    private void onDetailsUnavailable(FutureAppointmentFragment fragment, OrganizationInfo organizationInfo) {
        showOrgDetailsUnavailable(organizationInfo);
    }

    /**
     * Chooses one of four messages: self or proxy wording, each with or without an organization
     * name. Self wording is used when no account or user is loaded, or when a patient user is on
     * active index 0. Any other case uses the proxy wording, which includes the current person's
     * nickname, and adds the organization name when there is one.
     */
    private void showOrgDetailsUnavailable(@Nullable OrganizationInfo organizationInfo) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (WPUser.getCurrentAccount() == null || WPUser.getCurrentUser() == null
                || (WPUser.getCurrentUser().isPatient() && WPUser.getActiveIndex() == 0)) {
            if (organizationInfo == null || StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName())) {
                displayOkAlertForFragment(R.string.wp_alert_message_appt_details_not_available, R.string.wp_alert_title_details_not_available, true);
            } else {
                String appointmentsNotAvailableAlert = context.getString(R.string.wp_alert_message_appt_details_not_available_org,
                        organizationInfo.getOrganizationName());
                displayOkAlertForFragment(appointmentsNotAvailableAlert, context.getString(R.string.wp_alert_title_details_not_available), true);

            }
        } else {
            if (organizationInfo == null || StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName())) {
                String proxyApptsNotAvailableAlert = context.getString(R.string.wp_alert_message_appt_details_not_available_proxy,
                        WPUser.getCurrentPerson().getNickname());
                displayOkAlertForFragment(proxyApptsNotAvailableAlert, context.getString(R.string.wp_alert_title_details_not_available), true);
            } else {
                String proxyApptsByOrgNotAvailableAlert = context.getString(R.string.wp_alert_message_appt_details_not_available_org_proxy,
                        organizationInfo.getOrganizationName(), WPUser.getCurrentPerson().getNickname());
                displayOkAlertForFragment(proxyApptsByOrgNotAvailableAlert, context.getString(R.string.wp_alert_title_details_not_available), true);

            }
        }
    }

    /**
     * A null appointment closes the popup. Otherwise a popup that is still reachable gets the new
     * appointment, and one that has been collected is left alone.
     */
    private void onCancelPopupUpdated(FutureAppointmentFragment fragment, Appointment appointment) {
        if (appointment == null) {
            dismissPopup();
        } else if (fragment.popupReference != null && fragment.popupReference.get() != null) {
            AppointmentPopupDialog dialog = fragment.popupReference.get();
            dialog.updateAppointment(appointment);
        }
    }

    /**
     * Closes any existing popup first, so at most one composite popup is tracked. Reference and
     * type are stored only when a fragment manager exists to show the popup. The fixed tag is what
     * onCreateView looks up after recreation.
     */
    private void showCompositePopup(Appointment appointment, CompositeAppointmentSelectionPopupType type) {
        dismissPopup();
        AppointmentPopupDialog popup;
        switch (type) {
            case COPAY:
                popup = CopayPopupDialog.newInstance(appointment, this);
                break;
            case ECHECKIN:
                popup = EcheckinPopupDialog.newInstance(appointment, this);
                break;
            case QUESTIONNAIRE:
                popup = QuestionnairePopupDialog.newInstance(appointment, this);
                break;
            default:
                popup = null;
                break;
        }
        if (popup == null) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            popup.show(fragmentManager, "composite appointment popup dialog tag");
            popupReference = new WeakReference<>(popup);
            popupType = type;
        }
    }

    /**
     * Both actions match the cases in appointmentReceiver, so a new action has to be added in both
     * places.
     */
    private IntentFilter createArrivalFilter() {
        List<String> arrivalActions = new ArrayList<>();
        arrivalActions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
        arrivalActions.add("epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS");
        return BroadcastGlobalsKt.createIntentFilter(arrivalActions);
    }

    /**
     * Returns null when the current person lacks detail access, so callers must check the result.
     */
    public static Intent createLaunchIntent(Context context) {
        if (!isAvailable()) {
            return null;
        }

        return ComponentActivity.makeIntent(context, newInstance());
    }

    /**
     * A null proxyId checks the current person. Otherwise it checks the person the current user
     * resolves for that ID through getPersonOrSelf. With no current user the answer is false.
     */
    public static boolean hasAppointmentAccess(Integer proxyId) {
        if (proxyId == null) {
            return MyChartPerson.hasAtLeastOneOf(DETAILS_PERMISSIONS, WPUser.getCurrentPerson());
        }
        WPUser currentUser = WPUser.getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        return MyChartPerson.hasAtLeastOneOf(DETAILS_PERMISSIONS, currentUser.getPersonOrSelf(proxyId));
    }

    /**
     * Registered in onCreate and removed in onDestroy, each time with the fragment's context at
     * that moment.
     */
    private void registerReceiver(Context context) {
        BroadcastManager.registerLocalReceiver(context, appointmentReceiver, createArrivalFilter());
    }

    private void unregisterReceiver(Context context) {
        BroadcastManager.unregisterLocalReceiver(context, appointmentReceiver);
    }

    /**
     * Creates an intent for launching this fragment.
     *
     * @param context  The context needed to build the intent.
     * @param csn      The CSN of the appointment you wish to show.
     * @param appointmentEncrypted If true, the provided CSN is encrypted.
     * @return The intent-launching-this-fragment.
     */
    public static Intent buildIntent(Context context, String csn, boolean appointmentEncrypted, OrganizationInfo organizationInfo,
                                     WaitListEntry entry, JustScheduledDetails justScheduledDetails) {
        // Returns null without detail access. The extra keys written below are the ones onCreate
        // reads back in its non-deep-link branch, so a key changed in one place must change in the
        // other.
        if (!isAvailable()) {
            return null;
        }

        Intent intent = ComponentActivity.makeIntent(context, newInstance());
        intent.putExtra("extras_csn", csn);
        intent.putExtra("extras_is_encrypted", appointmentEncrypted);
        intent.putExtra("extras_organization_info", organizationInfo);
        intent.putExtra("extras_wait_list_entry", entry);
        intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", justScheduledDetails);
        return intent;
    }

    /**
     * Creates an intent to launch this fragment
     *
     * @param context     The calling context.
     * @param appointment The appointment to show.
     * @return The intent to launch this fragment.
     */
    public static Intent createIntentFor(Context context, Appointment appointment) {
        // Always passes an unencrypted CSN, with organization, wait list entry and just-scheduled
        // details taken from the appointment.
        return buildIntent(context, appointment.getCsn(), false, appointment.getOrganization(), appointment.getWaitListEntry(), appointment.getJustScheduledDetails());
    }

    public static FutureAppointmentFragment newInstance() {
        return new FutureAppointmentFragment();
    }

    /**
     * Returns true if the current person may view appointment details.
     */
    public static boolean isAvailable() {
        return hasAppointmentAccess(null);
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if (getContext() == null) {
            // Fragment no longer attached to context; we are not visible.
            return;
        }

        // Code 2 comes from the cancel activity, 11 from payCopay and 15 from openQuestionnaires.
        // Codes 16 and 18 go to the check-in handler; 13 refreshes the list and the popup; 14 and
        // 15 refresh only the popup. Other codes are ignored here.
        switch (requestCode) {
            case 2:
                handleCancelResult(resultCode);
                break;
            case 16:
            case 18:
                handleCheckInResult(resultCode, data);
                break;
            case 13:
                refreshAppointments();
                refreshPopup();
                break;
            case 14:
            case 15:
                refreshPopup();
                break;
            case 11:
                handleCopayResult(data);
                break;
            default:
                break;
        }
    }

    private void handleCheckInResult(int resultCode, Intent data) {
        if (getContext() == null) {
            return;
        }
        // Any non-OK result ends a pending web scheduling round trip by reloading the current
        // appointment. The flag stays set if there is no view model yet.
        if (resultCode != Activity.RESULT_OK) {
            if (webSchedulingInFlight) {
                if (viewModel != null) {
                    viewModel.reloadAppointment(getContext());
                    webSchedulingInFlight = false;
                }
            }
            return;
        }
        // On success the list is refreshed. If a web scheduling workflow was in flight, the screen
        // switches to the appointment ID returned as 'eCSN', loaded as encrypted, and shows its
        // just-scheduled banner. The flag is cleared in every success case.
        refreshAppointments();
        if (viewModel != null && data != null && webSchedulingInFlight) {
            viewModel.loadAppointmentById(getContext(), data.getStringExtra("eCSN"), true);
            JustScheduledDetails details = data.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
            viewModel.setJustScheduledDetails(details);
            viewModel.showJustScheduledBanner();
        }
        webSchedulingInFlight = false;
    }

    private void handleCancelResult(int resultCode) {
        // Result 101 refreshes the list and closes this screen. Result 102 refreshes the list and
        // reloads this appointment; this branch relies on the view model existing. Any other
        // result changes nothing.
        if (resultCode == 101 && getContext() != null) {
            refreshAppointments();
            finishFragment();
        } else if (resultCode == 102 && getContext() != null) {
            refreshAppointments();
            viewModel.reloadAppointment(getContext());
        }
    }

    private void handleCopayResult(Intent data) {
        if (data == null || viewModel == null || getContext() == null) {
            return;
        }
        Bundle extras = data.getExtras();
        // A missing 'CopayPaymentMade' extra reads as false, so only a reported payment refreshes
        // the popup and reloads the appointment.
        if (extras != null && extras.getBoolean("CopayPaymentMade")) {
            refreshPopup();
            viewModel.reloadAppointment(getContext());
        }
    }

    private void refreshAppointments() {
        Optional.ofNullable(getContext()).ifPresent(this::notifyAppointmentListRefresh);
    }

    /**
     * Tells the appointment list to refresh and marks the host activity's result as OK, so whoever
     * started it can tell something changed.
     */
    private void notifyAppointmentListRefresh(Context context) {
        BroadcastManager.sendLocalBroadcast(context,
                "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private void dismissPopup() {
        // The stored reference and type are cleared only when the dialog is still reachable.
        if (popupReference != null && popupReference.get() != null) {
            AppointmentPopupDialog dialog = popupReference.get();
            dialog.dismiss();
            popupReference = null;
            popupType = null;
        }
    }

    /**
     * Asks a live popup to reload its content after a related activity returns.
     */
    private void refreshPopup() {
        if (popupReference == null || popupReference.get() == null) {
            return;
        }
        AppointmentPopupDialog dialog = popupReference.get();
        dialog.refresh();
    }

    @Override
    public void openEcheckin(Appointment appointment) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // A blank CSN cannot form the eCheck-In link, so an error toast is shown instead.
        if (StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = AppointmentWebViewFragmentManager.createEcheckinParams(appointment.getCsn(), false,
                appointment.getOrganization(), appointment.isEVisitAppointment(), appointment.isResidentialMedOrAdmission());
        String url = DeepLinkManager.getDeepLinkUrl("epichttp://",
                DeepLinkFeatureIdentifier.ECHECKIN, params);
        DeepLinkManager.executeUrl(context, url);
    }

    @Override
    public void openAdditionalSteps(Appointment appointment) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        String csn = appointment.getCsn();
        if (StringUtils.isNullOrWhiteSpace(csn)) {
            return; //nothing we can do here
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("csn", csn);
        // The organization ID is added only for an external organization with a non-blank ID. For
        // example, an external organization with ID '123' adds h2g_org_id=123, while an internal
        // one adds nothing.
        if (appointment.getOrganization() != null && appointment.getOrganization().isExternal() &&
                !StringUtils.isNullOrWhiteSpace(appointment.getOrganization().getOrganizationID())) {
            params.put("h2g_org_id", appointment.getOrganization().getOrganizationID());
        }
        String url = DeepLinkManager.getDeepLinkUrl("epichttp://",
                DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS, params);
        DeepLinkManager.executeUrl(context, url);
    }

    @Override
    public void payCopay(Appointment appointment) {
        final Context context = getContext();
        if (context == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return; //nothing we can do here
        }

        Intent intent = WebBillPaymentActivity.makeIntent(context, appointment.getCsn());
        // Request code 11 routes the result to handleCopayResult.
        startActivityForResult(intent, 11);
    }

    @Override
    public void openQuestionnaires(String appointmentID, OrganizationInfo org) {
        Context context = getContext();
        if (context == null || StringUtils.isNullOrWhiteSpace(appointmentID)) {
            return;
        }

        // A null intent becomes an error toast. Code 15 is handled in both result methods: one
        // refreshes the popup on any result, the other reloads the appointment on OK.
        Intent intent = WebAppointmentQuestionnairesActivity.createIntent(context, appointmentID, org);
        if (intent != null) {
            startActivityForResult(intent, 15);
        } else {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the popup when it closes, keeping the stored reference and type in step with the
     * screen.
     */
    @Override
    public void onPopupDismissed(AppointmentPopupDialog dialog) {
        popupReference = null;
        popupType = null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Captured here so onCreateView can hand it to the video card. It stays null for hosts
        // that do not implement IComponentHost.
        if(context instanceof IComponentHost)
        {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment-scoped, so the same view model instance comes back after a configuration change
        // together with its loaded state.
        viewModel = new ViewModelProvider(this).get(FutureAppointmentViewModel.class);
        boolean justCheckedIn;
        // onSaveInstanceState always writes 'arrived_appointment', so its presence marks a
        // restored state. The web scheduling key is written only when true, and getBoolean returns
        // false when it is absent.
        if (savedInstanceState != null && savedInstanceState.containsKey("arrived_appointment")) {
            justCheckedIn = savedInstanceState.getBoolean("arrived_appointment");
            webSchedulingInFlight = savedInstanceState.getBoolean("web_scheduling_activity_in_flight");
        } else {
            justCheckedIn = false;
        }

        Activity activity = getActivity();
        Intent intent = (activity == null ? null : activity.getIntent());

        // Reset on every create. Only a deep link that asks for it, and was not already consumed
        // before a save, sets it again.
        startVideoVisit = false;
        if (intent != null && intent.hasExtra("queryparameters")) {
            // Extract appointment info from deep link parameters and use to load correct appointment.
            ArrayList<Parameter> deepLinkParameters = intent.getParcelableArrayListExtra("queryparameters");
            JustScheduledDetails justScheduledDetails = JustScheduledDetails.createFromQueryParams(deepLinkParameters);
            String csn = null;
            String orgId = null;
            boolean isEncrypted = false;
            boolean arrivalTrigger = false;

            // Keys match case-insensitively, and later parameters overwrite earlier ones. For
            // example, 'ecsn=X' followed by 'isCsnEncrypted=false' leaves the CSN as X but treated
            // as not encrypted.
            for (Parameter param : deepLinkParameters) {
                String key = param.getName();
                if ("csn".equalsIgnoreCase(key)) {
                    csn = param.getValue();
                } else if ("isCsnEncrypted".equalsIgnoreCase(key)) {
                    isEncrypted = Boolean.parseBoolean(param.getValue());
                } else if ("ecsn".equalsIgnoreCase(key)) {
                    csn = param.getValue();
                    isEncrypted = true;
                } else if ("h2g_org_id".equalsIgnoreCase(key)) {
                    orgId = param.getValue();
                } else if ("ArriveAppointment".equalsIgnoreCase(key)) {
                    // Only the value 1 triggers arrival. A non-numeric value throws
                    // NumberFormatException out of onCreate.
                    arrivalTrigger = Integer.parseInt(param.getValue()) == 1;
                } else if ("startVideoVisit".equalsIgnoreCase(key)) {
                    // The saved 'extras_startVideoVisit' is false once the auto-start has run, so
                    // a recreated fragment with the same deep link does not join again. A fresh
                    // start, or a save taken before the join, still auto-starts.
                    if (Boolean.parseBoolean(param.getValue()) &&
                            (savedInstanceState == null ||
                                    !savedInstanceState.containsKey("extras_startVideoVisit") ||
                                    savedInstanceState.getBoolean("extras_startVideoVisit")
                            )
                    ) {
                        startVideoVisit = true;
                    }
                }
            }

            if (!StringUtils.isNullOrWhiteSpace(csn)) {
                OrganizationInfo organizationInfo = null;
                // A non-blank org ID builds an OrganizationInfo from that ID alone, with a null
                // second argument.
                if (!StringUtils.isNullOrWhiteSpace(orgId)) {
                    organizationInfo = new OrganizationInfo(orgId, null, true);
                }

                // justCheckedIn is the pending-join state saved before recreation. The extras
                // branch below always passes false for both trailing flags.
                viewModel.configure(csn, isEncrypted, organizationInfo, null,
                        justScheduledDetails, arrivalTrigger, justCheckedIn);
            } else {
                // getActivity is non-null here, because the intent was taken from it.
                getActivity().finish(); // Not enough information to load correct appointment, kill activity.
            }
        } else {
            // Extract appointment info from intent extras.
            Bundle extras = (intent == null ? null : intent.getExtras());
            // Without extras nothing is configured. A wrongly typed extra throws
            // ClassCastException, which is logged and leaves the view model unconfigured.
            if (extras != null) { // We have something to extract info from.
                try {
                    String csn = extras.getString("extras_csn");
                    OrganizationInfo organizationInfo = (OrganizationInfo) extras.get("extras_organization_info");
                    WaitListEntry waitListEntry = (WaitListEntry) extras.get("extras_wait_list_entry");
                    boolean encrypted = extras.getBoolean("extras_is_encrypted");
                    final JustScheduledDetails justScheduledDetails = extras.getParcelable("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    viewModel.configure(csn, encrypted, organizationInfo, waitListEntry, justScheduledDetails,
                            false, false);
                } catch (ClassCastException cce) {
                    Log.e("MyChartError", "FutureAppointmentFragment - Intent extra passed as the wrong type.");
                }
            }
        }

        Optional.ofNullable(getContext()).ifPresent(this::registerReceiver);
    }

    /**
     * Unbinds everything bound to this fragment first. onCreateView can run more than once for one
     * fragment, and without this each run would add duplicate listeners.
     */
    private void bindObservables(FutureAppointmentViewModel viewModel) {
        PEBindingManager.unbindAll(this);
        bindSectionObservables(viewModel);
        bindStateObservables(viewModel);
        bindWaitListObservables(viewModel);
        bindNavigationObservables(viewModel);
        bindAppointmentActionObservables(viewModel);
        bindActionObservables(viewModel);
        bindCustomFeatureLinkObservable(viewModel);
        bindVideoObservables(viewModel);
        notificationHandler.observeNotificationRequest(viewModel);
    }

    private void bindSectionObservables(FutureAppointmentViewModel viewModel) {
        // bindListAndFire delivers the current list at once, then forwards later changes as ranged
        // replace, remove and insert events. The methods below turn each one into the matching
        // change to sectionsLayout.
        viewModel.sectionManager.sections.bindListAndFire(this, new IPEListEventListener() {
            @Override
            public void onListSet(Object target, List oldList, List newList) {
                resetSections((FutureAppointmentFragment) target, oldList, newList);
            }

            @Override
            public void onItemsReplaced(Object target, List oldList, List newList, PEIndexRange oldRange, PEIndexRange newRange) {
                replaceSections((FutureAppointmentFragment) target, oldList, newList, oldRange, newRange);
            }

            @Override
            public void onItemsRemoved(Object target, List oldList, List newList, PEIndexRange range) {
                removeSections((FutureAppointmentFragment) target, oldList, newList, range);
            }

            @Override
            public void onItemsInserted(Object target, List oldList, List newList, PEIndexRange range) {
                insertSections((FutureAppointmentFragment) target, oldList, newList, range);
            }

            public void resetSections(FutureAppointmentFragment fragment, List oldList, List newList) {
                fragment.sectionsLayout.removeAllViews();
                // Each structural change holds the scroll offset for 100 ms, so rebuilt sections
                // do not make the view jump.
                fragment.scrollRestorer.scheduleRestore(100);
                for (FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry entry : (List<FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry>) newList) {
                    try {
                        // Section views are created by reflection through a constructor taking
                        // only a Context. A class without one, or one that is not a View, throws;
                        // the exception is rethrown as an Error that is not caught here.
                        View view = (View) entry.type.getSectionViewClass().getDeclaredConstructor(Context.class)
                                .newInstance(getContext());
                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        DetailItemViewModelHost sectionViewModel = entry.viewModel;
                        // An entry without a view model still gets a hidden child. This keeps
                        // child indexes equal to list indexes for later ranged updates.
                        if (sectionViewModel == null) {
                            view.setVisibility(View.GONE);
                        } else {
                            ((AppointmentSectionView) view).setViewModel(sectionViewModel);
                        }
                        sectionsLayout.addView(view);
                    } catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing AppointmentSectionView must extend from View. Also, it must contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor to enable abstract instantiation via reflection. Original exception: "
                                + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }

            public void removeSections(FutureAppointmentFragment fragment, List oldList, List newList, PEIndexRange range) {
                // Walks from the end of the range down, so each removal leaves the indexes still
                // to be removed unchanged. For example, start 2 and end 5 remove children 4, 3,
                // then 2. Missing children are skipped.
                for (int index = range.getEndIndex() - 1; index >= range.getStartIndex(); index--) {
                    if (index >= 0 && sectionsLayout.getChildAt(index) != null) {
                        sectionsLayout.removeViewAt(index);
                    }
                }
            }

            public void replaceSections(FutureAppointmentFragment fragment, List oldList, List newList, PEIndexRange oldRange,
                    PEIndexRange newRange) {
                // Unlike removeSections there is no bounds check here, so the old range must match
                // existing children. The new entries are then inserted at their own range.
                for (int index = oldRange.getEndIndex() - 1; index >= oldRange.getStartIndex(); index--) {
                    sectionsLayout.removeViewAt(index);
                }
                fragment.scrollRestorer.scheduleRestore(100);
                insertViews(newList, newRange);
            }

            public void insertSections(FutureAppointmentFragment fragment, List oldList, List newList, PEIndexRange range) {
                fragment.scrollRestorer.scheduleRestore(100);
                insertViews(newList, range);
            }

            private void insertViews(List newList, PEIndexRange range) {
                // Inserts in ascending order, so each view lands right after the one before it.
                // For example, start 1 and count 2 add at index 1, then at 2, pushing older
                // children down.
                for (int index = range.getStartIndex(); index < range.getStartIndex() + range.getCount(); index++) {
                    try {
                        FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry entry = (FutureAppointmentViewModel.FutureDetailsSectionManager.SectionEntry) newList.get(index);
                        View view = (View) entry.type.getSectionViewClass().getDeclaredConstructor(Context.class)
                                .newInstance(getContext());
                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        DetailItemViewModelHost sectionViewModel = entry.viewModel;
                        if (sectionViewModel == null) {
                            view.setVisibility(View.GONE);
                        } else {
                            ((AppointmentSectionView) view).setViewModel(sectionViewModel);
                        }
                        sectionsLayout.addView(view, index);
                    } catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing AppointmentSectionView must extend from View. Also, it must contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor to enable abstract instantiation via reflection. Original exception: "
                                + e.toString() + " at " + e.getStackTrace()[0].toString());
                    }
                }
            }
        });
        // Fires immediately with the current text, so the status label is right before any reload
        // finishes.
        viewModel.externalActionsUnavailableText.bindAndFire(this, (target, message, longMessage) -> updateStatusLabel(target, message, longMessage));
    }

    private void bindStateObservables(FutureAppointmentViewModel viewModel) {
        // bindAndFire replays the current loading value at once. The plain bind calls below react
        // only to later events.
        viewModel.loadingObservable.bindAndFire(this, (target, oldValue, isLoading) -> updateLoading(target, oldValue, isLoading));
        viewModel.finishEvent.bind(this, target -> onFinishRequested(target));
        viewModel.detailsUnavailableEvent.bind(this, (target, info) -> onDetailsUnavailable(target, info));
        viewModel.justScheduledEvent.bind(this, (target, details) -> onJustScheduled(target, details));
    }

    private void bindWaitListObservables(FutureAppointmentViewModel viewModel) {
        // Wait list offer flow: failures and results show alerts, a confirmation event asks before
        // refreshing, and accept or decline send the choice back to the view model.
        viewModel.offerFailedEvent.bind(this, (target, err) -> onAlertRefreshRequested(target, err));
        viewModel.offerResultEvent.bind(this, (target, result) -> onOfferResult(target, result));
        viewModel.waitListConfirmationEvent.bind(this, target -> requestAppointmentReload(target));
        viewModel.offerUnavailableEvent.bind(this, (target, err) -> onInfoDialog(target, err));
        viewModel.waitListRemoveErrorEvent.bind(this, (target, err) -> showWaitListRemoveError(target, err));
        viewModel.waitListAcceptEvent.bind(this, (target, entry) -> onWaitListAccept(target, entry));
        viewModel.waitListDeclineEvent.bind(this, (target, entry) -> onWaitListDecline(target, entry));
    }

    private void bindNavigationObservables(FutureAppointmentViewModel viewModel) {
        // Map, calendar, title and text-pair events. Each handler needs the fragment to still have
        // an activity or a context.
        viewModel.locationEvent.bind(this, (target, location) -> onLocationRequested(target, location));
        viewModel.addToCalendarEvent.bind(this, (target, appointment) -> onAddToCalendar(target, appointment));
        viewModel.titleEvent.bind(this, (target, title) -> onTitleChanged(target, title));
        viewModel.textPairEvent.bind(this, (target, textPair) -> showTextPairDialog(target, textPair));
    }

    private void bindAppointmentActionObservables(FutureAppointmentViewModel viewModel) {
        // Change, reschedule, cancel, arrival and ticket events. Reschedule and ticket set
        // webSchedulingInFlight before opening the scheduling link.
        viewModel.showChangeOptionsEvent.bind(this, target -> onShowReasons(target));
        viewModel.rescheduleEvent.bind(this, (target, appointment) -> openRescheduleWorkflow(target, appointment));
        viewModel.directCancelEvent.bind(this, (target, appointment) -> onDirectCancel(target, appointment));
        viewModel.requestCancelEvent.bind(this, (target, appointment) -> onRequestCancel(target, appointment));
        viewModel.callToCancelEvent.bind(this, (target, appointment) -> onCallCancel(target, appointment));
        viewModel.cannotCancelEvent.bind(this, (target, appointment) -> onDetailsRequested(target, appointment));
        viewModel.arrivalEvent.bind(this, (target, appointment) -> startArrivalMonitoring(target, appointment));
        viewModel.ticketSchedulingEvent.bind(this, (target, appointment) -> openTicketWorkflow(target, appointment));
    }

    private void bindActionObservables(FutureAppointmentViewModel viewModel) {
        viewModel.confirmErrorEvent.bind(this, (target, err) -> showConfirmError(target, err));
        viewModel.payCopayEvent.bind(this, (target, appointment) -> onPayCopay(target, appointment));
        viewModel.copayPopupEvent.bind(this, (target, appointment) -> onCopayRequested(target, appointment));
        viewModel.echeckinEvent.bind(this, (target, appointment) -> onEcheckinClicked(target, appointment));
        viewModel.additionalStepsEvent.bind(this, (target, appointment) -> onAdditionalStepsRequested(target, appointment));
        viewModel.echeckinPopupEvent.bind(this, (target, appointment) -> onEcheckinPopupRequested(target, appointment));
        viewModel.messagesEvent.bind(this, (target, appointment) -> onMessagesRequested(target, appointment));
        // Needs both a context and a user context for the current server and user. The setup
        // activity's OK result under code 18420 refreshes arrival monitoring and reloads the
        // appointment in onActivityResult.
        viewModel.arrivalSetupEvent.bind(this, new IPEEventListener() {
            @Override
            public void onEvent(Object target) {
                FutureAppointmentFragment fragment = (FutureAppointmentFragment) target;
                if (fragment.getContext() != null) {
                    UserContext userContext = ContextProvider.get().getUserContext(WebServer.getCurrentServer(), WPUser.getCurrentUser());
                    if (userContext != null) {
                        fragment.startActivityForResult(AppointmentArrivalSetupActivity.createIntent(fragment.getContext(),
                                userContext), 18420);
                    }
                }
            }
        });
        viewModel.toastEvent.bind(this, (target, text) -> showToastMessage(target, text));
        viewModel.questionnaireEvent.bind(this, (target, event) -> onOrganizationEvent(target, event));
        viewModel.questionnairePopupEvent.bind(this, (target, appointment) -> onQuestionnaireRequested(target, appointment));
        // The visit guide event only shows the loading dialog; the guide itself arrives later in
        // onVisitGuideLoaded.
        viewModel.visitGuideEvent.bind(this, target -> showLoadingPopup(target));
        viewModel.loadFeaturesEvent.bind(this, (target, listener) -> onLoadFeatures(target, listener));
        viewModel.customFeatureEvent.bind(this, (target, featureAction) -> launchCustomFeature(target, featureAction));
        viewModel.popupUpdateEvent.bind(this, (target, appointment) -> onCancelPopupUpdated(target, appointment));
        viewModel.telemedicineEvent.bind(this, (target, appointment) -> onTelemedicineRequested(target, appointment));
    }

    private void bindCustomFeatureLinkObservable(FutureAppointmentViewModel viewModel) {
        viewModel.customFeatureLinkEvent.bind(this, (target, featureAction) -> launchCustomFeatureLink(target, featureAction));
    }

    private void bindVideoObservables(FutureAppointmentViewModel viewModel) {
        // Button visibility fires immediately; the other video events react only to later changes.
        viewModel.videoButtonViewModel.getVisibility().bindAndFire(this, (target, oldValue, isVisible) -> updateStartVideoButton(target, oldValue, isVisible));
        viewModel.echeckinRequiredEvent.bind(this, (target, appointment) -> onVideoJoinRequested(target, appointment));
        viewModel.videoCardVisibleObservable.bind(this, (target, oldValue, isVisible) -> onVideoCardVisibility(target, oldValue, isVisible));
        viewModel.videoParticipantsEvent.bind(this, (target, appointment) -> openVideoVisitParticipants(target, appointment));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_apt_future_appointment, container, false);
        IPETheme theme = ContextProvider.getTheme();
        if (theme != null) {
            // The brand background is applied only when a theme is available.
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        scrollView = root.findViewById(R.id.wp_future_appointment_scroll_view);
        sectionsLayout = root.findViewById(R.id.wp_future_appointment_sections_linear_layout);
        videoCardView = root.findViewById(R.id.wp_video_card_container);
        unavailableLabel = root.findViewById(R.id.wp_future_appointment_external_actions_unavailable_label);
        startVideoButton = root.findViewById(R.id.wp_start_video_button);
        videoConnectingView = root.findViewById(R.id.wp_video_connecting_view);
        View scrollViewBottomSpacer = root.findViewById(R.id.wp_scrollview_bottom_spacer);

        videoCardView.setComponentHost(componentHost);
        // Recomputes the bottom spacer after every layout pass, so the last content can scroll
        // clear of the start button as the button appears, hides or changes size.
        startVideoButton.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> updateBottomSpacer(scrollViewBottomSpacer));

        // Everything starts hidden, and the bindings below show what applies.
        clearSections();

        FragmentActivity hostActivity = getActivity();
        if (hostActivity != null) {
            // A restored visit guide loading dialog would still report to the old fragment, so it
            // is pointed at this one.
            Fragment loadingFragment = hostActivity.getSupportFragmentManager().findFragmentByTag("appointments.pvgloading");
            if (loadingFragment instanceof VisitGuideLoadingDialog) {
                ((VisitGuideLoadingDialog) loadingFragment).setListener(this);
            }
        }

        if (viewModel != null && getContext() != null) {
            if (savedInstanceState != null) {
                // See if we had a popup open
                popupType =
                        (FutureAppointmentFragment.CompositeAppointmentSelectionPopupType)
                                savedInstanceState.getSerializable("active component popup type bundle key");
            }

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment =
                        fragmentManager.findFragmentByTag("composite appointment popup dialog tag");
                // Reset the popup that still exists, if there is one
                if (fragment instanceof AppointmentPopupDialog) {
                    AppointmentPopupDialog dialog = (AppointmentPopupDialog) fragment;

                    // A restored dialog with no saved type is closed. Otherwise the dialog is
                    // tracked and refreshed, and it gets this fragment as listener only when its
                    // class matches the saved type.
                    if (popupType == null) {
                        dialog.dismiss();
                    } else {
                        switch (popupType) {
                            case COPAY:
                                if (dialog instanceof CopayPopupDialog) {
                                    ((CopayPopupDialog)dialog).setListener(this);
                                }
                                break;
                            case ECHECKIN:
                                if (dialog instanceof EcheckinPopupDialog) {
                                    ((EcheckinPopupDialog) dialog).setListener(this);
                                }
                                break;
                            case QUESTIONNAIRE:
                                if (dialog instanceof QuestionnairePopupDialog) {
                                    ((QuestionnairePopupDialog) dialog).setListener(this);
                                }
                                break;
                            default:
                                break;
                        }
                        popupReference = new WeakReference<AppointmentPopupDialog>(dialog);
                        dialog.refresh();
                    }
                }
            }

            bindObservables(viewModel);
            // Each new view reloads the appointment, except during a web scheduling round trip,
            // whose result handler reloads instead.
            if (viewModel != null && !webSchedulingInFlight) {
                viewModel.reloadAppointment(getContext());
            }
        }

        return root;
    }

    /**
     * Sizes the spacer to the button height plus twice the general margin. For example, a 150 px
     * button with a 24 px margin gives 198 px. A hidden or not yet measured button removes the
     * spacer. getDimension returns pixels, which are rounded here.
     */
    private void updateBottomSpacer(View spacerView) {
        if (startVideoButton.getVisibility() == View.VISIBLE && startVideoButton.getHeight() != 0) {
            int defaultMargin = getContext() != null ? Math.round(
                    getContext().getResources().getDimension(
                        R.dimen.wp_general_margin)): 0;
            spacerView.getLayoutParams().height = startVideoButton.getHeight() +
                defaultMargin * 2;
            spacerView.setVisibility(View.VISIBLE);
        } else {
            spacerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the activity title to the appointments list feature name. The view model's title
        // event can replace it.
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled here in addition to the switch in onPostLoginActivityResult. Code 18420 on OK
        // refreshes arrival monitoring and reloads; 15 and 13 reload on OK; 19 from the
        // participants screen reloads on OK or cancel.
        if (requestCode == 18420 && resultCode == Activity.RESULT_OK) {
            AppointmentLocationManager.refresh(getActivity());
            if (viewModel != null && getContext() != null) {
                viewModel.reloadAppointment(getContext());
            }
        }
        if (requestCode == 15 &&
                resultCode == Activity.RESULT_OK) {
            if (viewModel != null && getContext() != null) {
                viewModel.reloadAppointment(getContext());
            }
        }
        if (requestCode == 13 &&
                resultCode == Activity.RESULT_OK) {
            if (viewModel != null && getContext() != null) {
                viewModel.reloadAppointment(getContext());
            }
        }
        if (requestCode == 19 &&
                (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            if (viewModel != null && getContext() != null) {
                viewModel.reloadAppointment(getContext());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewModel == null) {
            return;
        }

        // Brings the loading dialog in line with the view model's current value when the fragment
        // resumes.
        Boolean loading = viewModel.loadingObservable.getValue();
        if (loading != null && loading) {
            if (getContext() != null) {
                showLoadingDialog(getContext().getString(R.string.wp_generic_loading_info_message));
            }
        }
        else {
            hideLoadingDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receiver removal mirrors the registration in onCreate. The timer is cancelled so no
        // scroll-restore task runs after destruction.
        Optional.ofNullable(getContext()).ifPresent(this::unregisterReceiver);
        if (scrollRestorer.timer != null) {
            scrollRestorer.timer.cancel();
            scrollRestorer.timer = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // popupType and startVideoVisit are read back in onCreateView and onCreate. The view model
        // must exist here, since isPendingJoin is called on it unconditionally.
        outState.putSerializable("active component popup type bundle key", popupType);
        outState.putBoolean("extras_startVideoVisit", startVideoVisit);
        outState.putBoolean("arrived_appointment", viewModel.isPendingJoin());

        if (webSchedulingInFlight) {
            outState.putBoolean("web_scheduling_activity_in_flight", true);
        }
    }

    @Override
    public void onChanged(Object object) {
        // Only the how-to video request in showVideoHowTo observes with this fragment, so values
        // are cast to VideoResponse.
        VideoResponse videoResponse = (VideoResponse) object;
        showVideoCard(videoResponse);
    }

    @Override
    public void onVisitGuideLoaded(GetVisitGuideResponse visitGuideResponse) {
        if (visitGuideResponse == null || getContext() == null) {
            return;
        }
        // The guide's data is shown in a PDF fragment inside a new component activity.
        PdfFragment fragment = PdfFragment.fromBytes(getContext(), visitGuideResponse.getData(), null, true);
        startActivity(ComponentActivity.makeIntent(getContext(), fragment));
    }

    public void openMessages(Appointment appointment) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Opens the messages feature through its deep link; the appointment does not affect the
        // target.
        WPAPIActivityIdentifier.Messages identifier =
                new WPAPIActivityIdentifier.Messages();
        DeepLinkManager.executeUrl(context, identifier.deepLinkUrl());
    }

    private void onAddToCalendar(FutureAppointmentFragment fragment, Appointment appointment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && appointment != null) {
            // When called from the binding, both the owner and the fragment given to the callback
            // are this fragment. The callback starts the calendar intent from it.
            CalendarEventHelper.showDetailLevelPrompt(activity, new AppointmentCalendarCallback(this, activity, appointment, fragment));
        }
    }

    private void openRescheduleWorkflow(FutureAppointmentFragment fragment, Appointment appointment) {
        if (fragment.getContext() == null || appointment == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }

        // Set before opening the link, so arrival reloads and view reloads wait for
        // handleCheckInResult.
        webSchedulingInFlight = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("csn", appointment.getCsn());

        if (appointment.getOrganization() != null && appointment.getOrganization().isExternal() &&
                !StringUtils.isNullOrWhiteSpace(appointment.getOrganization().getOrganizationID())) {
            params.put("h2g_org_id", appointment.getOrganization().getOrganizationID());
        }
        String url = DeepLinkManager.getDeepLinkUrl("epichttp://",
                DeepLinkFeatureIdentifier.SCHEDULING, params);
        DeepLinkManager.executeUrl(fragment.getContext(), url);
    }

    /**
     * Same flow as rescheduling, but keyed by ticket ID with workflow=ticket and without a CSN
     * check.
     */
    private void openTicketWorkflow(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null) {
            return;
        }

        webSchedulingInFlight = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("workflow", "ticket");
        params.put("tktId", appointment.getTicketId());

        if (appointment.getOrganization() != null && appointment.getOrganization().isExternal() &&
                !StringUtils.isNullOrWhiteSpace(appointment.getOrganization().getOrganizationID())) {
            params.put("h2g_org_id", appointment.getOrganization().getOrganizationID());
        }
        String url = DeepLinkManager.getDeepLinkUrl("epichttp://",
                DeepLinkFeatureIdentifier.SCHEDULING, params);
        DeepLinkManager.executeUrl(context, url);
    }

    private void openVideoVisitParticipants(FutureAppointmentFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();
        if (context == null || appointment == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("csn", appointment.getCsn());
        OrganizationInfo organizationInfo = appointment.getOrganization();
        // External organizations add their ID, name and logo URL to the link. Request code 19
        // makes onActivityResult reload the appointment whether the screen returns OK or
        // cancelled.
        if (organizationInfo != null && organizationInfo.isExternal()) {
            params.put("h2g_org_id", organizationInfo.getOrganizationID());
            params.put("remoteOrgName", organizationInfo.getOrganizationName());
            params.put("remoteOrgLogoUrl", organizationInfo.getImageURL());
        }
        startActivityForResult(DeepLinkManager.createIntent(DeepLinkManager.getDeepLinkUrl("epichttp://",
                DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS, params), context), 19);
    }

    /**
     * Kinds of composite popup. They are saved as a Serializable in instance state and used to
     * choose which listener to reattach.
     */
    public enum CompositeAppointmentSelectionPopupType {
        ECHECKIN,
        COPAY,
        QUESTIONNAIRE
    }
}
