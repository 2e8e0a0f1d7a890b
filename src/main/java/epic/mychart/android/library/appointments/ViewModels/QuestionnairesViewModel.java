// The callback the questionnaires of an appointment send to open one in its organization.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public final class QuestionnairesViewModel {
    private QuestionnairesViewModel() {
    }

    public interface Listener {
        void onQuestionnaireUrl(String url, OrganizationInfo orgInfo);
    }
}
