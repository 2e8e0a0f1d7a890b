package epic.mychart.android.library.location;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.WebServiceResult;

import java.util.List;

import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentListResponse;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.location.interfaces.LocationClientCallbacks;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.SystemPreferences;

/**
 * Entry point of the appointment arrival feature: who may use it, which upcoming appointment is
 * watched for arrival, and the listener told when an arrival check-in ends.
 */
public class AppointmentLocationManager {

    /** Told when the arrival check-in workflow finishes or is cancelled. */
    public interface CheckInWorkflowListener {
        void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);

        void didCancelCheckInWorkflow();
    }

    /** Told when the watched appointment has been looked up again. */
    public interface MonitoredAppointmentUpdateListener {
        void didFinishUpdate(IWPAppointment updatedAppointment);
    }

    /** How the patient's arrival is noticed, as the server numbers it (an appointment's selfArrivalMechanism). */
    public enum SelfArrivalMechanism {
        GEOLOCATION(0, WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION),
        BLUETOOTH_BEACONS(1, WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS),
        USER_INITIATED(2, WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED);

        private final int value;
        private final WPAPIAppointmentSelfArrivalMechanism apiValue;

        SelfArrivalMechanism(int value, WPAPIAppointmentSelfArrivalMechanism apiValue) {
            this.value = value;
            this.apiValue = apiValue;
        }

        /** @return the server's number for the public mechanism, or -1 for none */
        public static int getValue(@Nullable WPAPIAppointmentSelfArrivalMechanism mechanism) {
            for (SelfArrivalMechanism candidate : values()) {
                if (candidate.apiValue == mechanism) {
                    return candidate.value;
                }
            }
            return -1;
        }

        /** @return the public mechanism for the server's number, or null when it names none */
        @Nullable
        public static WPAPIAppointmentSelfArrivalMechanism getApiValue(int value) {
            for (SelfArrivalMechanism candidate : values()) {
                if (candidate.value == value) {
                    return candidate.apiValue;
                }
            }
            return null;
        }
    }

    @Nullable
    private static CheckInWorkflowListener checkInWorkflowListener;

    @Nullable
    private static MonitoredForArrivalAppointment arrivedAppointment;

    @Nullable
    private static LocationClientCallbacks pendingArrivalCallbacks;

    private AppointmentLocationManager() {
    }

    /**
     * @return whether the signed-in user may use appointment arrival on this device now
     */
    public static AccessResult getAccessResult(Context context) {
        if (WPUser.getCurrentUser() == null) {
            return AccessResult.NOT_AUTHENTICATED;
        }
        if (!LocationUtil.anyUserHasGeolocation()) {
            return AccessResult.MISSING_SECURITY;
        }
        if (!LocationUtil.isArrivalFeatureEnabled()) {
            return AccessResult.FEATURE_SETTING_DISABLED;
        }
        if (!LocationUtil.hasAllLocationPrerequisites(context)) {
            return AccessResult.MISSING_APP_PERMISSION;
        }
        return AccessResult.ACCESS_ALLOWED;
    }

    public static LocationUtil.ArrivalFeatureStatus getAppointmentArrivalFeatureStatus(Context context) {
        return LocationUtil.getArrivalFeatureStatus();
    }

    @Nullable
    public static CheckInWorkflowListener getCheckInWorkflowListener() {
        return checkInWorkflowListener;
    }

    public static void setCheckInWorkflowListener(@Nullable CheckInWorkflowListener listener) {
        checkInWorkflowListener = listener;
    }

    public static void removeCheckInWorkflowListener() {
        checkInWorkflowListener = null;
    }

    /**
     * Stores whether the appointment chosen for arrival is kept across launches.
     */
    public static void setSelectedAppointmentPersisted(boolean persisted) {
        SystemPreferences.putBoolean("AppointmentLocationManager#SELECTED_APPOINTMENT_PERSISTED", persisted);
    }

    /**
     * After an eCheck-In ends without an arrival (false), the arrived appointment is forgotten, so
     * the next refresh may watch it again.
     */
    public static void updateArrivalState(boolean arrived) {
        if (!arrived) {
            arrivedAppointment = null;
        }
    }

    /**
     * @return the callbacks waiting for a location once the user accepts arrival setup, or null
     */
    @Nullable
    public static LocationClientCallbacks getPendingArrivalIntent(Context context) {
        return pendingArrivalCallbacks;
    }

    public static void setPendingArrivalIntent(Context context, @Nullable LocationClientCallbacks callbacks) {
        pendingArrivalCallbacks = callbacks;
    }

    /**
     * Marks the appointment as arrived: it is no longer chosen for watching.
     */
    public static void setArrivedForAppointment(MonitoredForArrivalAppointment appointment) {
        arrivedAppointment = appointment;
    }

    /**
     * Looks up the upcoming appointments and watches the first one open to arrival.
     */
    public static void refresh(Context context) {
        requestUpdateForMonitoredAppointment(context, null);
    }

    /**
     * As {@link #refresh(Context)}, then tells the listener which appointment is watched (null for
     * none). Nothing happens unless access is allowed.
     */
    public static void requestUpdateForMonitoredAppointment(final Context context,
                                                            @Nullable final MonitoredAppointmentUpdateListener listener) {
        if (getAccessResult(context) != AccessResult.ACCESS_ALLOWED) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        AppointmentService.loadFutureAppointmentList(new AppointmentService.FutureAppointmentsListener() {
            @Override
            public void onSuccess(AppointmentListResponse appointmentListResponse, List additionalItems) {
                MonitoredForArrivalAppointment monitored = null;
                for (Object item : appointmentListResponse.getAppointments()) {
                    Appointment appointment = (Appointment) item;
                    if (isArrived(appointment) || !LocationUtil.isArrivalAvailable(appointment)) {
                        continue;
                    }
                    monitored = MonitoredForArrivalAppointment.fromAppointment(appointment);
                    break;
                }
                if (monitored != null) {
                    AppointmentArrivalMonitoringManager.startMonitoring(appContext, monitored);
                } else {
                    AppointmentArrivalMonitoringManager.stopMonitoring(appContext);
                }
                if (listener != null) {
                    listener.didFinishUpdate(monitored);
                }
            }

            @Override
            public void onFailure(WebServiceResult error) {
                if (listener != null) {
                    listener.didFinishUpdate(AppointmentArrivalMonitoringManager.getMonitoredAppointment(appContext));
                }
            }
        });
    }

    private static boolean isArrived(Appointment appointment) {
        return arrivedAppointment != null && arrivedAppointment.getCsn() != null
                && arrivedAppointment.getCsn().equals(appointment.getCsn());
    }
}
