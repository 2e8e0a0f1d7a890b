/*
 * Shows an onboarding page where the patient picks which records, vaccinations and/or test
 * results, to export as a shared file. onCreateView inflates the layout and calls setupViews,
 * which reads the arguments written by newInstance and then fills the banners, cards, text and
 * theme. Those arguments must be loaded before any bind step runs. When the action button is
 * tapped, startExport sends the IDs of the selected organizations to the export web service. On
 * success, shareExportFile writes the returned string to a cache file and opens a share chooser. A
 * completed share closes the onboarding through the page listener.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidWalletExportResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;
import com.brivitra.patientengagement.infectioncontrol.views.SelectableOptionCard;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;

/**
 * Fragment that handles selection for export(wallet)
 */
public class CovidWalletSelectionFragment extends Fragment implements IOnboardingNavigationListener {

    /**
     * View references are assigned in onCreateView and read by every bind method, so those methods
     * may only run after inflation.
     */
    private MyChartTextView descriptionText;
    private MyChartTextView disclaimerText;
    private BannerCardView vaccinationsUnavailableBanner;
    private BannerCardView testResultsUnavailableBanner;
    private SelectableOptionCard vaccinationsCard;
    private IOnboardingPageFragmentListener pageListener;
    private PatientContext patientContext;
    private OnboardingNavigationControlView navigationControl;
    /**
     * These defaults apply only when the fragment has no arguments bundle; otherwise loadArguments
     * overwrites both.
     */
    private boolean canGoBack = true;
    private boolean isLast = false;
    private FrameLayout loadingFrame;
    private View rootView;
    private MyChartTextView titleText;
    private SelectableOptionCard testResultsCard;

    /**
     * Raw set of InfectionControlHelper.OnboardingCategory values; hasVaccine and hasTestResult
     * test it for VACCINE and TEST_RESULT.
     */
    private HashSet availableHealthCards;
    private PEOrganizationInfo vaccineOrg;

    private void showLoading() {
        loadingFrame.setVisibility(View.VISIBLE);
    }
    /**
     * Each switch sets a banner only for the listed types. Any other value leaves that banner as
     * the layout left it. The NO_RECORDS branches call getOrganizationName, so they need
     * vaccineOrg or testResultOrg to have been passed in.
     */
    private void bindBanners() {
        String vaccinationsBannerDescription = getString(R.string.wp_infection_control_vaccination_banner_description_export);
        switch (covidStatus.getVaccinationBannerType()) {
            case NO_RECORDS: {
                String vaccinationsBannerTitle = getString(R.string.wp_infection_control_wallet_vaccination_export_unavailable_banner_text, vaccineOrg.getOrganizationName());
                showInformationBanner(vaccinationsUnavailableBanner, vaccinationsBannerTitle);
                break;
            }
            case ALL_DATA_UNSUPPORTED: {
                String vaccinationsBannerTitle = getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title);
                bindUnavailableBanner(vaccinationsUnavailableBanner, vaccinationsBannerTitle, vaccinationsBannerDescription);
                break;
            }
            case HAS_SOME_UNSUPPORTED_DATA: {
                String vaccinationsBannerTitle = getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title);
                bindUnavailableBanner(vaccinationsUnavailableBanner, vaccinationsBannerTitle,vaccinationsBannerDescription);
                break;
            }
            case ALL_DATA_UNRECONCILED: {
                String vaccinationsBannerTitle = getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title);
                bindUnavailableBanner(vaccinationsUnavailableBanner, vaccinationsBannerTitle, vaccinationsBannerDescription);
                break;
            }
            case HAS_SOME_UNRECONCILED_DATA: {
                String vaccinationsBannerTitle = getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title);
                bindUnavailableBanner(vaccinationsUnavailableBanner, vaccinationsBannerTitle, vaccinationsBannerDescription);
                break;
            }
        }

        // Test results have just one banner case. Unsupported or unreconciled test data shows
        // nothing here.
        switch (covidStatus.getTestResultBannerType()) {
            case NO_RECORDS: {
                String testResultsBannerTitle = getString(R.string.wp_infection_control_wallet_test_result_export_unavailable_banner_text, testResultOrg.getOrganizationName());
                showInformationBanner(testResultsUnavailableBanner, testResultsBannerTitle);
                break;
            }
        }
    }

    private void hideLoading() {
        loadingFrame.setVisibility(View.GONE);
    }

    private PEOrganizationInfo testResultOrg;

    private CovidStatus covidStatus;
    /**
     * Example: if VACCINE is in availableHealthCards and vaccineOrg is set, but testResultOrg is
     * null, then hasTestResult is false. The test result card is hidden and hasMissingCards is
     * true, so neither card gets a click listener and both have selection disabled.
     */
    private void bindCards() {
        if (!hasVaccine()) {
            vaccinationsCard.setVisibility(View.GONE);
        }
        if (!hasTestResult()) {
            testResultsCard.setVisibility(View.GONE);
        }
        vaccinationsCard.setContent(getString(R.string.wp_infection_control_wallet_export_selection_vaccination_card_title),
                getString(R.string.wp_infection_control_wallet_export_selection_vaccination_card_subtext),
                ResourcesCompat.getDrawable(getResources(), R.drawable.syringe, null));

        testResultsCard.setContent(getString(R.string.wp_infection_control_wallet_export_selection_test_result_card_title),
                getString(R.string.wp_infection_control_wallet_export_selection_test_result_card_subtext),
                ResourcesCompat.getDrawable(getResources(), R.drawable.status_test_result, null));

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            vaccinationsCard.applyTheme(theme);
            testResultsCard.applyTheme(theme);
        }
        // With both cards present, each click toggles its own card. When one card is missing, the
        // user cannot change the selection.
        if (!hasMissingCards()) {
            vaccinationsCard.setOnClickListener(this::onVaccinationCardClicked);
            testResultsCard.setOnClickListener(this::onTestResultsCardClicked);
        } else {
            vaccinationsCard.disableSelection();
            testResultsCard.disableSelection();
        }
        // The toggle runs after listeners or disableSelection are set up. Whatever state it leaves
        // is what isVaccineSelected and isTestResultSelected later read, even if the user never
        // taps a card.
        vaccinationsCard.toggleSelection();
        testResultsCard.toggleSelection();
    }

    @Override
    public void onSkipButtonTapped() {
    }

    /**
     * The loading frame stays visible until handleExportResponse or onExportFailed hides it. An
     * unselected category sends false and a null ID. Example: with only vaccinations selected, the
     * call is getWalletExport(patientContext, vaccineOrg.isExternal(),
     * vaccineOrg.getOrganizationID(), false, null).
     */
    private void startExport() {
        showLoading();
        boolean showVaccinations = isVaccineSelected();
        String vaccinationOrgId = null;
        boolean vaccinationsIsExternal = false;
        if (showVaccinations) {
            vaccinationsIsExternal = vaccineOrg.isExternal();
            vaccinationOrgId = vaccineOrg.getOrganizationID();
        }
        boolean testResultsIsExternal = false;
        String testResultOrgID = null;
        if (isTestResultSelected()) {
            testResultsIsExternal = testResultOrg.isExternal();
            testResultOrgID = testResultOrg.getOrganizationID();
        }
        WebService u = GetCovidWalletExportResponse.getWalletExport(patientContext, vaccinationsIsExternal, vaccinationOrgId, testResultsIsExternal, testResultOrgID);
        u.setCompleteListener(res -> handleExportResponse((GetCovidWalletExportResponse)res));
        u.setErrorListener((e) -> onExportFailed((WebServiceFailedException)e));
        u.run();
    }

    /**
     * The spinner is hidden before the context check, so it is cleared even if the fragment has
     * detached. In that case sharing is skipped.
     */
    private void handleExportResponse(GetCovidWalletExportResponse res) {
        hideLoading();
        Context context = getContext();
        if (context == null) {
            return;
        }
        shareExportFile(context, res.getExportData());
    }

    /**
     * The toast needs an attached context, but hideLoading runs either way, so a failure never
     * leaves the page stuck on the loading frame.
     */
    private void onExportFailed(WebServiceFailedException e) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.wp_infection_control_wallet_export_failed), Toast.LENGTH_SHORT).show();
        }
        hideLoading();
    }

    /**
     * hasVaccine is checked first, so a card that is hidden because its category or organization
     * is absent never counts as selected.
     */
    private boolean isVaccineSelected() {
        return hasVaccine() && vaccinationsCard.isSelected();
    }

    private boolean isTestResultSelected() {
        return hasTestResult() && testResultsCard.isSelected();
    }

    private boolean hasVaccine() {
        return availableHealthCards.contains(InfectionControlHelper.OnboardingCategory.VACCINE) && vaccineOrg != null;
    }

    private boolean hasTestResult() {
        return availableHealthCards.contains(InfectionControlHelper.OnboardingCategory.TEST_RESULT) && testResultOrg != null;
    }

    /**
     * True when either category is unavailable. bindCards and bindText both use it to choose their
     * layout and wording.
     */
    private boolean hasMissingCards() {
        return !hasVaccine() || !hasTestResult();
    }

    protected String getNextButtonTitle() {
        return getString(com.brivitra.patientengagement.core.R.string.wp_core_onboarding_next);
    }

    /**
     * Only the last page closes the onboarding here, passing false. Other pages ask the listener
     * to advance.
     */
    @Override
    public void onNextButtonTapped() {
        if (pageListener != null) {
            if (isLast) {
                // Last page, so close the onboarding
                pageListener.closeOnboarding(false);
            } else {
                pageListener.next();
            }
        }
    }

    /**
     * Export starts only when at least one available category is selected. Otherwise a short toast
     * asks for a choice and no request is sent.
     */
    @Override
    public void onActionButtonTapped() {
        if (!isVaccineSelected() && !isTestResultSelected()) {
            Toast.makeText(getContext(), getString(R.string.wp_infection_control_wallet_export_selection_no_options_selected), Toast.LENGTH_SHORT).show();
        } else {
            startExport();
        }
    }

    @Override
    public void onBackButtonTapped() {
        if (pageListener != null) {
            pageListener.previous();
        }
    }

    private void onVaccinationCardClicked(View v) {
        vaccinationsCard.toggleSelection();
    }

    private void onTestResultsCardClicked(View v) {
        testResultsCard.toggleSelection();
    }

    /**
     * Each key written here must match the key that loadArguments reads. The category set and
     * status go in as Serializable, and the context and organizations as Parcelable.
     */
    public static CovidWalletSelectionFragment newInstance(PatientContext patientContext, boolean canGoBack, boolean isLast, HashSet onboardingCategoriesAvailable,
                                                   PEOrganizationInfo vaccineOrganization, PEOrganizationInfo testResultOrganization, CovidStatus covidStatus) {
        CovidWalletSelectionFragment fragment = new CovidWalletSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("Onboarding_PatientContext", patientContext);
        arguments.putBoolean("Onboarding_CanGoBack", canGoBack);
        arguments.putBoolean("Onboarding_IsLast", isLast);
        arguments.putSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS", onboardingCategoriesAvailable);
        arguments.putParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG", vaccineOrganization);
        arguments.putParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG", testResultOrganization);
        arguments.putSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS", covidStatus);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setPageListener(IOnboardingPageFragmentListener listener) {
        pageListener = listener;
    }

    protected void applyTheme() {
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme == null) {
            return;
        }
        // The action button is styled as a secondary positive button. navigationControl must
        // already be found before this runs, which onCreateView ensures by looking it up before
        // setupViews.
        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        navigationControl.setActionButtonStyle(ButtonPriority.SECONDARY, ButtonTone.POSITIVE);
    }

    /**
     * Makes the navigation control's primary button the action (export) button rather than a plain
     * next button.
     */
    protected OnboardingNavigationControlView.OnboardingNavButtonType getNavButtonType() {
        return OnboardingNavigationControlView.OnboardingNavButtonType.ACTION;
    }

    protected String getActionButtonTitle() {
        return getString(R.string.wp_infection_control_wallet_export_selection_export_button);

    }

    protected String getCloseButtonTitle() {
        return getResources().getString(R.string.wp_infection_control_wallet_export_selection_close_button);
    }

    /**
     * Informational banners use the global current theme and have their title hidden.
     * bindUnavailableBanner instead takes its theme from the patient's organization.
     */
    private void showInformationBanner(BannerCardView view, String bannerText) {
        view.setSubtext(bannerText, ResourcesCompat.getDrawable(getResources(), R.drawable.information_circle_with_outline, null));
        view.setupIconAx(getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));
        view.hideTitle();
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            view.setColors(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while detached, because setupUnavailableBanner needs a context. The theme falls
     * back to null when there is no patient context or organization.
     */
    private void bindUnavailableBanner(BannerCardView view, String bannerTitle, String bannerDescription){
        if (this.getContext() != null) {
            OrganizationContext organizationContext = this.patientContext;
            IPETheme theme = (organizationContext != null && organizationContext.getOrganization() != null) ? this.patientContext.getOrganization().getTheme() : null;
            InfectionControlHelper.setupUnavailableBanner(this.getContext(), view, bannerTitle, bannerDescription, theme);
        }
    }

    protected void bindText() {;
        titleText.setText(getString(R.string.wp_infection_control_wallet_export_selection_title));
        // The wording changes with hasMissingCards, matching bindCards, which disables selection
        // in the same case.
        if (hasMissingCards()) {
            descriptionText.setText(getString(R.string.wp_infection_control_wallet_export_selection_description_no_choice));
        } else {
            descriptionText.setText(getString(R.string.wp_infection_control_wallet_export_selection_description_choice));
        }
        disclaimerText.setText(getString(R.string.wp_infection_control_wallet_export_selection_personal_data_disclaimer));
        rootView.requestLayout();
    }

    /**
     * Reads back what newInstance stored. If there is no bundle, the fields keep their defaults
     * and availableHealthCards stays null.
     */
    public void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            patientContext = arguments.getParcelable("Onboarding_PatientContext");
            canGoBack = arguments.getBoolean("Onboarding_CanGoBack");
            isLast = arguments.getBoolean("Onboarding_IsLast");
            availableHealthCards = (HashSet) arguments.getSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS");
            vaccineOrg = arguments.getParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG");
            testResultOrg = arguments.getParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG");
            covidStatus = (CovidStatus) arguments.getSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS");
        }
    }

    /**
     * Skipped if the view was never created. The export always goes to the same cache file name,
     * so each export overwrites the last one. If writing fails, a toast is shown and no share is
     * offered.
     */
    private void shareExportFile(Context context, String exportString) {
        if (this.rootView == null) {
            return;
        }
        File file = FileUtil.getFileInDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED, "DigitalWalletExport.smart-health-card");
        try (FileWriter filewriter = new FileWriter(file.getAbsoluteFile());
             BufferedWriter bw = new BufferedWriter(filewriter)) {
            bw.write(exportString);
            // bw.close() also flushes and closes the FileWriter; if write throws, both writers
            // are still closed before the toast.
            bw.close();
        } catch (IOException e) {
            String msg = context.getString(R.string.wp_infection_control_wallet_export_failed);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file is shared through a FileProvider content URI. FLAG_GRANT_READ_URI_PERMISSION
        // lets the receiving app read it without direct file access, and the MIME type states the
        // smart-health-card format.
        Uri shareFileUri = FileProvider.getUriForFile(context, FileUtil.getFileProviderAuthority(context), file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/smart-health-card");
        intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 3205 is the same value onActivityResult checks before closing the
        // onboarding.
        startActivityForResult(Intent.createChooser(intent,
                context.getString(R.string.wp_infection_control_wallet_export_chooser_title)), 3205);    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.covid_onboarding_wallet_selection_fragment, container, false);

        titleText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_title);
        descriptionText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_text);
        disclaimerText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_personal_data_disclaimer);
        vaccinationsUnavailableBanner = rootView.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_unavailable_banner);
        testResultsUnavailableBanner = rootView.findViewById(R.id.covid_onboarding_wallet_selection_test_results_unavailable_banner);
        vaccinationsCard = rootView.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_card);
        testResultsCard = rootView.findViewById(R.id.covid_onboarding_wallet_selection_test_results_card);
        navigationControl = rootView.findViewById(R.id.covid_onboarding_wallet_selection_control);
        loadingFrame = rootView.findViewById(R.id.covid_onboarding_wallet_selection_loading_frame);

        // If no listener was injected and the parent is an onboarding host, the host's listener is
        // adopted, so navigation still works after the fragment is recreated.
        if (pageListener == null && getParentFragment() instanceof OnboardingHostFragment) {
            setPageListener(((OnboardingHostFragment) getParentFragment()).getPageListener());
        }

        // setupViews runs before the navigation control is configured. It loads patientContext and
        // isLast, and setUp and setNextTitle below depend on both.
        setupViews();

        navigationControl.setUp(patientContext, this);
        navigationControl.setPrimaryButton(getNavButtonType());

        if (isLast) {
            navigationControl.setNextTitle(getCloseButtonTitle());
        } else {
            navigationControl.setNextTitle(getNextButtonTitle());
        }
        if (!canGoBack) {
            navigationControl.hideBackButton();
        }
        // This class's action title is never empty, so the export button is shown. The check only
        // matters if a subclass returns an empty title.
        if (!StringUtils.isNullOrEmpty(getActionButtonTitle())) {
            navigationControl.setActionTitle(getActionButtonTitle());
            navigationControl.showActionButton();
        }
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share chooser's result counts. Any result other than RESULT_CANCELED closes the
        // onboarding with true. Cancelling keeps the user on this page so they can export again.
        if (requestCode == 3205 && resultCode != Activity.RESULT_CANCELED) {
            if (pageListener != null) {
                pageListener.closeOnboarding(true);
            }
        }
    }

    /**
     * The order matters: loadArguments must come first because every bind step reads the fields it
     * sets, and applyTheme runs last, once the views are filled.
     */
    public void setupViews() {
        loadArguments();
        bindBanners();
        bindCards();
        bindText();
        applyTheme();
    }
}
