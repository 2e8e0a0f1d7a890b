// One organization in the vaccine sync's "learn more" list: its name and what the sync found there.
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncOrganizationInfo;

/**
 * A plain two-line row built in code, with no layout file: the organization name, then one of
 * three result messages.
 */
public class OrganizationSyncRowView extends LinearLayout {
    private final TextView nameView;
    private final TextView resultView;

    public OrganizationSyncRowView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The same item padding as the test history rows, applied only above and below.
        int padding = getResources().getDimensionPixelSize(R.dimen.wp_infection_control_item_padding);
        setPadding(0, padding, 0, padding);
        nameView = new TextView(context);
        resultView = new TextView(context);
        addView(nameView);
        addView(resultView);
    }

    public void bind(@NonNull QueryAndSyncOrganizationInfo info) {
        nameView.setText(info.getOrganizationName());
        int result;
        // Failure is checked first, so an organization that failed gets the failed text even if it
        // also reports unreconciled vaccines; only a success without unreconciled vaccines shows
        // the updated text.
        if (!info.isSuccess()) {
            result = R.string.wp_infection_control_sync_org_failed;
        } else if (info.hasUnreconciledVaccines()) {
            result = R.string.wp_infection_control_sync_org_unreconciled;
        } else {
            result = R.string.wp_infection_control_sync_org_updated;
        }
        resultView.setText(result);
    }
}
