/*
 * Loads immunizations and, when enabled, screenings in two independent requests, and shows them
 * together once both have succeeded. Each success callback stores its list, sets its ready flag
 * and calls publishIfReady. publishIfReady returns until both flags are true. It then merges
 * screenings first and immunizations after into the base fragment's items, adds a notice item when
 * there are screenings but no immunizations, and refreshes the view. When screenings are disabled
 * their flag is set at once, so immunizations alone can publish.
 */
package epic.mychart.android.library.healthsummary;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.ViewHelper;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to display an Immunizations Health Summary utility.
 */
public class ImmunizationsFragment extends HealthSummaryFragment<HealthSummaryItem> {
    private List<Immunization> immunizations;
    private List<Screening> screenings;
    /**
     * Both flags are reset at the start of each load and set only by success callbacks;
     * publishIfReady needs both to be true.
     */
    private boolean screeningsReady = false;
    private boolean immunizationsReady = false;

    @Override
    int getEmptyTextId() {
        return R.string.wp_immunizations_empty;
    }

    final void setImmunizations(List<Immunization> immunizations) {
        this.immunizations = immunizations;
    }

    final void setScreenings(List<Screening> screenings) {
        this.screenings = screenings;
    }

    final List<Immunization> getImmunizations() {
        return this.immunizations;
    }

    final List<Screening> getScreenings() {
        return this.screenings;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new ImmunizationsAdapter(getContext(), getItems());
    }

    @Override
    void loadData() {
        // Reset before any request is sent, so a reload waits for fresh screening results.
        this.screeningsReady = false;

        // Both checks are always evaluated
        boolean isScreeningsEnabled = LoginTokenManager.isMobileOptimizedWebEnabled(!WPUser.getCurrentUserOrNew().isPatient()) & WPUser.hasFeature(EpicServicesAvailable2019.SCREENINGS);
        if (isScreeningsEnabled) {
            HealthSummaryRequests.loadScreenings(new HealthSummaryRequests.ScreeningsCallback() {
                @Override
                public void onSuccess(List<Screening> items) {
                    screeningsReady = true;
                    setScreenings(items);
                    ImmunizationsFragment.this.publishIfReady();
                }

                @Override
                public void onFailure(WebServiceFailedException error) {
                    View view = getView();
                    if (view == null) {
                        return;
                    }
                    ViewHelper.showSnackbarError(view);
                }
            });
        }
        else {
            // Screenings are not requested, so they count as ready; without this publishIfReady
            // would never get past its check.
            screeningsReady = true;
        }

        this.immunizationsReady = false;

        HealthSummaryRequests.loadImmunizations(new HealthSummaryRequests.ImmunizationsCallback() {
            @Override
            public void onSuccess(List<Immunization> items) {
                immunizationsReady = true;
                setImmunizations(items);
                ImmunizationsFragment.this.publishIfReady();
            }

            @Override
            public void onFailure(WebServiceResult error) {
                View view = getView();
                if (view == null) {
                    return;
                }
                ViewHelper.showSnackbarError(view);
            }
        });
    }

    private void publishIfReady() {
        // Only the second success callback to arrive gets past this check and does the merge.
        if (!this.immunizationsReady || !this.screeningsReady) {
            return;
        }

        // Screenings go before immunizations, so they appear at the top of the list; a null list
        // is skipped.
        List<HealthSummaryItem> mergedItems = new ArrayList<HealthSummaryItem>();
        if (getScreenings() != null) {
            mergedItems.addAll(getScreenings());
        }
        if (getImmunizations() != null) {
            mergedItems.addAll(getImmunizations());
        }

        // The notice is appended last, after any screenings.
        if (needsNoImmunizationsNotice()) {
            mergedItems.add(new NoImmunizationsNoticeItem());
        }

        setItems(mergedItems);
        setItemType(HealthSummaryItem.class);
        ImmunizationsFragment.super.updateView();
    }

    private boolean needsNoImmunizationsNotice() {
        // True only with at least one screening and no immunizations (null or empty). For example,
        // 2 screenings and 0 immunizations add the notice, while 0 screenings never add it.
        return getScreenings() != null && getScreenings().size() != 0 && (getImmunizations() == null || getImmunizations().size() == 0);
    }

}
