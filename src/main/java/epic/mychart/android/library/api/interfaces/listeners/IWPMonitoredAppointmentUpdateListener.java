package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.interfaces.IWPAppointment;

/**
 * Told when a forced update of the monitored appointment has finished.
 */
public interface IWPMonitoredAppointmentUpdateListener {
    void didFinishUpdate(@Nullable IWPAppointment updatedAppointment);
}
