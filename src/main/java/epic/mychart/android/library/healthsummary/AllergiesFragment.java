/*
 * Shows allergies in three sections, reconciled, added and removed, each a header adapter followed
 * by an AllergiesAdapter, all chained in one ConcatAdapter. loadData requests the allergies. On
 * success it sets the base fragment's items, splits them by status into unchangedItems, addedItems
 * and removedItems, records the banner flag, community items and item type, then calls updateView.
 * A failure only shows a snackbar error.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.List;

/**
 * A fragment to display an Allergies Health Summary utility.
 */
public class AllergiesFragment extends HealthSummaryFragment<Allergy> {

    @Override
    int getEmptyTextId() {
        return R.string.wp_allergies_empty;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        Context context = getContext();
        // Adapters are listed in on-screen order, and each header is given a flag saying whether
        // the list of the section below it is empty.
        return new ConcatAdapter(
                new HealthSummaryHeaderAdapter(context, R.string.wp_allergies_header_reconciled, unchangedItems.isEmpty()),
                new AllergiesAdapter(context, unchangedItems),
                new HealthSummaryHeaderAdapter(context, R.string.wp_allergies_header_added, addedItems.isEmpty()),
                new AllergiesAdapter(context, addedItems),
                new HealthSummaryHeaderAdapter(context, R.string.wp_allergies_header_removed, removedItems.isEmpty()),
                new AllergiesAdapter(context, removedItems));
    }

    @Override
    void loadData() {
        HealthSummaryRequests.loadAllergies(new HealthSummaryRequests.AllergiesCallback() {
            @Override
            public void onSuccess(List<Allergy> allergies, List<String> oldAllergies, boolean needsRefreshBanner) {
                // Order matters: the status split works on the items just set, and updateView
                // comes last, after the banner flag, community items and item type are in place.
                setItems(allergies);
                splitItemsByStatus();
                setShowRefreshBanner(needsRefreshBanner);
                setCommunityItems(oldAllergies);
                setItemType(Allergy.class);
                updateView();
            }

            @Override
            public void onFailure(WebServiceResult error) {
                View view = getView();
                // The callback can arrive after the fragment's view is gone; with no view there is
                // nothing to show the snackbar on.
                if (view == null) {
                    return;
                }
                ViewHelper.showSnackbarError(view);
            }
        });
    }
}
