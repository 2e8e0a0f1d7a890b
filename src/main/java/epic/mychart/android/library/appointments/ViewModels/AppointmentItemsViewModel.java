/*
 * Builds the questionnaire items shown for an appointment's pending pre-visit work. updateBanner
 * first asks hasPendingItems, which rejects appointments still waiting on check-in, external
 * appointments without the feature, and sessions without mobile-optimized web, and then runs
 * PendingItemCollector. The collector gathers appointments with an incomplete questionnaire or
 * history questionnaire, and surgical cases with an incomplete questionnaire. updateBanner turns
 * that into at most one appointment item plus one item per surgical case, published through items.
 * The overridden onAppointmentSelected and onQuestionnaireUrl forward item events to the
 * ItemSelectionListener given to setCallbacks.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;
import java.util.List;

public class AppointmentItemsViewModel implements ItemsViewModelHost, QuestionnaireItemViewModel.QuestionnaireListener {
    public interface ItemSelectionListener {
        void onItemSelected(Appointment appt);
        void onOrganizationSelected(String path, OrganizationInfo orgInfo);
    }

    /**
     * An object class to aggregate the pending questionnaires for an appointment.
     */
    public static class PendingItemCollector {
        /**
         * Holds appointments with at least one incomplete questionnaire: at most the appointment
         * itself in single mode, or one entry per qualifying child in children mode.
         */
        private List<Appointment> appointments;
        private List<SurgicalCase> surgicalCases;

        public PendingItemCollector() {
            appointments = new ArrayList<>();
            surgicalCases = new ArrayList<>();
        }

        /**
         * Parents with component appointments are judged child by child; any other appointment is
         * judged on its own questionnaires.
         */
        public static PendingItemCollector collectPending(Appointment appointment) {
            if (appointment.hasComponentAppointments()) {
                return collectFromChildren(appointment);
            } else {
                return collectSingle(appointment);
            }
        }

        public static PendingItemCollector collectFromChildren(Appointment appointment) {
            PendingItemCollector collector = new PendingItemCollector();

            for (Appointment childAppt: appointment.getComponentAppointments()) {
                // A child that can check in, has not completed eCheckIn and for which
                // hasNoStepSeven is false is skipped entirely, so its surgical cases are not
                // collected either.
                if (AppointmentDisplayManager.canCheckIn(childAppt) &&
                        childAppt.getECheckInStatus() != Appointment.ECheckInStatus.Completed &&
                        !AppointmentDisplayManager.hasNoStepSeven(childAppt)) {
                    continue;
                }

                boolean hasUnansweredQuestionnaires = false;
                boolean hasUnansweredHistoryQuestionnaires = false;

                for (Questionnaire questionnaire: childAppt.getQuestionnaires()) {
                    if (!questionnaire.isComplete()) {
                        hasUnansweredQuestionnaires = true;
                        break;
                    }
                }

                for (HistoryQuestionnaire questionnaire: childAppt.getHistoryQuestionnaires()) {
                    if (!questionnaire.isComplete()) {
                        hasUnansweredHistoryQuestionnaires = true;
                        break;
                    }
                }

                // A child is added once even when both kinds of questionnaire are pending.
                if (hasUnansweredQuestionnaires || hasUnansweredHistoryQuestionnaires) {
                    collector.appointments.add(childAppt);
                }

                // Each surgical case is added at most once, at its first incomplete questionnaire;
                // a case with no questionnaires is never added.
                for (SurgicalCase sc: childAppt.getSurgicalCases()) {
                    for (Questionnaire qn: sc.getQuestionnaires()) {
                        if (!qn.isComplete()) {
                            collector.surgicalCases.add(sc);
                            break;
                        }
                    }
                }
            }

            return collector;
        }

        public static PendingItemCollector collectSingle(Appointment appointment) {
            PendingItemCollector result = new PendingItemCollector();

            // Unlike collectFromChildren, no check-in test is made here; hasPendingItems applies
            // that gate for non-parent appointments before collecting.
            for (Questionnaire q: appointment.getQuestionnaires()) {
                if (!q.isComplete()) {
                    result.appointments.add(appointment);
                    break;
                }
            }

            // History questionnaires only matter when no questionnaire is pending.
            if (result.appointments.isEmpty()) {
                for (HistoryQuestionnaire q: appointment.getHistoryQuestionnaires()) {
                    if (!q.isComplete()) {
                        result.appointments.add(appointment);
                        break;
                    }
                }
            }

            for (SurgicalCase sc: appointment.getSurgicalCases()) {
                for (Questionnaire qn: sc.getQuestionnaires()) {
                    if (!qn.isComplete()) {
                        result.surgicalCases.add(sc);
                        break;
                    }
                }
            }

            return result;
        }

        public List<Appointment> getAppointments() { return appointments; }
        public List<SurgicalCase> getSurgicalCases() { return surgicalCases; }
    }

    /**
     * Stays null until setCallbacks receives an ItemSelectionListener, and the forwarding methods
     * then do nothing.
     */
    private ItemSelectionListener listener;

    /**
     * Starts as an empty list and is always replaced with a new list, never changed in place.
     */
    public final PEChangeObservable<List<QuestionnaireItemViewModel>> items = new PEChangeObservable<>(new ArrayList<QuestionnaireItemViewModel>());

    public static boolean hasPendingItems(AppointmentState state) {
        Appointment appt = state.appointment;

        // Applies only to appointments without components. A single appointment that still has
        // check-in to do, where hasNoStepSeven is false, shows no items here.
        if (!appt.hasComponentAppointments() &&
                appt.getECheckInStatus() != Appointment.ECheckInStatus.Completed &&
                AppointmentDisplayManager.canCheckInAny(appt) &&
                !AppointmentDisplayManager.hasNoStepSeven(appt)) {
            return false;
        }

        if (appt.isExternal() && (!WPUser.hasFeature(EpicServicesAvailable2018.MO_HAPPYTOGETHER))) {
            return false;
        }

        if (!LoginTokenManager.isMobileOptimizedWebAvailable()) {
            return false;
        }

        PendingItemCollector collector = PendingItemCollector.collectPending(appt);

        // For example, a parent with two children whose questionnaires are all complete, and one
        // surgical case with an incomplete questionnaire, gives 0 appointments and 1 case, so the
        // result is true.
        return collector.getAppointments().size() > 0 || collector.getSurgicalCases().size() > 0;
    }

    @Override
    public void updateBanner(AppointmentState state) {
        if (!hasPendingItems(state)) {
            items.setValue(new ArrayList<QuestionnaireItemViewModel>()); // No items.
            return;
        }

        Appointment appt = state.appointment;

        // Collected again because hasPendingItems returns only a boolean, not its collector.
        PendingItemCollector collector = PendingItemCollector.collectPending(appt);

        List<QuestionnaireItemViewModel> list = new ArrayList<>();

        if (collector.getAppointments().size() > 0) {
            // One item stands for the whole appointment, however many children were collected:
            // three children with incomplete questionnaires still give a single item for appt.
            list.add(new QuestionnaireItemViewModel(appt, this, false));
        }

        for (SurgicalCase sc: collector.getSurgicalCases()) {
            list.add(new QuestionnaireItemViewModel(sc, this));
        }

        items.setValue(list);
    }

    @Override
    public void onAppointmentSelected(Appointment appt) {
        if (listener != null) {
            listener.onItemSelected(appt);
        }
    }

    @Override
    public void setCallbacks(Object listener) {
        // Objects of any other type are ignored, and the previous listener is kept.
        if (listener instanceof ItemSelectionListener) {
            this.listener = (ItemSelectionListener) listener;
        }
    }

    @Override
    public void onQuestionnaireUrl(String path, OrganizationInfo orgInfo) {
        if (listener != null) {
            listener.onOrganizationSelected(path, orgInfo);
        }
    }
}
