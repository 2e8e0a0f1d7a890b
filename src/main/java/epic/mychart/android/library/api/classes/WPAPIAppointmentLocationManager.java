package epic.mychart.android.library.api.classes;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalFeatureStatus;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.api.interfaces.listeners.IWPAppointmentArrivalCheckInListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentUpdateListener;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.utilities.LocationUtil;

public class WPAPIAppointmentLocationManager {

    // Broadcast ACTION sent when the appointment arrival setting changes. Register a BroadcastReceiver
    // with an IntentFilter containing this action to receive it.
    public static final String APPOINTMENT_ARRIVAL_SETTING_CHANGED = "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED";

    private WPAPIAppointmentLocationManager() {
        // So this can't be instantiated
    }

    /**
     * @param context context
     * @return the access result for the appointment location functions
     */
    public static WPAPIAccessResult accessResultForAppointmentMonitoring(Context context) {
        // Converts the internal access result to its public API enum.
        return AppointmentLocationManager.getAccessResult(context).apiValue();
    }

    /**
     * Disable AppointmentArrival feature by turning off the flag and stopping appointment monitoring
     *
     * @param context context
     */
    public static void disableAppointmentArrivalFeature(Context context) {
        // The flag is turned off before monitoring stops, and receivers are told only after both
        // steps are done.
        LocationUtil.setAppointmentArrivalEnabled(false);
        AppointmentArrivalMonitoringManager.stopMonitoring(context);
        // Notify receivers that the setting changed
        BroadcastManager.sendBroadcast(context, APPOINTMENT_ARRIVAL_SETTING_CHANGED);
    }

    /**
     * Get the WPAPIAppointmentArrivalFeatureStatus
     *
     * @return return the status of appointment monitoring feature.
     */
    public static WPAPIAppointmentArrivalFeatureStatus getAppointmentArrivalFeatureStatus(Context context) {
        // The internal and public enums are matched by constant name. A name that exists only in
        // the internal enum makes valueOf throw IllegalArgumentException.
        return WPAPIAppointmentArrivalFeatureStatus.valueOf(
                AppointmentLocationManager.getAppointmentArrivalFeatureStatus(context).name());
    }

    /**
     * @param context context
     * @return the current monitored appointment, or null if appointment is not registered.
     */
    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        return AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context);
    }

    /**
     * Remove the callback for check in workflow events
     */
    public static void removeAppointmentArrivalCheckInListener() {
        AppointmentLocationManager.removeCheckInWorkflowListener();
    }

    /**
     * Force update a monitored appointment. Only update when the user is able to work with the
     * appointment location feature.
     *
     * @param context  Context
     * @param listener Listener which will be called when we finish updating
     */
    public static void requestUpdateForMonitoredAppointment(Context context,
                                                            final IWPMonitoredAppointmentUpdateListener listener) {
        // When access is not allowed, the listener is never called, so callers get no completion
        // signal.
        WPAPIAccessResult result = accessResultForAppointmentMonitoring(context);
        if (result == WPAPIAccessResult.ACCESS_ALLOWED) {
            // The adapter forwards to the public listener, so the internal listener type is not
            // exposed.
            AppointmentLocationManager.requestUpdateForMonitoredAppointment(context, new AppointmentLocationManager.MonitoredAppointmentUpdateListener() {
                @Override
                public void didFinishUpdate(IWPAppointment updatedAppointment) {
                    listener.didFinishUpdate(updatedAppointment);
                }
            });
        }
    }

    /**
     * Set the callback for when a check in process is complete or canceled
     */
    public static void setAppointmentArrivalCheckInListener(
            final IWPAppointmentArrivalCheckInListener listener) {
        // Replaces any check-in listener set earlier. The adapter keeps a reference to the
        // caller's listener until removeAppointmentArrivalCheckInListener is called.
        AppointmentLocationManager.setCheckInWorkflowListener(new AppointmentLocationManager
                .CheckInWorkflowListener() {

            @Override
            public void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status) {
                listener.didFinishCheckInWorkflow(status);
            }

            @Override
            public void didCancelCheckInWorkflow() {
                listener.didCancelCheckInWorkflow();
            }
        });
    }
}
