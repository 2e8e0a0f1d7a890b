/*
 * Renders a COVID test-result banner card from a CovidStatus. applyStatus stores the theme and
 * status, takes the first test result as the most recent, picks which organization to show, and
 * hands these to bindStatusText. That method turns the testing status into status text, subtext
 * and an optional color. It then calls bindTestSubtext, which may attach a
 * CovidTestResultSubtextView, before the base bindStatus call. The theme and status fields must be
 * set before bindStatusText runs, because bindTestSubtext reads both.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusActionListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlStrings;

import java.util.List;

public class TestResultsCardView extends InfectionControlBannerView {
    /**
     * Every status branch passes this same icon to bindStatus.
     */
    private final int resultIcon = R.drawable.status_test_result;
    private IPETheme theme;
    private CovidStatus status;

    public TestResultsCardView(@NonNull Context context, PatientContext patientContext, CovidStatusActionListener actionListener, boolean isCompact) {
        super(context, patientContext, actionListener, isCompact);
    }

    /**
     * Method to bind the custom test subtext
     *
     * @param mostRecentCovidResult Most recent(latest) Covid result
     * @param testingStatus         COVID-19 status for the organization and associated providers
     * @param subtextMsg            Subtext for the test result button
     * @param patientOrgName        Current Organization name
     * @param isCompact             Whether or not to render in compact mode
     */
    private void bindTestSubtext(@Nullable final CovidTestResult mostRecentCovidResult, final CovidTestingStatus testingStatus, final String subtextMsg, final String patientOrgName, final boolean isCompact) {
        // With no result, or before applyStatus has set the theme, nothing is attached and the
        // custom subtext container is left as it was.
        if (mostRecentCovidResult != null && this.theme != null) {

            // The container is hidden only when canShowCustomSubtext holds: the result has
            // details, is resulted and is old, and the card is compact.
            if (CovidTestResultSubtextView.canShowCustomSubtext(mostRecentCovidResult, testingStatus, status, isCompact)) {
                customSubtextContainer.setVisibility(View.GONE);
            } else {
                // A new subtext view is built on each bind, with the base class's session context
                // and listener.
                CovidTestResultSubtextView subText = new CovidTestResultSubtextView(getContext(), this.sessionContext, actionListener);
                subText.bindResult(mostRecentCovidResult, testingStatus, subtextMsg, status, patientOrgName, this.theme, isCompact);
                super.setCustomSubtext(subText);
            }
        }
    }

    /**
     * Method Construct the status text and subtext that is relative to most recent Covid result
     *
     * @param testingStatus          COVID-19 status for the organization and associated providers
     * @param mostRecentCovidResult  Most recent(latest) Covid result
     * @param isOlderThanXDays       Indicates if the results of the current test are older than certain days
     * @param olderThanDaysThreshold The threshold of days to evaluate
     * @param patientOrgName         Current Organization name
     * @param isCompact              Whether or not to render in compact mode
     */
    private void bindStatusText(final CovidTestingStatus testingStatus, @Nullable final CovidTestResult mostRecentCovidResult, final boolean isOlderThanXDays, final int olderThanDaysThreshold, final String patientOrgName, final boolean isCompact) {
        String statusText;
        String subText = "";
        // Without a result, the org name and collected date below become empty strings, so the
        // pending subtext is formatted with empty arguments.
        boolean hasRecentResult = mostRecentCovidResult != null;
        Integer color = null;
        final String mostRecentOrgName = hasRecentResult ? mostRecentCovidResult.getOrganizationName() : "";
        final String collectedDate = hasRecentResult ? DateUtil.getFormattedDate(mostRecentCovidResult.getCollectedInstant(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";
        switch (testingStatus) {
            case Pending:
                statusText = InfectionControlStrings.getTestingStatusText(getContext(), testingStatus);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_pending_subtext, mostRecentOrgName, patientOrgName, collectedDate);
                break;
            case NotDetected:
                // The old-result wording needs a positive threshold. For example, an old result
                // with threshold 14 picks the plural form for 14 and inserts 14, leaving subText
                // empty and color null. With threshold 0, the time-based text and subtext are used
                // even for an old result.
                if (isOlderThanXDays && olderThanDaysThreshold > 0) {
                    statusText = getContext().getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_tested_but_old, olderThanDaysThreshold, olderThanDaysThreshold);
                } else {
                    statusText = InfectionControlStrings.getTestStatusWithTime(getContext(), testingStatus, mostRecentCovidResult);
                    subText = getContext().getString(R.string.wp_infection_control_covid_test_status_not_detected_subtext, patientOrgName, collectedDate);
                }
                break;
            case Detected:
                if (isOlderThanXDays && olderThanDaysThreshold > 0) {
                    statusText = getContext().getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_tested_but_old, olderThanDaysThreshold, olderThanDaysThreshold);
                } else {
                    statusText = InfectionControlStrings.getTestStatusWithTime(getContext(), testingStatus, mostRecentCovidResult);
                    subText = getContext().getString(R.string.wp_infection_control_covid_test_status_detected_subtext, patientOrgName, collectedDate);
                    // Only a Detected result that is not shown as old gets the danger color; every
                    // other branch leaves color null for bindStatus.
                    color = InfectionControlHelper.DANGER_COLOR;
                }
                break;
            // Any status other than Pending, NotDetected and Detected uses the generic status text
            // and a subtext naming only the patient's organization.
            default:
                statusText = InfectionControlStrings.getTestingStatusText(getContext(), testingStatus);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown_subtext_with_org, patientOrgName);
                break;
        }
        // The same subText string goes both to the subtext view, as its message, and to
        // bindStatus.
        bindTestSubtext(mostRecentCovidResult, testingStatus, subText, patientOrgName, isCompact);
        super.bindStatus(statusText, subText, resultIcon, color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyStatus(@NonNull final CovidStatus covidStatus, final IPETheme theme) {
        this.theme = theme;
        this.status = covidStatus;
        super.setTheme(theme);
        List<CovidTestResult> covidTestResults = covidStatus.getTestResults();
        // Element 0 is treated as the most recent result; an empty list gives null, which
        // bindStatusText and bindTestSubtext handle as having no result.
        CovidTestResult mostRecentCovidResult = covidTestResults.isEmpty() ? null : covidTestResults.get(0);
        PEOrganizationInfo org;
        // The result's own organization is used only when it exists and the result is not old;
        // otherwise the status-level organization is used, and it must be non-null because
        // getOrganizationName is called on it directly.
        if (mostRecentCovidResult != null && mostRecentCovidResult.getOrganization() != null && !covidStatus.isResultOld()) {
            org = mostRecentCovidResult.getOrganization();
        } else {
            org = covidStatus.getOrganization();
        }
        // The base class's readOnly flag is passed on as the compact-mode flag.
        bindStatusText(covidStatus.getTestingStatus(), mostRecentCovidResult, covidStatus.isResultOld(), covidStatus.getOldResultThresholdDays(), org.getOrganizationName(), readOnly);
        super.setOrg(org);
    }
}
