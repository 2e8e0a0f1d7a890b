// The visits that make up a panel appointment, one line each.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

public class ComponentVisitViewModel extends FutureDetailSectionViewModel {

    public static boolean isVisible(AppointmentEntry entry) {
        // Shown only for an appointment made of component visits.
        return entry.appointment != null && entry.appointment.hasComponentAppointments();
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_component_visits_title));
        List<DisplayText> lines = new ArrayList<>();
        // Components without a visit title are skipped, so the message can have fewer lines than
        // there are component visits.
        for (Appointment component : appointment.getComponentAppointments()) {
            if (component.getVisitTitle() != null) {
                lines.add(component.getVisitTitle());
            }
        }
        // The kept titles are joined with single newlines into one message. An empty list still
        // sets a message, with no lines in it.
        setMessage(new DisplayText.ConcatDisplayText("\n", lines.toArray(new DisplayText[0])));
    }
}
