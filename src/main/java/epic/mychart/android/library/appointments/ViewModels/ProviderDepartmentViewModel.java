// The provider and the department of an appointment; a tap on a department with a known place asks
// the screen for directions to it.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * Fills the header with the provider's name and the message with the appointment's place; the
 * bound appointment and the listener that onTapped reads come from the base class.
 */
public class ProviderDepartmentViewModel extends FutureDetailSectionViewModel {

    /**
     * Visible when the appointment names a provider or a department, even if that name is blank;
     * bindAppointment then leaves out the blank part.
     */
    public static boolean isVisible(AppointmentEntry entry) {
        return entry.appointment != null && (entry.appointment.getProvider() != null || entry.appointment.getDepartment() != null);
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        Provider provider = appointment.getProvider();
        // A missing provider or a blank name clears the header, so no empty line is shown.
        setHeader(provider == null || StringUtils.isBlank(provider.getName()) ? null : new DisplayText.LiteralText(provider.getName()));
        // A display location wins over the department name; with neither, place is null and the
        // message is cleared.
        String place = appointment.hasDisplayLocation() ? appointment.getDisplayLocation() : departmentName(appointment);
        setMessage(StringUtils.isBlank(place) ? null : new DisplayText.LiteralText(place));
    }

    private static String departmentName(Appointment appointment) {
        Department department = appointment.getDepartment();
        return department == null ? null : department.getName();
    }

    @Override
    public void onTapped() {
        // Needs coordinates, and the label sent is the department name even when the message
        // showed a display location, so it can be null. A listener of any other type gets nothing.
        if (appointment != null && appointment.getCoordinates() != null && listener instanceof LocationViewModel.Listener) {
            ((LocationViewModel.Listener) listener).onLocation(departmentName(appointment), appointment.getCoordinates());
        }
    }
}
