package epic.mychart.android.library.location;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.List;

import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

/**
 * Keeps the appointment watched for the patient's arrival (in the arrival store) and tells the
 * arrival service when monitoring stops.
 */
public class AppointmentArrivalMonitoringManager {

    static final String ACTION_STOP_MONITORING_APPOINTMENT =
            "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT";

    private AppointmentArrivalMonitoringManager() {
    }

    /**
     * @return every stored appointment watched for arrival
     */
    public static List getMonitoredAppointments(Context context) {
        return AppointmentArrivalStorage.getInstance().getAppointments(context);
    }

    /**
     * @return the appointment being watched for arrival, or null when there is none
     */
    @Nullable
    public static MonitoredForArrivalAppointment getMonitoredAppointment(Context context) {
        List appointments = getMonitoredAppointments(context);
        return appointments.isEmpty() ? null : (MonitoredForArrivalAppointment) appointments.get(0);
    }

    @Nullable
    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        return getMonitoredAppointment(context);
    }

    /**
     * @param identifier the geofence's request id: the appointment's storage key when isHashed
     */
    @Nullable
    public static MonitoredForArrivalAppointment getAppointmentByGeofenceId(Context context, String identifier, boolean isHashed) {
        return AppointmentArrivalStorage.getInstance().getAppointment(context, identifier, isHashed);
    }

    /**
     * Watches the given appointment alone: any appointment watched before is dropped.
     */
    static void startMonitoring(Context context, MonitoredForArrivalAppointment appointment) {
        AppointmentArrivalStorage.getInstance().drainAppointments(context);
        AppointmentArrivalStorage.getInstance().saveAppointment(context, appointment);
    }

    /**
     * Drops every watched appointment and tells the arrival service to stop.
     */
    public static void stopMonitoring(Context context) {
        AppointmentArrivalStorage.getInstance().drainAppointments(context);
        BroadcastManager.sendBroadcastAction(context, ACTION_STOP_MONITORING_APPOINTMENT);
    }
}
