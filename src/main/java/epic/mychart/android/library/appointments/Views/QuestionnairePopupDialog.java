// The popup over a composite appointment that lists its visits with questionnaires; a tap opens that
// visit's questionnaires in its organization.
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class QuestionnairePopupDialog extends ComponentSelectionPopupDialog {

    public interface Listener {
        void openQuestionnaires(String appointmentID, OrganizationInfo org);
    }

    private Listener popupListener;

    public static QuestionnairePopupDialog newInstance(Appointment appointment, Listener listener) {
        // Builds through withAppointment, then sets the listener before the dialog is returned.
        QuestionnairePopupDialog dialog = withAppointment(new QuestionnairePopupDialog(), appointment);
        dialog.popupListener = listener;
        return dialog;
    }

    public void setListener(Listener listener) {
        popupListener = listener;
    }

    @Override
    protected int getTitle() {
        return R.string.wp_future_appointment_questionnaires_header_title;
    }

    @Override
    protected boolean appliesTo(Appointment component) {
        // A visit is listed only when its questionnaire list exists and has at least one entry;
        // null and empty are both left out.
        return component.getQuestionnaires() != null && !component.getQuestionnaires().isEmpty();
    }

    @Override
    protected void onComponentSelected(Appointment component) {
        // Passes the visit's contact serial number as the appointment ID along with its
        // organization, so the questionnaires open in that visit's own organization; with no
        // listener nothing happens.
        if (popupListener != null) {
            popupListener.openQuestionnaires(component.getContactSerialNumber(), component.getOrganizationInfo());
        }
    }
}
