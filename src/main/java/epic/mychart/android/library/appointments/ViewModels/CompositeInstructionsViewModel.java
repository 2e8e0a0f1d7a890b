// The Get Ready item that gathers the patient instructions of the visits of a panel appointment.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

public class CompositeInstructionsViewModel extends FutureDetailItemViewModel implements ItemsViewModelHost {

    public static boolean isVisible(AppointmentState state) {
        // Visible only if at least one component has non-blank instructions. The list is built
        // here and built again in updateBanner.
        return state.appointment != null && !instructions(state.appointment).isEmpty();
    }

    private static List<DisplayText> instructions(Appointment appointment) {
        List<DisplayText> lines = new ArrayList<>();
        // An appointment without components yields an empty list, which hides the item.
        if (!appointment.hasComponentAppointments()) {
            return lines;
        }
        for (Appointment component : appointment.getComponentAppointments()) {
            // Blank instructions are dropped, so they add no empty paragraphs to the message.
            if (!StringUtils.isBlank(component.getPatientInstructions())) {
                lines.add(new DisplayText.LiteralText(component.getPatientInstructions()));
            }
        }
        return lines;
    }

    @Override
    public void updateBanner(AppointmentState state) {
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_patient_instructions_header_title));
        // Each component's instructions become a paragraph, separated by a blank line.
        // instructions reads state.appointment, so a null appointment here throws.
        setMessage(new DisplayText.ConcatDisplayText("\n\n", instructions(state.appointment).toArray(new DisplayText[0])));
    }

    @Override
    public void setCallbacks(Object listener) {
    }
}
