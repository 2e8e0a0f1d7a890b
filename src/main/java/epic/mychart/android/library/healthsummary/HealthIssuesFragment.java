package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2023;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.List;

/**
 * The HealthIssuesFragment displays a list of the user's health issues in the Health Summary update experience.
 */
public class HealthIssuesFragment extends HealthSummaryFragment<HealthIssue> {

    /**
     * Static, so the notes outlive this fragment and are shared with setPersonalNotes callers;
     * hasContent and the goals adapter read whichever value was stored last.
     */
    private static PersonalNotesInfo personalNotesInfo;
    private boolean healthIssuesError = false;
    private boolean healthIssuesLoaded = false;
    private boolean patientGoalsLoaded = false;
    /**
     * Evaluated once at construction from the current user and person; a later account switch is
     * not reflected until a new fragment is built.
     */
    private boolean patientGoalsUnavailable = isPatientGoalsUnavailable();

    /**
     * Updates the UI once both health issues and patient goals have loaded. Shows an error instead
     * if health issues failed to load and patient goals are unavailable.
     */
    private void checkAllLoaded() {
        // Both requests finish in any order, so only the second completion may draw; each callback
        // sets its own loaded flag before calling here.
        if (healthIssuesLoaded && patientGoalsLoaded) {
            // A health issues failure alone still draws when goals can be shown, so the goals cell
            // stays reachable.
            if (healthIssuesError && patientGoalsUnavailable) {
                View view = getView();

                // The callback can arrive after the view is gone, in which case the error is
                // dropped silently.
                if (view != null) {
                    ViewHelper.showSnackbarError(view);
                }
                return;
            }
            updateView();
        }
    }

    /**
     * Returns whether or not the patient goals cell should be hidden.
     */
    private boolean isPatientGoalsUnavailable() {
        // Patient goals require the personal notes feature and the health goals security point
        if (!WPUser.hasFeature(EpicServicesAvailable2023.PERSONAL_NOTES)
                || !MyChartPerson.hasSecurityPoint("HEALTHGOALS", WPUser.getCurrentPerson())) {
            return true;
        }

        // If the user is in proxy and does not have the security point to access patient goals, disable patient goals feature.
        return WPUser.getCurrentUserOrNew().isInProxyContext()
                && !MyChartPerson.hasSecurityPoint("HEALTHGOALSPROXY", WPUser.getCurrentPerson());
    }

    /**
     * Creates the adapter for the recycler view.
     *
     * @return the recycler view adapter.
     */
    @Override
    RecyclerView.Adapter createAdapter() {
        Context context = getContext();
        // The last argument hides the header when its section is empty, so an empty group shows no
        // orphan title.
        HealthSummaryHeaderAdapter reconciledHeaderAdapter = new HealthSummaryHeaderAdapter(context, R.string.wp_healthissues_header_reconciled, unchangedItems.isEmpty());
        HealthIssuesAdapter unchangedItemsAdapter = new HealthIssuesAdapter(context, unchangedItems);
        HealthSummaryHeaderAdapter addedHeaderAdapter = new HealthSummaryHeaderAdapter(context, R.string.wp_healthissues_header_added, addedItems.isEmpty());
        HealthIssuesAdapter addedItemsAdapter = new HealthIssuesAdapter(context, addedItems);
        HealthSummaryHeaderAdapter removedHeaderAdapter = new HealthSummaryHeaderAdapter(context, R.string.wp_healthissues_header_removed, removedItems.isEmpty());
        HealthIssuesAdapter removedItemsAdapter = new HealthIssuesAdapter(context, removedItems);
        HealthSummaryHeaderAdapter patientGoalsHeaderAdapter = new HealthSummaryHeaderAdapter(context, R.string.wp_patient_goals_header, patientGoalsUnavailable);
        PatientGoalsAdapter patientGoalsAdapter = new PatientGoalsAdapter(context, personalNotesInfo, patientGoalsUnavailable);
        // Order here is the on-screen order: reconciled, added, removed, then patient goals.
        RecyclerView.Adapter[] adapters = {reconciledHeaderAdapter, unchangedItemsAdapter, addedHeaderAdapter, addedItemsAdapter, removedHeaderAdapter, removedItemsAdapter, patientGoalsHeaderAdapter, patientGoalsAdapter};
        return new ConcatAdapter(adapters);
    }

    /**
     * Returns the corresponding string for no health issues
     *
     * @return The corresponding resource ID for no health issues
     */
    @Override
    int getEmptyTextId() {
        return R.string.wp_healthissues_empty;
    }

    /**
     * Calls to the server to get the list of health issues and the patient goals personal notes
     */
    @Override
    void loadData() {
        HealthSummaryRequests.loadCurrentHealthIssues(new HealthSummaryRequests.HealthIssuesCallback() {

            @Override
            public void onFailure(WebServiceResult error) {
                // Marked loaded even on failure so checkAllLoaded is not left waiting forever.
                healthIssuesLoaded = true;
                healthIssuesError = true;
                checkAllLoaded();
            }

            @Override
            public void onSuccess(List healthIssues, List communityItems, boolean showOrgsResponded) {
                healthIssuesLoaded = true;
                setItems(healthIssues);
                // Appends to the existing unchanged, added and removed lists, which are never
                // cleared here, so a repeated load can list items twice.
                splitItemsByStatus();
                setShowRefreshBanner(showOrgsResponded);
                setCommunityItems(communityItems);
                // Must be set before checkAllLoaded, because updateView reaches the banner code
                // that compares itemType.
                setItemType(HealthIssue.class);
                checkAllLoaded();
            }
        });

        // Goals are skipped without a request, but health issues may still be pending, so the UI
        // waits for that callback.
        if (patientGoalsUnavailable) {
            patientGoalsLoaded = true;
            return;
        }

        HealthSummaryRequests.loadPersonalNotes(new HealthSummaryRequests.PersonalNotesCallback() {
            @Override
            public void onSuccess(PersonalNotesInfo personalNotesInfo) {
                patientGoalsLoaded = true;
                HealthIssuesFragment.personalNotesInfo = personalNotesInfo;
                checkAllLoaded();
            }

            @Override
            public void onFailure(WebServiceFailedException wsEx) {
                patientGoalsLoaded = true;
                // A goals failure hides the goals cell and header instead of showing an error.
                patientGoalsUnavailable = true;
                checkAllLoaded();
            }
        }, PersonalNoteType.PatientGoals);
    }

    /**
     * Sets the personal notes info
     * @param notes personal notes info to be set
     */
    public static void setPersonalNotes(PersonalNotesInfo notes) {
        personalNotesInfo = notes;
    }

    @Override
    protected boolean hasContent() {
        // Goals alone count as content, so the list is shown even with no health issues, but only
        // when goals are available.
        return super.hasContent() || (personalNotesInfo != null && !patientGoalsUnavailable);
    }
}
