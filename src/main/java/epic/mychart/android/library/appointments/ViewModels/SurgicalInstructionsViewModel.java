/*
 * Picks an instructions text and a header for an instructions section and publishes both through
 * observables. Instructions come from a surgical case in the constructor, or from an appointment
 * through the setter, the update method and updateBanner. HTML instructions win over plain ones,
 * and isPatientSourced is true only for HTML text. A null value in instructionsObservable means
 * there is nothing to show, and the empty constructor leaves both observables null until one of
 * the other methods runs.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * ViewModel to describe the instructions of
 * an appointment or a surgical case.
 */
public class SurgicalInstructionsViewModel implements ItemsViewModelHost {
    public final PEChangeObservable instructionsObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable headerObservable = new PEChangeObservable<>(null);

    public SurgicalInstructionsViewModel(SurgicalCase sc) {
        // The surgical header is set even when the case has no instructions.
        headerObservable.setValue(new DisplayText.ResourceDisplayText(R.string.wp_appointment_surgical_instructions));

        if (!StringUtils.isBlank(sc.getHtmlInstructions())) {
            DisplayText instructionsLabel = new DisplayText.LiteralText(sc.getHtmlInstructions());
            instructionsObservable.setValue(new InstructionsEntry(instructionsLabel, true));

        } else if (!StringUtils.isBlank(sc.getInstructions())) {
            DisplayText instructionsLabel = new DisplayText.LiteralText(sc.getInstructions());
            instructionsObservable.setValue(new InstructionsEntry(instructionsLabel, false));

        } else {
            instructionsObservable.setValue(null);
        }
    }

    /**
     * Leaves both observables at null until one of the other methods runs.
     */
    public SurgicalInstructionsViewModel() {

    }

    /**
     * Uses the same blank checks as the surgical-case constructor.
     */
    public static boolean hasSurgicalInstructions(SurgicalCase sc) {
        return (!StringUtils.isBlank(sc.getHtmlInstructions())
                || !StringUtils.isBlank(sc.getInstructions()));
    }

    public static boolean isInstructionRelevant(AppointmentState state) {
        return hasPatientInstructions(state.appointment);
    }

    /**
     * The header becomes the visit title, and instructions may become null when fromAppointment
     * finds nothing.
     */
    public void setAppointmentInstructions(Appointment appointment) {
        headerObservable.setValue(appointment.getVisitTitle());
        InstructionsEntry instructions = InstructionsEntry.fromAppointment(appointment);
        instructionsObservable.setValue(instructions);
    }

    /**
     * Unlike fromAppointment, surgery visits get no default text here, and the header is left
     * unchanged.
     */
    public void updateFromAppointment(Appointment appointment) {
        if (!StringUtils.isBlank(appointment.getHtmlInstructions())) {
            InstructionsEntry instructions = new InstructionsEntry(new DisplayText.LiteralText(appointment.getHtmlInstructions()), true);
            instructionsObservable.setValue(instructions);

        } else if (!StringUtils.isBlank(appointment.getPatientInstructions())) {
            InstructionsEntry instructions = new InstructionsEntry(new DisplayText.LiteralText(appointment.getPatientInstructions()), false);
            instructionsObservable.setValue(instructions);

        } else {
            instructionsObservable.setValue(null);
        }
    }

    /**
     * Surgery visits count as having instructions even with no text, matching the default surgery
     * text in fromAppointment.
     */
    public static boolean hasPatientInstructions(Appointment appt) {
        if (appt.isSurgeryVisit()) {
            return true;
        } else if (!StringUtils.isBlank(appt.getHtmlInstructions())) {
            return true;
        } else if (!StringUtils.isBlank(appt.getPatientInstructions())) {
            return true;
        }

        return false;
    }

    /**
     * When the instructions are not relevant, both observables keep their previous values.
     */
    @Override
    public void updateBanner(AppointmentState state) {
        if (!isInstructionRelevant(state)) {
            return;
        }

        headerObservable.setValue(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_patient_instructions_header_title));
        instructionsObservable.setValue(InstructionsEntry.fromAppointment(state.appointment));
    }

    @Override
    public void setCallbacks(Object listener) {
    }

    /**
     * Describes a single entry to display
     * for an appointment.
     */
    public static class InstructionsEntry {
        public final DisplayText instructionLabel;
        public final boolean isPatientSourced;

        private InstructionsEntry(DisplayText displayText, boolean patientSourced) {
            instructionLabel = displayText;
            isPatientSourced = patientSourced;
        }

        /**
         * Precedence is surgery default, then HTML, then plain text, else null. For example, a
         * non-surgery visit with only plain instructions yields that text with isPatientSourced
         * false.
         */
        public static InstructionsEntry fromAppointment(Appointment a) {
            if (a.isSurgeryVisit()) {
                DisplayText.ResourceDisplayText displayText = new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_default_surgery_patient_instructions);
                return new InstructionsEntry(displayText, false);
            }

            if (!StringUtils.isBlank(a.getHtmlInstructions())) {
                DisplayText.LiteralText displayText = new DisplayText.LiteralText(a.getHtmlInstructions());
                return new InstructionsEntry(displayText, true);
            }

            if (!StringUtils.isBlank(a.getPatientInstructions())) {
                DisplayText.LiteralText displayText = new DisplayText.LiteralText(a.getPatientInstructions());
                return new InstructionsEntry(displayText, false);
            }

            return null;
        }
    }
}
