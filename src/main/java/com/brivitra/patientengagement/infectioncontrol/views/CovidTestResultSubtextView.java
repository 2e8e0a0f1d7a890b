package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusActionListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlStrings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the most recent test's details plus a history list of the other resulted tests. bindResult
 * only ever hides views and appends history rows, so an instance is meant to be bound once;
 * binding it again would keep earlier hidden views and duplicate the rows.
 */
public class CovidTestResultSubtextView extends LinearLayout {
    private PatientContext patientContext;
    private CovidStatusActionListener actionListener;

    private MyChartTextView resultsHeader;
    private MyChartTextView testSubtext;
    private LinearLayout testDetailsContainer;
    private MyChartTextView subtextName;
    private MyChartTextView subtextStatus;
    private MyChartTextView collectedLabel;
    private MyChartTextView collectedText;
    private MyChartTextView resultedLabel;
    private MyChartTextView resultedText;
    private MyChartTextView performedText;
    private LinearLayout fullDetailsLink;
    private ImageView fullDetailsLinkIcon;
    private LinearLayout historyResults;
    private LinearLayout historyResultsList;
    private MyChartTextView historyResultsDisclaimer;
    private LinearLayout allResultsButton;
    private ImageView allResultsButtonImage;
    private View disclaimerDivider;
    private CovidStatus covidStatus;

    /**
     * Inflates right away, so the views exist before bindResult. actionListener may be null;
     * bindResult then hides the full-details link.
     */
    public CovidTestResultSubtextView(@NonNull Context context, PatientContext patientContext, CovidStatusActionListener actionListener) {
        super(context);
        this.patientContext = patientContext;
        this.actionListener = actionListener;
        bindViews(context);
    }

    /**
     * bindViews inflates this layout, so every id it looks up must exist in it.
     */
    int getLayoutId() {
        return R.layout.covid_status_test_result_subtext;
    }

    /**
     * Constructs a formatted date string. If hasTimeZone is true, the date and time
     * are combined with the time zone code, otherwise only the date is returned.
     *
     * @param date         Date to format
     * @param hasTimeZone  Indicates if there is a time zone. There are cases where the time zone may be missing.
     * @param timezoneCode Abbreviated time zone code. i.e. EDT, EST
     */
    private String formatDate(Date date, boolean hasTimeZone, String timezoneCode) {
        // The date-time resource takes two arguments: the formatted date and time first, then the
        // zone code. Without a zone, only the date is shown.
        String patternStr;
        if (hasTimeZone) {
            patternStr = DateUtil.getFormattedDate(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES);
            Object[] dateStrArr = new Object[2];
            dateStrArr[0] = patternStr;
            dateStrArr[1] = timezoneCode;
            return getResources().getString(R.string.wp_infection_control_covid_test_subtext_date_time_with_timezone, dateStrArr);
        }
        // otherwise only the date
        return DateUtil.getFormattedDate(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
    }

    /**
     * Inflates the layout and binds its views.
     */
    private void bindViews(@NonNull Context context) {
        // Passing this as the root attaches the layout to this view, so the lookups below search
        // this view's own children.
        View layout = View.inflate(context, getLayoutId(), this);
        resultsHeader = layout.findViewById(R.id.wp_covid_status_results_header);
        testSubtext = layout.findViewById(R.id.wp_covid_status_test_subtext);
        testDetailsContainer = layout.findViewById(R.id.wp_covid_status_test_details_container);
        subtextName = layout.findViewById(R.id.wp_covid_status_test_subtext_name);
        subtextStatus = layout.findViewById(R.id.wp_covid_status_test_subtext_status);
        collectedLabel = layout.findViewById(R.id.wp_covid_status_test_subtext_collected_label);
        collectedText = layout.findViewById(R.id.wp_covid_status_test_subtext_collected);
        resultedLabel = layout.findViewById(R.id.wp_covid_status_test_subtext_resulted_label);
        resultedText = layout.findViewById(R.id.wp_covid_status_test_subtext_resulted);
        performedText = layout.findViewById(R.id.wp_covid_status_test_subtext_performed);
        fullDetailsLink = layout.findViewById(R.id.wp_covid_status_view_full_test_details_link);
        fullDetailsLinkIcon = layout.findViewById(R.id.wp_covid_status_view_full_test_details_link_icon);
        historyResults = layout.findViewById(R.id.wp_covid_status_hx_results);
        historyResultsList = layout.findViewById(R.id.wp_covid_status_hx_results_list);
        historyResultsDisclaimer = layout.findViewById(R.id.wp_covid_status_hx_results_disclaimer);
        disclaimerDivider = layout.findViewById(R.id.wp_covid_status_disclaimer_divider);
        allResultsButton = layout.findViewById(R.id.wp_covid_status_all_results_button);
        allResultsButtonImage = layout.findViewById(R.id.wp_covid_status_all_results_button_image);
    }

    /**
     * Opens the link for COVID 19 Test Results page in Results area
     */
    private void openTestResultsLink(IDeepLinkComponentAPI deepLinkComponentAPI, View view) {
        // A null API makes the click do nothing; the button stays visible.
        if (deepLinkComponentAPI != null) {
            String url = deepLinkComponentAPI.createDeepLink(DeepLinkFeatureIdentifier.TEST_RESULTS2, null).getUrl();
            Map<DeepLinkParam, String> params = new HashMap<>();
            // Without a patient, the link is opened with no WprId parameter.
            if (patientContext.getPatient() != null) {
                params.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
            }
            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            deepLinkComponentAPI.handleUrlWithFilter(getContext(), url, params, options);
        }
    }

    /**
     * Passes the clicked test result to the action listener to show its details
     */
    private void onDetailsClick(final CovidTestResult testResult, View view) {
        actionListener.onTestResultDetailsClicked(testResult);
    }

    /**
     * Method to bind the test result to the row called "My Test Details".
     */
    private void bindResultDetails(CovidTestResult testResult, String orgName) {
        subtextName.setText(testResult.getTestName());
        // The status comes from covidStatus, not from testResult, so covidStatus must be assigned
        // before this runs.
        subtextStatus.setText(InfectionControlStrings.getTestingStatusText(getContext(), covidStatus.getTestingStatus()));
        // A blank performer falls back to the organization name passed in.
        String performedString = !StringUtils.isBlank(testResult.getPerformedBy()) ? testResult.getPerformedBy() : orgName;
        performedText.setText(performedString);
        Date collectedDate = testResult.getCollectedInstant();
        // A missing date hides both its label and its value rather than leaving an empty row.
        if (collectedDate != null) {
            collectedText.setText(formatDate(collectedDate, testResult.hasCollectedTimeZone(), testResult.getCollectedTimeZone()));
        } else {
            collectedLabel.setVisibility(View.GONE);
            collectedText.setVisibility(View.GONE);
        }
        Date resultedDate = testResult.getResultedDate();
        if (resultedDate != null) {
            resultedText.setText(formatDate(resultedDate, testResult.hasResultedTimeZone(), testResult.getResultedTimeZone()));
        } else {
            resultedLabel.setVisibility(View.GONE);
            resultedText.setVisibility(View.GONE);
        }
    }

    /**
     * Populates the history list with the resulted tests. Hides the history section if none of the tests is resulted.
     * Hides the disclaimer and divider if the disclaimer should not be shown, and hides the all results button
     * if the patient has no access to lab results.
     *
     * @param recentTestResults The list of tests results that hasn't been shown yet
     * @param showDisclaimer    true if the disclaimer should be shown, otherwise false
     */
    private void bindHistoryList(List<CovidTestResult> recentTestResults, boolean showDisclaimer) {
        // Hidden when no test is resulted. An empty list already fails hasResultedItem, so the
        // isEmpty check only short-circuits.
        if (recentTestResults.isEmpty() || !(hasResultedItem(recentTestResults))) {
            historyResults.setVisibility(View.GONE);
            return;
        }
        // Looked up once and captured by the button's click listener; it may be null.
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        for (final CovidTestResult historyTestResult : recentTestResults) {
            // Only resulted tests get a row, so pending entries in the list are skipped.
            if (historyTestResult.getTestingStatus().isResulted()) {
                PersonalNotesManager resultsItem = new PersonalNotesManager(getContext());
                resultsItem.setTestResult(historyTestResult);
                // A result without its own organization uses the status-level organization.
                resultsItem.setOrg(historyTestResult.getOrganization() != null ? historyTestResult.getOrganization() : covidStatus.getOrganization());
                resultsItem.setOnClickListener(view -> onHistoryItemClick(historyTestResult, view));
                historyResultsList.addView(resultsItem);
            }
        }
        if (!showDisclaimer) {
            historyResultsDisclaimer.setVisibility(View.GONE);
            disclaimerDivider.setVisibility(View.GONE);
        }
        // The all-results button needs the "LABS" security point. When it is hidden, the divider
        // goes too, so no divider is left dangling.
        if (patientContext.getPatient() != null && patientContext.getPatient().hasSecurityPoint("LABS")) {
            allResultsButton.setOnClickListener(view -> openTestResultsLink(deepLinkComponentAPI, view));
        } else {
            allResultsButton.setVisibility(View.GONE);
            disclaimerDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Method to check if the covid test result has details, the covid test status is classified as resulted,
     * the covid status result is old and the isCompact parameter has passed as True
     *
     * @param mostRecentCovidResult Most recent(latest) covid result
     * @param testingStatus         COVID-19 status for the organization and associated providers
     * @param covidStatus           Current COVID status
     * @param isCompact             i.e. whether or not to render in compact mode
     */
    static public boolean canShowCustomSubtext(CovidTestResult mostRecentCovidResult, CovidTestingStatus testingStatus, CovidStatus covidStatus, boolean isCompact) {
        // True only for a compact view of an old, resulted result that has details. The result
        // must not be null, because it is dereferenced first.
        return mostRecentCovidResult.hasResultDetails() && testingStatus.isResulted() && covidStatus.isResultOld() && isCompact;
    }

    /**
     * Method to check if History result list has one of the covid test is classified as Resulted
     *
     * @param recentTestResults a list of the most recent test results
     * @return A boolean whether of not hasResultedItem
     */
    private boolean hasResultedItem(List<CovidTestResult> recentTestResults) {
        // Each result must have a non-null testing status.
        for (final CovidTestResult covidTestResult : recentTestResults) {
            if (covidTestResult.getTestingStatus().isResulted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the clicked history test result to the action listener
     */
    private void onHistoryItemClick(CovidTestResult testResult, View view) {
        if (actionListener != null) {
            actionListener.onTestResultDetailsClicked(testResult);
        }
    }

    /**
     * Method to binds test result details for rendering the UI components:
     * <p>
     * Name and status for the test.
     * Organization that performed the test.
     * Date and time the test was performed.
     * Date and time the test is resulted.
     * Subtext for the test result button.
     * Disclaimer (Show the disclaimer view)
     *
     * @param mostRecentCovidResult Most recent(latest) COVID Result
     * @param testingStatus         COVID-19 Status for the organization and associated providers
     * @param subtextMsg            Subtext for the test result button
     * @param covidStatus           Current COVID status including the recent test results
     * @param patientOrgName        Current Organization name
     * @param theme                 The wp theme to bind to
     * @param isCompact             i.e. whether or not to render in compact mode
     */
    public void bindResult(@Nullable final CovidTestResult mostRecentCovidResult,
                           final CovidTestingStatus testingStatus,
                           final String subtextMsg,
                           CovidStatus covidStatus,
                           String patientOrgName,
                           final IPETheme theme,
                           final boolean isCompact) {
        // With no result the whole view is hidden and covidStatus stays unset.
        if (mostRecentCovidResult == null) {
            setVisibility(View.GONE);
        } else {
            // Must come before bindResultDetails, which reads covidStatus.
            this.covidStatus = covidStatus;

            // theme must not be null here.
            int linkColor = theme.getTextStyle(FontRamp.Link).getTextColor(false);
            allResultsButtonImage.setColorFilter(linkColor);

            // Resulted and not older than the status's threshold. This drives the details rows,
            // the full-details link, and whether the result is dropped from history.
            boolean hasMostRecentResult = testingStatus.isResulted() && !covidStatus.isResultOld();
            // Three cases. A recent resulted result with details shows the details rows. An old
            // one with details hides both header and details, leaving only the history. Anything
            // else shows subtextMsg, and the header stays only if resulted.
            if (mostRecentCovidResult.hasResultDetails() && testingStatus.isResulted()) {
                testSubtext.setVisibility(View.GONE);
                if (hasMostRecentResult) {
                    bindResultDetails(mostRecentCovidResult, patientOrgName);
                } else {
                    testDetailsContainer.setVisibility(View.GONE);
                    resultsHeader.setVisibility(View.GONE);
                }
            } else {
                testSubtext.setText(subtextMsg);
                testDetailsContainer.setVisibility(View.GONE);
                if(!testingStatus.isResulted()){
                    resultsHeader.setVisibility(View.GONE);
                }
            }
            //hide if we are in compact mode
            //hide if there is no listener or no current result to show details for
            if (isCompact || actionListener == null || !hasMostRecentResult) {
                fullDetailsLink.setVisibility(View.GONE);
            } else {
                fullDetailsLinkIcon.setColorFilter(linkColor);
                fullDetailsLink.setOnClickListener(view -> onDetailsClick(mostRecentCovidResult, view));
            }
            // Show the remaining test results in the history list unless there are none or we are in compact mode.
            List<CovidTestResult> recentResults = new ArrayList<>(covidStatus.getTestResults());
            if (hasMostRecentResult) {
                // Only a recent result is removed, since it is already shown above. An old one
                // stays in the history list. remove relies on equals and drops the first match
                // only.
                recentResults.remove(mostRecentCovidResult);
            }
            // Compact mode never shows history, even when results remain.
            if (recentResults.size() <= 0 || isCompact) {
                historyResults.setVisibility(View.GONE);
            } else {
                bindHistoryList(recentResults, covidStatus.shouldShowDisclaimer());
            }
        }
    }
}
