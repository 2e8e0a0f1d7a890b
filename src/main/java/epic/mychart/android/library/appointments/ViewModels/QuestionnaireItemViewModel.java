package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

public class QuestionnaireItemViewModel extends FutureDetailItemViewModel {

    private Appointment appointment;
    private String sourceAppointmentId;
    private OrganizationInfo organizationInfo;
    private QuestionnaireListener listener;

    /**
     * Exactly one callback fires per click. A contact ID is preferred; the appointment is the
     * fallback.
     */
    public interface QuestionnaireListener {
        /**
         * An event that is triggered when a questionnaire button has been pressed. Will notify the
         * client of the questionnaire contact ID if it was available, or the Appointment that should be
         * navigated to otherwise.
         */
        void onQuestionnaireUrl(String contactId, OrganizationInfo organizationInfo);
        void onAppointmentSelected(Appointment appointment);
    }

    /**
     * Add a new questionnaires item to the questionnaire view model for an appointment.
     * @param appointment the appointment context
     */
    public QuestionnaireItemViewModel(Appointment appointment, QuestionnaireListener listener, boolean awaitingQuestionnaire) {
        this.listener = listener;
        addQuestionnaireButton();
        if (awaitingQuestionnaire) {
            setHeader(appointment.getQuestionnaireHeaderText());
        } else {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_questionnaires_header_title));
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_questionnaires_details_message));
        }
        // For a surgery, a direct contact ID is set only when exactly one child has pending
        // questionnaires; otherwise a click selects the surgery itself.
        if (appointment.isSurgeryVisit()) {
            this.appointment = appointment;
            AppointmentItemsViewModel.PendingItemCollector pendingQuestionnaires = AppointmentItemsViewModel.PendingItemCollector.collectFromChildren(appointment);
            if (pendingQuestionnaires.getAppointments().size() == 1) {
                sourceAppointmentId = ((Appointment) pendingQuestionnaires.getAppointments().get(0)).getContactSerialNumber();
                organizationInfo = appointment.getOrganizationInfo();
            }
        } else {
            sourceAppointmentId = appointment.getContactSerialNumber();
            organizationInfo = appointment.getOrganizationInfo();
        }
    }

    /**
     * Add a new questionnaires item to the questionnaire view model.
     * @param surgery the surgical case that has questionnaires
     */
    public QuestionnaireItemViewModel(SurgicalCase surgery, QuestionnaireListener listener) {
        this.listener = listener;
        addQuestionnaireButton();
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_questionnaires_header_title));
        final Date surgicalCaseDate = surgery.getSurgeryDate();
        if (surgicalCaseDate != null) {
            // Detail is set only when the surgery has a date, shown as a long date without the
            // year.
            setMessage(new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
                @Override
                public String getText(Context context) {
                    return context.getString(R.string.wp_appointment_surgical_questionnaire_details, DateUtil.formatDateWithType(context, surgicalCaseDate, DateUtil.DateFormatType.LONG_WITHOUT_YEAR));
                }
            }));
        }

        // No organization is recorded here, so onQuestionnaireUrl receives null organization info.
        sourceAppointmentId = surgery.getContactId();
    }

    private void addQuestionnaireButton() {
        setButton(new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_answer_questionnaires_button_title), R.drawable.wp_icon_questionnaire));
    }

    /**
     * Does nothing when there is no listener, or when there is neither a contact ID nor an
     * appointment.
     */
    public void onQuestionnaireClicked() {

        // Questionnaire button has been clicked but there is no listener
        if (listener == null) {
            return;
        }

        // Questionnaire id is available
        if (!StringUtils.isBlank(sourceAppointmentId)) {
            listener.onQuestionnaireUrl(sourceAppointmentId, organizationInfo);
            return;
        }

        // Appointment is available
        if (appointment != null) {
            listener.onAppointmentSelected(appointment);
        }

    }

    @Override
    public void onTapped() {
        onQuestionnaireClicked();
    }
}
