/*
 * Renders a COVID vaccine status card and, below it, an alert banner that offers to query an
 * immunization registry or sync external vaccine records. bindStatus picks the summary text, the
 * icon, the dose dates and one row per vaccine from the status, then showActionsForSyncState picks
 * a banner. The banner reads QueryAndSyncInfo when the organization has the H2G_COVID_VACCINE_SYNC
 * feature, and QueryInfo otherwise. Button clicks start web service calls. Their results go
 * through handleSyncInfo or handleQueryInfo, which poll again through a Handler while the state
 * stays InProgress, up to a retry limit. The stored status, retryCount and the flags set during
 * binding are shared by every banner, click handler and web service callback, so bindStatus must
 * run before any of them.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.VaccineSyncLearnMoreSheet;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusActionListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncExternalCovidVaccinesResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncInfo;
import com.brivitra.patientengagement.infectioncontrol.models.QueryImmunizationRegistryResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryInfo;
import com.brivitra.patientengagement.infectioncontrol.models.RegistryQueryStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlStrings;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidWebServiceFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View to show COVID vaccine status.
 */
public class CovidVaccineStatusView extends InfectionControlBannerView {

    /**
     * Every argument goes to the banner superclass; this constructor stores nothing itself.
     */
    public CovidVaccineStatusView(@NonNull Context context,
                           @NonNull final PatientContext patientContext,
                           @Nullable CovidStatusActionListener actionListener, boolean readOnly) {
        super(context, patientContext, actionListener, readOnly);
    }

    /**
     * Icon resource handed to setContent. It starts as the plain syringe, and bindStatus can
     * switch it to the warning syringe or the check circle.
     */
    private int iconRes = R.drawable.syringe;

    /**
     * The status from the most recent bindStatus call, and null before the first one, which is why
     * most helpers check it. handleSyncInfo and handleQueryInfo write fresh query info into this
     * object, so later banners and polls read the updated state.
     */
    private CovidStatus status;

    /**
     * Copied from the requestSubmitted argument of bindStatus. When true, showActionsForSyncState
     * shows the submitted alert ahead of every other banner choice.
     */
    private boolean syncRequested = false;

    /**
     * Set to true by populateVaccineList when a non-external vaccine is pending reconciliation.
     * While true, showActionsForSyncState shows no query or sync banner.
     */
    private boolean hasPendingReconcile = false;

    /**
     * Counts the polls made since the last request that showed the loading alert. handleSyncInfo
     * and handleQueryInfo stop polling once it reaches 10.
     */
    private int retryCount = 0;

    /**
     * Theme and state are stored first because populateVaccineList and the banner helpers read
     * them. For the NotStarted, InProgress and Completed cases, the vaccine list is built before
     * showActionsForSyncState, because building it sets hasPendingReconcile, which can suppress
     * the banner. The Unknown case shows a warning banner text and builds no rows or actions.
     */
    public void bindStatus(@NonNull CovidStatus status, @NonNull IPETheme theme, boolean requestSubmitted) {
        setTheme(theme);
        this.status = status;
        this.syncRequested = requestSubmitted;
        String statusText;
        String subtext = null;
        String nextDateText = null;
        String lastDoseDateText = null;
        final Context context = getContext();
        switch (status.getVaccineStatus()) {
            case Unknown:
                statusText = formatStatusSummary(context, status);
                subtext = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown_subtext);
                super.setBannerText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_incomplete_banner_text), AlertType.WARNING);
                break;
            case NotStarted:
                statusText = formatStatusSummary(context, status);
                // If a NotStarted status already holds vaccine records, those rows replace the
                // generic subtext naming the organization.
                if (this.status.getVaccines().size() > 0) {
                    populateVaccineList(this.status.getVaccines(), theme);
                } else {
                    subtext = getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started_subtext_with_org, status.getOrgName());
                }
                showActionsForSyncState();
                break;
            case InProgress:
                statusText = formatStatusSummary(context, status);
                // A missing next date gives null, so setContent gets no next-date line. Otherwise
                // isBooster picks booster wording over next-dose wording for the same formatted
                // date.
                nextDateText = status.getNextDate() != null ? status.isBooster() ? formatNextBoosterDate(status.getNextDate()) : formatNextDoseDate(status.getNextDate()) : null;
                lastDoseDateText = status.getLastDoseDate() != null ? formatLastDoseDate(status.getLastDoseDate()) : null;
                populateVaccineList(status.getVaccines(), theme);
                // The warning syringe appears only when the organization supports reconciliation
                // and the status needs it. The content description is set so screen readers
                // announce the warning icon.
                if (sessionContext != null
                        && sessionContext.getOrganization() != null
                        && sessionContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION)
                        && this.status.needsReconciliation()) {
                    iconRes = R.drawable.syringe_yield;
                    iconView.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                }
                showActionsForSyncState();
                break;
            case Completed:
                statusText = formatStatusSummary(context, status);
                populateVaccineList(status.getVaccines(), theme);
                if (sessionContext != null
                        && sessionContext.getOrganization() != null
                        && sessionContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION)
                        && this.status.needsReconciliation()) {
                    iconRes = R.drawable.syringe_yield;
                    iconView.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                }
                // This check runs after the reconciliation check, so a complete status replaces
                // any warning icon with the check circle and clears the warning description.
                if (status.isComplete()) {
                    titleView.setTextColor(InfectionControlHelper.SUCCESS_COLOR);
                    iconRes = R.drawable.wp_icon_circle_check;
                    iconView.setContentDescription(null);
                }
                nextDateText = status.getNextDate() != null ? status.isBooster() ? formatNextBoosterDate(status.getNextDate()) : formatNextDoseDate(status.getNextDate()) : null;
                lastDoseDateText = status.getLastDoseDate() != null ? formatLastDoseDate(status.getLastDoseDate()) : null;
                showActionsForSyncState();
                break;
            // Any other vaccine status hides the whole view and returns before setContent and
            // setOrg, so the earlier content is left unchanged.
            default:
                setVisibility(GONE);
                return;
        }
        // Any of the three date or subtext strings may be null here. For example, an Unknown
        // status passes only the summary and its subtext.
        super.setContent(statusText, nextDateText, lastDoseDateText, subtext, iconRes, null);
        super.setOrg(status.getOrganization());
    }


    /**
     * Builds a vertical layout with one CovidVaccineItemView per vaccine and installs it as the
     * custom subtext. It returns without change when the list is null or empty, or when session,
     * status or theme is missing. The subtext is expanded when a vaccine is external, a vaccine is
     * pending reconciliation, or the organization reports that reconciliation is needed. For
     * example, one internal vaccine plus one external vaccine gives an expanded subtext.
     */
    private void populateVaccineList(@Nullable List<CovidAdministeredVaccine> vaccineList, @NonNull IPETheme theme) {
        if (vaccineList == null || vaccineList.isEmpty() || sessionContext == null || status == null || theme == null) {
            return;
        }
        boolean shouldShowBullet = false;
        LinearLayout vaccinesLayout = new LinearLayout(getContext());
        vaccinesLayout.setOrientation(LinearLayout.VERTICAL);
        for (CovidAdministeredVaccine vaccine : vaccineList) {
            CovidVaccineItemView vaccineView = new CovidVaccineItemView(getContext(), sessionContext, status, actionListener);
            // The onboarding flag depends only on status and session, so every row in one call
            // gets the same value.
            vaccineView.bind(vaccine, InfectionControlHelper.shouldShowOnboarding(status, sessionContext), theme, readOnly);
            vaccinesLayout.addView(vaccineView);
            // This is an else-if, so an external vaccine that is also pending reconciliation does
            // not set hasPendingReconcile.
            if (vaccine.isExternal()) {
                shouldShowBullet = true;
            } else if (vaccine.isPendingReconciliation()) {
                hasPendingReconcile = true;
                shouldShowBullet = true;
            }
        }
        // The layout is installed before the reconciliation check, so that check can only change
        // whether the subtext is expanded.
        super.setCustomSubtext(vaccinesLayout);
        IPEOrganization organization = sessionContext.getOrganization();
        if (organization != null && organization.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION)
                && status.needsReconciliation()) {
            shouldShowBullet = true;
        }
        // This method only ever expands the subtext. A false flag leaves the superclass's current
        // collapsed state as it is.
        if (shouldShowBullet) {
            super.setSubtextCollapsed(false);
        }
    }

    /**
     * Returns without showing a banner when the view is read-only, session or status is missing,
     * the organization lacks COVID_REGISTRY_QUERY, or the chosen info is absent or disabled. Past
     * those checks, the choices go in this order: a sync requested at bind time, then a submitted
     * request, then a banner for the query state. That last step runs only when no vaccine request
     * and no reconciliation is pending. When either is pending, no banner is shown at all.
     */
    private void showActionsForSyncState() {
        if (readOnly) {
            return;
        }
        if (sessionContext == null) {
            return;
        }
        IPEOrganization organization = sessionContext.getOrganization();
        if (organization == null || !organization.isFeatureAvailable(SupportedFeature.COVID_REGISTRY_QUERY)) {
            return;
        }
        if (status == null) {
            return;
        }
        // mvlSync decides which info object drives the banners: QueryAndSyncInfo when true,
        // QueryInfo when false.
        boolean mvlSync = organization.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC);
        QueryInfo queryInfo = status.getQueryInfo();
        QueryAndSyncInfo queryAndSyncInfo = status.getQueryAndSyncInfo();
        // After this check, the info object for the chosen path is non-null and enabled, so the
        // switches below can read its status directly.
        if (!checkQueryNeeded(queryInfo, queryAndSyncInfo, mvlSync)) {
            return;
        }
        if (syncRequested) {
            requestVaccineSync();
        } else if (status.isVaccineRequestSubmitted()) {
            showRequestSubmitted();
        } else if (!status.hasPendingVaccineRequest() && !hasPendingReconcile) {
            if (mvlSync) {
                // InProgress resumes polling and shows the loading alert. Finished states show
                // their result banners. Disabled falls back to the reconciliation banner, and any
                // other state lets handleSyncStatus pick a default banner.
                switch (queryAndSyncInfo.getStatus()) {
                    case InProgress:
                        requestSync(true);
                        break;
                    case CompleteNewData:
                        showSyncSuccess(true);
                        break;
                    case CompleteNoData:
                        showSyncResultBanner();
                        break;
                    case Disabled:
                        showReconciliationBanner();
                        break;
                    default:
                        handleSyncStatus(queryAndSyncInfo);
                }
            } else {
                // This mirrors the sync switch for the registry path, using the registry banners
                // and showDefaultQueryBanner as the fallback.
                switch (status.getQueryInfo().getStatus()) {
                    case InProgress:
                        queryImmunizationRegistry(true);
                        break;
                    case CompleteNewData:
                        showSyncSuccess(false);
                        break;
                    case CompleteNoData:
                        showQueryFailedBanner();
                        break;
                    case Disabled:
                        showReconciliationBanner();
                        break;
                    default:
                        showDefaultQueryBanner();
                }
            }
        }
    }

    /**
     * Looks only at the info that matches the path. For example, with mvlSync true and
     * queryAndSyncInfo null, the result is false even if queryInfo is enabled.
     */
    private boolean checkQueryNeeded(@Nullable QueryInfo queryInfo, @Nullable QueryAndSyncInfo queryAndSyncInfo, boolean mvlSync) {
        return mvlSync ? (queryAndSyncInfo != null && queryAndSyncInfo.isEnabled()) : (queryInfo != null && queryInfo.isEnabled());
    }

    /**
     * Chooses one of eight alerts from three flags: whether the sync failed, whether the sync
     * returned vaccines (which adds Learn More), and whether the status has non-blank details
     * (which adds Enter Details). The title uses sync wording when vaccines came back and query
     * wording when none did. For example, a failed sync with no vaccines but with details shows
     * the failed-query title with only the Enter Details button.
     */
    private void showSyncResultBanner() {
        Context context = getContext();
        if (status == null || context == null) {
            return;
        }
        QueryAndSyncInfo queryAndSyncInfo = status.getQueryAndSyncInfo();
        if (queryAndSyncInfo == null) {
            return;
        }
        boolean hasDetails = !StringUtils.isBlank(status.getDetails());
        String enterDetailsText = context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text);
        List<CovidAdministeredVaccine> vaccineList = queryAndSyncInfo.getVaccines();
        // Vaccines can be present even when isFailed is true, so Learn More may appear on the
        // failure alerts too.
        boolean showLearnMore = vaccineList != null && vaccineList.size() > 0;
        String learnMoreText = context.getString(R.string.wp_infection_control_learn_more_button);
        if (queryAndSyncInfo.isFailed()) {
            if (showLearnMore) {
                if (hasDetails) {
                    super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_failed_sync_title),
                            context.getString(R.string.wp_infection_control_failed_sync_try_again_or_enter_details),
                            enterDetailsText,
                            this::onEnterDetailsFailedSyncClick,
                            learnMoreText,
                            this::onLearnMoreFailedSyncClick,
                            AlertType.INFORMATIONAL);
                } else {
                    super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_failed_sync_title),
                            context.getString(R.string.wp_infection_control_failed_query_message),
                            null,
                            null,
                            learnMoreText,
                            this::onLearnMoreFailedNoDataClick,
                            AlertType.INFORMATIONAL);
                }
            } else if (hasDetails) {
                super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_failed_query_title),
                        context.getString(R.string.wp_infection_control_failed_sync_try_again_or_enter_details),
                        enterDetailsText,
                        this::onEnterDetailsFailedQueryClick,
                        null,
                        null,
                        AlertType.INFORMATIONAL);
            } else {
                // Failed, with no vaccines and no details: the alert has text only and no buttons.
                super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_failed_query_title),
                        context.getString(R.string.wp_infection_control_failed_query_message),
                        null,
                        null,
                        null,
                        null,
                        AlertType.INFORMATIONAL);
            }
        } else {
            if (showLearnMore) {
                if (hasDetails) {
                    super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_no_data_sync_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_enter_details),
                            enterDetailsText,
                            this::onEnterDetailsNoDataSyncClick,
                            learnMoreText,
                            this::onLearnMoreSyncClick,
                            AlertType.INFORMATIONAL);
                } else {
                    super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_no_data_sync_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_contact_provider),
                            null,
                            null,
                            learnMoreText,
                            this::onLearnMoreNoDataClick,
                            AlertType.INFORMATIONAL);
                }
            } else if (hasDetails) {
                super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_no_data_query_title),
                        context.getString(R.string.wp_infection_control_no_data_sync_enter_details),
                        enterDetailsText,
                        this::onEnterDetailsNoDataQueryClick,
                        null,
                        null,
                        AlertType.INFORMATIONAL);
            } else {
                // No data, no vaccines and no details: the alert is text only.
                super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_no_data_query_title),
                        context.getString(R.string.wp_infection_control_no_data_sync_contact_provider),
                        null,
                        null,
                        null,
                        null,
                        AlertType.INFORMATIONAL);
            }
        }
    }

    /**
     * Registry-path failure alert. Enter Details is offered only when the status has non-blank
     * details, and otherwise the alert has no button. It reads status without a null check, so it
     * relies on bindStatus having run.
     */
    private void showQueryFailedBanner() {
        if (!StringUtils.isBlank(status.getDetails())) {
            super.showAlert(getContext().getString(R.string.wp_infection_control_failed_query_title),
                    getContext().getString(R.string.wp_infection_control_failed_query_try_again_or_enter_details),
                    getContext().getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                    this::onEnterDetailsFailedRetryClick, AlertType.INFORMATIONAL);
        } else {
            super.showAlert(getContext().getString(R.string.wp_infection_control_failed_query_title),
                    getContext().getString(R.string.wp_infection_control_failed_query_message),
                    null, null, AlertType.INFORMATIONAL);
        }
    }

    /**
     * The secondary button always asks for an external sync. The primary button depends on the H2G
     * sync feature: with it, the click can run a query-and-sync; without it, the click retries the
     * registry query.
     */
    private void showDefaultQueryBanner() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        IPEOrganization organization = sessionContext.getOrganization();
        View.OnClickListener primaryButtonListener;
        if (organization != null && organization.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC)) {
            primaryButtonListener = this::onSyncOrEnterDetailsClick;
        } else {
            primaryButtonListener = this::onQueryOrSyncCheckClick;
        }
        super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_default_query_title),
                context.getString(R.string.wp_infection_control_default_query_message),
                context.getString(R.string.wp_infection_control_query_primary_button_text),
                primaryButtonListener,
                context.getString(R.string.wp_infection_control_query_secondary_button_text),
                this::onDefaultSecondaryClick,
                AlertType.INFORMATIONAL);
    }

    /**
     * showQueryBody picks the message used when both query and sync are available over the
     * sync-only message. The title and button labels are the same as in the default query banner.
     */
    private void showDefaultSyncBanner(boolean showQueryBody) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String bodyText = showQueryBody ? context.getString(R.string.wp_infection_control_default_query_and_sync_message)
                : context.getString(R.string.wp_infection_control_default_sync_message);
        super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_default_query_title),
                bodyText,
                context.getString(R.string.wp_infection_control_query_primary_button_text),
                this::onPrimarySyncClick,
                context.getString(R.string.wp_infection_control_query_secondary_button_text),
                this::onSyncSecondaryClick,
                AlertType.INFORMATIONAL);
    }

    /**
     * A progress alert without buttons, shown only when a query or sync starts with showLoading
     * true and not on each later poll.
     */
    private void showLoadingQuery() {
        super.showProgressAlert(getContext().getString(R.string.wp_infection_control_loading_query_title),
                getContext().getString(R.string.wp_infection_control_loading_query_message),
                null,
                null,
                AlertType.INFORMATIONAL,
                true);
    }

    /**
     * Learn More appears only on the sync path when the sync info lists vaccines. With mvlSync
     * false the info is forced to null, so the plain alert is used. Accessibility focus moves to
     * focusView 500 ms later.
     */
    private void showSyncSuccess(boolean mvlSync) {
        QueryAndSyncInfo queryAndSyncInfo = mvlSync ? status.getQueryAndSyncInfo() : null;
        List<CovidAdministeredVaccine> vaccineList = queryAndSyncInfo != null ? queryAndSyncInfo.getVaccines() : null;
        if (vaccineList != null && vaccineList.size() > 0) {
            super.showTwoButtonAlert(getContext().getString(R.string.wp_infection_control_success_query_title),
                    getContext().getString(R.string.wp_infection_control_success_query_message),
                    null,
                    null,
                    getContext().getString(R.string.wp_infection_control_learn_more_button),
                    this::onLearnMoreAlertClick,
                    AlertType.SUCCESS);
        } else {
            super.showAlert(getContext().getString(R.string.wp_infection_control_success_query_title),
                    getContext().getString(R.string.wp_infection_control_success_query_message),
                    null, null, AlertType.SUCCESS);
        }
        focusView.postDelayed(this::focusTitleAfterSuccess, 500);
    }

    /**
     * When the sync info lists vaccines, the two-button alert is shown only if details exist, and
     * the method returns either way, so the single-button alert never appears in that case.
     * Without listed vaccines, the single-button alert appears only if details exist. With no
     * details, no alert is shown.
     */
    private void showReconciliationBanner() {
        Context context = getContext();
        if (status == null || context == null) {
            return;
        }
        QueryAndSyncInfo queryAndSyncInfo = status.getQueryAndSyncInfo();
        if (queryAndSyncInfo != null) {
            List<CovidAdministeredVaccine> vaccineList = queryAndSyncInfo.getVaccines();
            if (vaccineList != null && vaccineList.size() > 0) {
                if (!StringUtils.isBlank(status.getDetails())) {
                    super.showTwoButtonAlert(context.getString(R.string.wp_infection_control_default_query_title),
                            context.getString(R.string.wp_infection_control_recon_enter_details),
                            context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                            this::onEnterDetailsReconClick,
                            getContext().getString(R.string.wp_infection_control_learn_more_button),
                            this::onLearnMoreReconClick,
                            AlertType.INFORMATIONAL);
                }
                return;
            }
        }
        if (!StringUtils.isBlank(status.getDetails())) {
            super.showAlert(context.getString(R.string.wp_infection_control_default_query_title),
                    context.getString(R.string.wp_infection_control_recon_enter_details),
                    context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                    this::onEnterDetailsDefaultClick,
                    AlertType.INFORMATIONAL);
        }
    }

    /**
     * Shows the request-submitted alert as a success and makes no web service call. Accessibility
     * focus moves to focusView 500 ms later.
     */
    private void requestVaccineSync() {
        super.showAlert(getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_title),
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_message),
                null, null, AlertType.SUCCESS);
        focusView.postDelayed(this::focusTitleAfterSubmit, 500);
    }

    /**
     * Uses the same title and message as requestVaccineSync, but as an informational alert and
     * without moving focus.
     */
    private void showRequestSubmitted() {
        super.showAlert(getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_title),
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_message),
                null, null, AlertType.INFORMATIONAL);
    }

    /**
     * Each Enter Details button has its own handler, and every one of them calls
     * actionListener.onEnterDetails.
     */
    private void onEnterDetailsFailedQueryClick(View unused) {
        actionListener.onEnterDetails();
    }

    private void onEnterDetailsFailedRetryClick(View unused) {
        actionListener.onEnterDetails();
    }

    private void onEnterDetailsFailedSyncClick(View unused) {
        actionListener.onEnterDetails();
    }

    private void onEnterDetailsNoDataQueryClick(View unused) {
        actionListener.onEnterDetails();
    }

    private void onEnterDetailsNoDataSyncClick(View unused) {
        actionListener.onEnterDetails();
    }

    private void onEnterDetailsDefaultClick(View unused) {
        actionListener.onEnterDetails();
    }

    private void onEnterDetailsReconClick(View unused) {
        actionListener.onEnterDetails();
    }

    /**
     * The two flags are passed to the learn-more sheet as isQueryResult and isSyncResult. Only the
     * success alert passes true for the first flag.
     */
    private void onLearnMoreAlertClick(View view) {
        openLearnMoreSheet(true, false);
    }

    /**
     * The failed-sync, no-data-sync and reconciliation alerts pass isSyncResult true.
     */
    private void onLearnMoreFailedSyncClick(View view) {
        openLearnMoreSheet(false, true);
    }

    /**
     * The no-data variants without sync data pass both flags false.
     */
    private void onLearnMoreFailedNoDataClick(View view) {
        openLearnMoreSheet(false, false);
    }

    private void onLearnMoreNoDataClick(View view) {
        openLearnMoreSheet(false, false);
    }

    private void onLearnMoreSyncClick(View view) {
        openLearnMoreSheet(false, true);
    }

    private void onLearnMoreReconClick(View view) {
        openLearnMoreSheet(false, true);
    }

    /**
     * Retries the query-and-sync with the loading alert when retry is available. In every other
     * case, including missing context, session, status or info, it shows the result banner, which
     * itself returns when status or info is null.
     */
    private void onPrimarySyncClick(View unused) {
        if (getContext() != null && sessionContext != null && status != null && status.getQueryAndSyncInfo() != null) {
            if (status.getQueryAndSyncInfo().isRetryAvailable()) {
                requestSync(true);
            } else {
                showSyncResultBanner();
            }
        } else {
            showSyncResultBanner();
        }
    }

    private void onSyncSecondaryClick(View unused) {
        requestExternalSync();
    }

    /**
     * Starts a query-and-sync only when the stored sync info says a query is available. Otherwise
     * it shows the sync result banner.
     */
    private void onSyncOrEnterDetailsClick(View unused) {
        if (status.getQueryAndSyncInfo() != null && status.getQueryAndSyncInfo().isQueryAvailable()) {
            requestSync(true);
        } else {
            showSyncResultBanner();
        }
    }

    /**
     * Retries the registry query only when the stored QueryInfo allows a retry. Otherwise it shows
     * the query-failed banner.
     */
    private void onQueryOrSyncCheckClick(View unused) {
        if (status.getQueryInfo() != null && status.getQueryInfo().isRetryAvailable()) {
            queryImmunizationRegistry(true);
        } else {
            showQueryFailedBanner();
        }
    }

    private void onDefaultSecondaryClick(View unused) {
        requestExternalSync();
    }

    /**
     * showLoading true marks a new request: it resets retryCount and shows the progress alert.
     * false marks a poll from retryRegistrySync, which keeps the count and the current alert. The
     * result goes to onImmunizationResult and then handleQueryInfo, and an error shows the failed
     * banner. Nothing runs without a context or a session user.
     */
    private void queryImmunizationRegistry(boolean showLoading) {
        if (getContext() == null || sessionContext == null || sessionContext.getUser() == null) {
            return;
        }
        if (showLoading) {
            retryCount = 0;
            showLoadingQuery();
        }
        WebService<QueryImmunizationRegistryResponse> query = CovidWebServiceFactory.getInstance().createImmunizationQuery(sessionContext, false);
        query.setCompleteListener(this::onImmunizationResult);
        query.setErrorListener(this::onImmunizationQueryFailed);
        query.run();
    }

    /**
     * Needs a session, an organization and a status, plus either a QueryInfo or the H2G sync
     * feature. With the feature, it runs a query-and-sync with an empty registry code list.
     * Without it, it runs an immunization query with the flag true. On success, both paths hide
     * the alert and move focus to the title. This path shows no loading alert and does not poll.
     */
    private void requestExternalSync() {
        if (sessionContext == null || sessionContext.getOrganization() == null || status == null
                || (status.getQueryInfo() == null && !sessionContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC))) {
            return;
        }
        IPEOrganization organization = sessionContext.getOrganization();
        if (organization.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC)) {
            WebService<QueryAndSyncExternalCovidVaccinesResponse> queryAndSync = CovidWebServiceFactory.getInstance().createQueryAndSync(sessionContext, true, false,
                    false, false, new ArrayList<>(), false);
            queryAndSync.setCompleteListener(this::onExternalSyncComplete);
            queryAndSync.setErrorListener(this::onExternalSyncFailed);
            queryAndSync.run();
        } else {
            WebService<QueryImmunizationRegistryResponse> query = CovidWebServiceFactory.getInstance().createImmunizationQuery(sessionContext, true);
            query.setCompleteListener(this::onImmunizationQueryResponse);
            query.setErrorListener(this::onSyncRequestFailed);
            query.run();
        }
    }

    /**
     * Requires stored sync info, whose availability flags, together with the status's registry
     * codes and sync-required flag, configure the request. The result goes to handleSyncInfo,
     * which may call back here through retrySync with showLoading false. An error shows the sync
     * result banner.
     */
    private void requestSync(boolean showLoading) {
        if (getContext() == null || sessionContext == null || sessionContext.getUser() == null || status == null || status.getQueryAndSyncInfo() == null) {
            return;
        }
        if (showLoading) {
            retryCount = 0;
            showLoadingQuery();
        }
        QueryAndSyncInfo queryAndSyncInfo = status.getQueryAndSyncInfo();
        WebService<QueryAndSyncExternalCovidVaccinesResponse> query = CovidWebServiceFactory.getInstance().createQueryAndSync(sessionContext, false,
                queryAndSyncInfo.isSyncAvailable(), queryAndSyncInfo.isQueryAvailable(),
                showLoading, status.getRegistryCodes(), status.isSyncRequired());
        query.setCompleteListener(this::onExternalSyncResult);
        query.setErrorListener(this::onQueryFailed);
        query.run();
    }

    /**
     * Run 500 ms after the submitted alert is posted, to give screen-reader focus to focusView.
     */
    private void focusTitleAfterSubmit() {
        focusView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    private void focusTitleAfterSuccess() {
        focusView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * Error callback of requestSync. The exception is not inspected, and the result banner is
     * built from the stored sync info rather than from any response.
     */
    private void onQueryFailed(@NonNull WebServiceFailedException e) {
        if (status != null) {
            showSyncResultBanner();
        }
    }

    /**
     * Error callback of the external query-and-sync. It re-picks a default banner from the stored
     * info and shows nothing when that info is null or disabled.
     */
    private void onExternalSyncFailed(@NonNull WebServiceFailedException e) {
        if (status != null) {
            QueryAndSyncInfo qas = status.getQueryAndSyncInfo();
            handleSyncStatus(qas);
        }
    }

    private void onExternalSyncComplete(@NonNull QueryAndSyncExternalCovidVaccinesResponse response) {
        super.hideAlert();
        titleView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    private void onSyncRequestFailed(@NonNull WebServiceFailedException e) {
        showDefaultQueryBanner();
    }

    /**
     * A response without sync info falls back to the result banner built from the stored info, and
     * does so only when a status is bound.
     */
    private void onExternalSyncResult(@Nullable QueryAndSyncExternalCovidVaccinesResponse response) {
        if (response != null && response.getQueryAndSyncInfo() != null) {
            handleSyncInfo(response.getQueryAndSyncInfo());
        } else if (status != null) {
            showSyncResultBanner();
        }
    }

    /**
     * A missing response or a response without QueryInfo counts as a failed query.
     */
    private void onImmunizationResult(@Nullable QueryImmunizationRegistryResponse response) {
        if (response != null && response.getQueryInfo() != null) {
            handleQueryInfo(response.getQueryInfo());
        } else {
            showQueryFailedBanner();
        }
    }

    private void onImmunizationQueryFailed(@NonNull WebServiceFailedException e) {
        showQueryFailedBanner();
    }

    private void onImmunizationQueryResponse(@NonNull QueryImmunizationRegistryResponse response) {
        super.hideAlert();
        titleView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * The new info is stored on status before the switch, so later banners and polls read it.
     * Focus moves when the state changed or when polling gave up. CompleteNewData tells the
     * listener and returns without moving focus. NotStarted and CompleteNoData show the result
     * banner, and other states defer to handleSyncStatus. The stored sync info is read without a
     * null check.
     */
    private void handleSyncInfo(@Nullable QueryAndSyncInfo queryAndSyncInfo) {
        boolean shouldFocus = false;
        if (queryAndSyncInfo == null) {
            return;
        }
        RegistryQueryStatus previousStatus;
        if (status.getQueryAndSyncInfo().getStatus() != queryAndSyncInfo.getStatus()) {
            previousStatus = status.getQueryAndSyncInfo().getStatus();
            if (previousStatus != queryAndSyncInfo.getStatus()) {
                shouldFocus = true;
            }
        }
        status.setQueryAndSyncInfo(queryAndSyncInfo);
        switch (queryAndSyncInfo.getStatus()) {
            case InProgress:
                // Poll again until the retry limit is reached
                if (retryCount < 10) {
                    // new Handler() binds to the calling thread's Looper, and the poll runs after
                    // 3000 ms.
                    Handler handler = new Handler();
                    handler.postDelayed(this::retrySync, 3000);
                } else {
                    showSyncResultBanner();
                    shouldFocus = true;
                }
                break;
            case CompleteNewData:
                if (actionListener != null) {
                    actionListener.onSyncComplete(null);
                }
                return;
            case NotStarted:
            case CompleteNoData:
                showSyncResultBanner();
                break;
            default:
                handleSyncStatus(queryAndSyncInfo);
        }
        if (shouldFocus) {
            focusView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        }
    }

    /**
     * Shows nothing when status or info is missing or the info is disabled. When both query and
     * sync are available, it uses the combined sync body. Query alone, at a non-external
     * organization, gets the default query banner. Every other case gets the sync-only body. For
     * example, query available, sync unavailable and an external organization give
     * showDefaultSyncBanner(false).
     */
    private void handleSyncStatus(@Nullable QueryAndSyncInfo queryAndSyncInfo) {
        if (status == null || queryAndSyncInfo == null || !queryAndSyncInfo.isEnabled()) {
            return;
        }
        if (queryAndSyncInfo.isQueryAvailable() && queryAndSyncInfo.isSyncAvailable()) {
            showDefaultSyncBanner(true);
        } else if (queryAndSyncInfo.isQueryAvailable() && !status.getOrganization().isExternal()) {
            showDefaultQueryBanner();
        } else {
            showDefaultSyncBanner(false);
        }
    }

    /**
     * Mirrors handleSyncInfo for the registry path, with a 2000 ms poll interval, the query-failed
     * banner for NotStarted, CompleteNoData and exhausted polls, and the default query banner for
     * other states.
     */
    private void handleQueryInfo(@Nullable QueryInfo queryInfo) {
        boolean shouldFocus = false;
        if (queryInfo == null) {
            return;
        }
        RegistryQueryStatus previousStatus;
        if (status.getQueryInfo().getStatus() != queryInfo.getStatus()) {
            previousStatus = status.getQueryInfo().getStatus();
            if (previousStatus != queryInfo.getStatus()) {
                shouldFocus = true;
            }
        }
        status.setQueryInfo(queryInfo);
        switch (queryInfo.getStatus()) {
            case InProgress:
                // Poll again until the retry limit is reached
                if (retryCount < 10) {
                    Handler handler = new Handler();
                    handler.postDelayed(this::retryRegistrySync, 2000);
                } else {
                    showQueryFailedBanner();
                    shouldFocus = true;
                }
                break;
            case CompleteNewData:
                if (actionListener != null) {
                    actionListener.onSyncComplete(null);
                }
                return;
            case NotStarted:
            case CompleteNoData:
                showQueryFailedBanner();
                break;
            default:
                showDefaultQueryBanner();
        }
        if (shouldFocus) {
            focusView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        }
    }

    /**
     * The count goes up before the call, and showLoading false keeps requestSync from resetting it
     * back to 0.
     */
    private void retrySync() {
        retryCount++;
        requestSync(false);
    }

    private void retryRegistrySync() {
        retryCount++;
        queryImmunizationRegistry(false);
    }

    /**
     * Does nothing unless the context is a FragmentActivity and both session and status exist. The
     * sheet is shown under a fixed tag. Its close button removes it through the same
     * FragmentManager, which the anonymous listener captures along with the sheet.
     */
    private void openLearnMoreSheet(boolean isQueryResult, boolean isSyncResult) {
        if (!(getContext() instanceof FragmentActivity) || sessionContext == null || status == null) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        VaccineSyncLearnMoreSheet bottomSheet = VaccineSyncLearnMoreSheet.newInstance(sessionContext, status, isQueryResult, isSyncResult);
        final VaccineSyncLearnMoreSheet thisBottomSheet = bottomSheet;
        bottomSheet.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View sheetCloseButton) {
                closeBottomSheet(fm, thisBottomSheet, sheetCloseButton);
            }
        });
        bottomSheet.show(fm, "covidVaccineSyncLearnMoreBottomSheet");
    }

    /**
     * Removes the sheet with a committed fragment transaction. commit schedules the removal on the
     * main thread instead of running it at once.
     */
    private static void closeBottomSheet(@NonNull FragmentManager fm,
                                        @NonNull VaccineSyncLearnMoreSheet bottomSheet,
                                        @NonNull View sheetCloseFab) {
        fm.beginTransaction()
                .remove(bottomSheet)
                .commit();
    }

    /**
     * Format the summary string to be displayed in the vaccine status view.
     *
     * @param status {@link CovidStatus} for which the string is being formatted
     * @return Formatted string for display
     */
    private static String formatStatusSummary(Context context, CovidStatus status) {
        // Only the vaccine status and dose count feed the text, and the trailing false is passed
        // on unchanged.
        return InfectionControlStrings.getVaccineStatusText(context, status.getVaccineStatus(), status.getDoseCount(), false);
    }

    /**
     * Format the next dose date from a Date object.
     *
     * @param nextDoseDate {@link Date} containing the next dose date
     * @return Formatted, user-displayable string containing the next dose date
     */
    private String formatNextDoseDate(Date nextDoseDate) {
        // All three date formatters share the MEDIUM_MONTH_DATE_YEAR style, so changing it here
        // alone would make the card's dates differ from one another.
        String formattedDate = DateUtil.formatDate(nextDoseDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_next_dose_subtitle, formattedDate);
    }

    /**
     * Format the next booster date from a Date object.
     *
     * @param nextBoosterDate {@link Date} containing the next booster date
     * @return Formatted, user-displayable string containing the next booster date
     */
    private String formatNextBoosterDate(Date nextBoosterDate) {
        String formattedDate = DateUtil.formatDate(nextBoosterDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_next_booster_subtitle, formattedDate);
    }

    /**
     * Format the last dose date from a Date object.
     *
     * @param lastDoseDate {@link Date} containing the last dose date
     * @return Formatted, user-displayable string containing the last dose date
     */
    private String formatLastDoseDate(Date lastDoseDate) {
        String formattedDate = DateUtil.formatDate(lastDoseDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_last_dose_subtitle, formattedDate);
    }

}
