// One earlier COVID test in the test result card's history list: the test, its result and date, and the organization that reported it.
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlStrings;

/**
 * A three-line row built in code: the test name, the status with an optional collection date, and
 * the reporting organization.
 */
public class PersonalNotesManager extends LinearLayout {
    private final TextView nameView;
    private final TextView resultView;
    private final TextView orgView;

    public PersonalNotesManager(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Vertical padding only, from the same dimension as the sync rows, so list items line up
        // across cards.
        int padding = getResources().getDimensionPixelSize(R.dimen.wp_infection_control_item_padding);
        setPadding(0, padding, 0, padding);
        nameView = new TextView(context);
        resultView = new TextView(context);
        orgView = new TextView(context);
        addView(nameView);
        addView(resultView);
        addView(orgView);
    }

    /**
     * Builds the result line from the testing status text; when a collection instant exists, the
     * status and a medium month-date-year date are put into one formatted string, otherwise the
     * status text stands alone.
     */
    public void setTestResult(@NonNull CovidTestResult testResult) {
        nameView.setText(testResult.getTestName());
        String result = InfectionControlStrings.getTestingStatusText(getContext(), testResult.getTestingStatus());
        // A missing collection instant skips the date entirely rather than formatting null.
        if (testResult.getCollectedInstant() != null) {
            result = getContext().getString(R.string.wp_infection_control_test_history_item_result, result,
                    DateUtil.formatDate(testResult.getCollectedInstant(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
        }
        resultView.setText(result);
    }

    /**
     * Same rules as the banner's organization line: a null organization or a null name hides the
     * line. No click listener is set here, so the row's organization is never tappable.
     */
    public void setOrg(@Nullable PEOrganizationInfo org) {
        if (org == null || org.getOrganizationName() == null) {
            orgView.setVisibility(GONE);
            return;
        }
        orgView.setText(getContext().getString(R.string.wp_infection_control_banner_org_source, org.getOrganizationName()));
        orgView.setVisibility(VISIBLE);
    }
}
