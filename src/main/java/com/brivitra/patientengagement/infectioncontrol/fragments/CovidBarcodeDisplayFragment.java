/*
 * Shows a patient's COVID vaccination and test-result barcodes on one scrolling screen, with a
 * photo header, status text, banners and an optional external link. newInstance works out the card
 * categories and the two organizations from the status, then stores them in the arguments bundle
 * with the patient context and the status. onViewCreated binds the views and shows the loading
 * view, and initializeViews restores those values into fields, fills the static parts and starts a
 * web request. When the request completes, the barcodes are decoded into cards and the loading
 * view gives way to the scroll view; a failed request or an expected card with no barcodes raises
 * an error dialog. Every step after readArguments reads the fields it sets, so it has to run
 * first.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidBarcodeResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlStrings;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;
import com.brivitra.patientengagement.infectioncontrol.views.CovidBarcodeCardView;

import java.util.HashSet;

public class CovidBarcodeDisplayFragment extends Fragment {

    private View rootView;
    private NestedScrollView scrollView;
    private View patientPhotoContainer;
    private PersonImageView patientPhoto;
    private MyChartTextView patientNameText;
    private MyChartTextView patientDobText;
    private MyChartTextView introText;
    private CoreButton vciButton;
    private ImageView vaccinationStatusIcon;
    private BannerCardView vaccinationBannerCard;
    private MyChartCardView vaccinationCard;
    private LinearLayout vaccinationBarcodeContainer;
    private MyChartTextView vaccinationStatusText;
    private ImageView externalVaccinationIcon;
    private ImageView testResultsStatusIcon;
    private BannerCardView testResultBannerCard;
    private MyChartCardView testResultCard;
    private LinearLayout testResultBarcodeContainer;
    private MyChartTextView testResultStatusText;
    private ImageView externalTestIcon;
    private View loadingView;

    /**
     * Set only by readArguments from the bundle that newInstance builds. They stay null if the
     * bundle lacks the patient-context key, so the fragment expects to be created through
     * newInstance.
     */
    private PatientContext patientContext;
    private HashSet<InfectionControlHelper.OnboardingCategory> availableHealthCards;
    private PEOrganizationInfo vaccineOrg;
    private PEOrganizationInfo testResultOrg;
    private CovidStatus covidStatus;

    /**
     * The card set and both organizations are computed once here, not on each view creation. They
     * travel in the bundle with the raw inputs, so readArguments restores them without calling the
     * helper again.
     */
    public static CovidBarcodeDisplayFragment newInstance(PatientContext patientContext, CovidStatus covidStatus){
        CovidBarcodeDisplayFragment fragment = new CovidBarcodeDisplayFragment();
        final HashSet<InfectionControlHelper.OnboardingCategory> availableHealthCards = InfectionControlHelper.getOnboardingCategories(covidStatus, patientContext);
        PEOrganizationInfo vaccineOrg = InfectionControlHelper.getStatusOrganization(covidStatus);
        PEOrganizationInfo testResultOrg = InfectionControlHelper.getResultOrganization(covidStatus);

        Bundle args = new Bundle();
        // These key strings must match the ones in readArguments character for character. The
        // patient-context key also acts as the marker that the bundle was filled at all.
        args.putParcelable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_PATIENT_CONTEXT", patientContext);
        args.putSerializable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_AVAILABLE_HEALTH_CARDS", availableHealthCards);
        args.putParcelable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_VACCINE_ORG", vaccineOrg);
        args.putParcelable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_TEST_RESULT_ORG", testResultOrg);
        args.putSerializable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_COVID_STATUS", covidStatus);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only delegates; all setup waits until the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager attaches the returned view. The view
        // is also kept in rootView, which later methods use for lookups, background color and a
        // null check.
        rootView = inflater.inflate(R.layout.covid_barcode_display_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every lookup goes through rootView, which is the view this fragment returned from
        // onCreateView.
        scrollView = rootView.findViewById(R.id.covid_qr_display_scrollview);
        patientPhotoContainer = rootView.findViewById(R.id.covid_qr_display_patient_photo_container);
        patientPhoto = rootView.findViewById(R.id.wp_covid_qr_display_patient_photo);
        patientNameText = rootView.findViewById(R.id.wp_covid_qr_display_patient_name);
        patientDobText = rootView.findViewById(R.id.wp_covid_qr_display_patient_dob);
        introText = rootView.findViewById(R.id.covid_qr_display_intro_text);
        vciButton = rootView.findViewById(R.id.covid_qr_display_vci_container);
        vaccinationStatusIcon = rootView.findViewById(R.id.covid_qr_display_vaccination_status_icon);
        vaccinationBannerCard = rootView.findViewById(R.id.covid_qr_display_vaccination_banner_card);
        vaccinationCard = rootView.findViewById(R.id.covid_qr_display_vaccination_card);
        vaccinationBarcodeContainer = rootView.findViewById(R.id.covid_qr_display_vaccination_barcode_container);
        vaccinationStatusText = rootView.findViewById(R.id.covid_qr_display_vaccination_status);
        externalVaccinationIcon = rootView.findViewById(R.id.covid_qr_display_external_vacc_icon);
        testResultsStatusIcon = rootView.findViewById(R.id.covid_qr_display_test_results_status_icon);
        testResultBannerCard = rootView.findViewById(R.id.covid_qr_display_test_result_banner_card);
        testResultCard = rootView.findViewById(R.id.covid_qr_display_test_result_card);
        testResultBarcodeContainer = rootView.findViewById(R.id.covid_qr_display_test_result_barcode_container);
        testResultStatusText = rootView.findViewById(R.id.covid_qr_display_test_result_status);
        externalTestIcon = rootView.findViewById(R.id.covid_qr_display_external_test_icon);
        loadingView = rootView.findViewById(R.id.covid_qr_loadingview);

        // Content stays hidden until populateBarcodes swaps these two visibilities after a
        // successful response.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        // Must come after the bindings above, because every step it runs writes to these views.
        initializeViews();
    }

    /**
     * Restores the five values stored by newInstance. The whole block is skipped unless the
     * patient-context key exists. The set cast is unchecked because of generic erasure.
     */
    public void readArguments(){
        if (getArguments() != null && getArguments().containsKey(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_PATIENT_CONTEXT")){
            patientContext = getArguments().getParcelable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_PATIENT_CONTEXT");
            availableHealthCards = (HashSet<InfectionControlHelper.OnboardingCategory>) getArguments().getSerializable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_AVAILABLE_HEALTH_CARDS");
            vaccineOrg = (PEOrganizationInfo) getArguments().getParcelable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_VACCINE_ORG");
            testResultOrg = (PEOrganizationInfo) getArguments().getParcelable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_TEST_RESULT_ORG");
            covidStatus = (CovidStatus) getArguments().getSerializable(".infectioncontrol.CovidBarcodeDisplayFragment.KEY_COVID_STATUS");
        }
    }

    /**
     * && binds tighter than ||, so the icon shows when the vaccine card exists and its org is
     * external, or when there is no vaccine card at all. It is hidden only for a card from a
     * non-external org. Example: no VACCINE category and a non-null vaccineOrg shows the icon with
     * that org's label.
     */
    public void setupExternalOrgIcons(){
        if (hasVaccineCard() && vaccineOrg.isExternal() || !hasVaccineCard()){
            // The logo loads only when the session allows org logos and the fragment is still
            // attached. The icon itself is made visible either way.
            if (ImageLoader.isOrgLogoEnabled(ContextProvider.get().getSessionContext()) && getContext() != null) {
                ImageLoader.loadOrganizationLogo(getContext(), vaccineOrg, externalVaccinationIcon);
            }

            // With no organization, the content description is left unset while the icon is still
            // shown.
            if (vaccineOrg != null) {
                externalVaccinationIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, vaccineOrg.getOrganizationName()));
            }

            externalVaccinationIcon.setVisibility(View.VISIBLE);
            // Tapping hands vaccineOrg, as read from the bundle, to the helper.
            externalVaccinationIcon.setOnClickListener(this::openVaccineOrganization);
        } else {
            externalVaccinationIcon.setVisibility(View.GONE);
        }

        // Same visibility rule as the vaccine icon, applied to the test-result card and its
        // organization.
        if (hasTestResult() && testResultOrg.isExternal() || !hasTestResult()){
            if (ImageLoader.isOrgLogoEnabled(ContextProvider.get().getSessionContext()) && getContext() != null) {
                ImageLoader.loadOrganizationLogo(getContext(), testResultOrg, externalTestIcon);
            }

            if (testResultOrg != null) {
                externalTestIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, testResultOrg.getOrganizationName()));
            }

            externalTestIcon.setVisibility(View.VISIBLE);
            externalTestIcon.setOnClickListener(this::openTestResultOrganization);
        } else {
            externalTestIcon.setVisibility(View.GONE);
        }
    }

    /**
     * For each card, both values depend on hasVaccineCard or hasTestResult; without the card the
     * flag is false and the ID null. When the card exists, the org ID is sent whether or not that
     * org is external.
     */
    public void loadBarcodes() {
        final boolean isVaccineExternal = hasVaccineCard() && vaccineOrg.isExternal();
        final String nonExternalVaccineOrgId = hasVaccineCard() ? vaccineOrg.getOrganizationID() : null;
        final boolean isTestExternal = hasTestResult() && testResultOrg.isExternal();
        final String nonExternalTestResultOrgId = hasTestResult() ? testResultOrg.getOrganizationID() : null;
        WebService<GetCovidBarcodeResponse> request = GetCovidBarcodeResponse.createRequest(patientContext, isVaccineExternal, nonExternalVaccineOrgId, isTestExternal, nonExternalTestResultOrgId);

        // Both callbacks are method references on this fragment. Only the completion path checks
        // for a detached context itself; the failure path relies on showQrErrorDialog's check.
        request.setCompleteListener(this::onBarcodesLoaded);
        request.setErrorListener(this::onBarcodeRequestFailed);
        request.run();
    }

    /**
     * readArguments must run first because every later step reads its fields.
     * updateBannersVisibility hides the link button before the request starts, and
     * setupExternalLink may show it again once the response arrives.
     */
    public void initializeViews(){
        readArguments();
        setupExternalOrgIcons();
        populatePatientHeader();
        populateStatus();
        applyBackgroundColor();
        updateBannersVisibility();
        loadBarcodes();
    }

    /**
     * Used as a click listener; the view argument is ignored.
     */
    private void openVaccineOrganization(View v){
        InfectionControlHelper.openOrganization(getContext(), vaccineOrg);
    }

    private void openTestResultOrganization(View v){
        InfectionControlHelper.openOrganization(getContext(), testResultOrg);
    }

    /**
     * The response can arrive after the fragment has detached. In that case it is dropped before
     * any view is touched.
     */
    private void onBarcodesLoaded(GetCovidBarcodeResponse response) {
        if(getContext() == null){
            return;
        }
        
        // Barcodes are filled before the link button is configured. The button becomes visible
        // only if the response carries a usable label and URL.
        populateBarcodes(response);
        setupExternalLink(response.getResourceLink());
    }
    /**
     * On failure the spinner is hidden but the scroll view stays GONE, so the dialog is the only
     * thing the user sees. Passing true makes dismissing the dialog also call popBackStack() on the parent
     * fragment manager.
     */
    private void onBarcodeRequestFailed(WebServiceFailedException e) {
        loadingView.setVisibility(View.GONE);

        showQrErrorDialog(true);
    }

    protected void populateStatus(){
        final String vaccinationStatus;
        // For partial-generation banner types, a pluralized skew count replaces the normal status
        // text. The success color and check icon are never applied on this path.
        if (covidStatus.getVaccinationBannerType().isPartialGeneration()) {
            int count = covidStatus.getSkewedVaccinationCount();
            // The first count selects the plural form and the second fills the format argument.
            // For example, 2 picks the plural form and inserts 2.
            vaccinationStatus = getResources().getQuantityString(R.plurals.wp_infection_control_qr_display_vaccination_skew_status,
                    count, count);
        } else {
            vaccinationStatus = InfectionControlStrings.getVaccineStatusText(getContext(), covidStatus.getVaccineStatus(), covidStatus.getDoseCount(), false);
            // Only a Completed status that is also marked successful gets the success color and
            // the check icon; other statuses keep the layout defaults.
            if (covidStatus.getVaccineStatus() == CovidVaccineStatus.Completed && covidStatus.isVaccinationSuccessful()) {
                vaccinationStatusText.setTextColor(InfectionControlHelper.SUCCESS_COLOR);
                vaccinationStatusIcon.setImageResource(R.drawable.wp_icon_circle_check);
            }
        }

        vaccinationStatusText.setText(vaccinationStatus);

        // Only the first test result feeds the status text; an empty list passes null to the
        // string helper.
        final CovidTestResult tr = covidStatus.getTestResults().isEmpty() ? null : covidStatus.getTestResults().get(0);
        final String testResultStatus = InfectionControlStrings.getTestStatusWithTime(getContext(), covidStatus.getTestingStatus(), tr);
        testResultStatusText.setText(testResultStatus);
        
        // A Detected status turns both the text and the icon tint to the danger color; other
        // statuses keep the defaults.
        if(covidStatus.getTestingStatus() == CovidTestingStatus.Detected){
            int color = InfectionControlHelper.DANGER_COLOR;
            testResultStatusText.setTextColor(color);
            testResultsStatusIcon.setColorFilter(color);
        }
    }

    /**
     * Without a patient the whole header is left as inflated, including name and DOB.
     */
    private void populatePatientHeader(){
        if(patientContext == null ||patientContext.getPatient() == null){
            return;
        }

        IPEPerson patient = patientContext.getPatient();
        // The second argument is passed through unchanged to the image view.
        patientPhoto.setPerson(patient, 76);

        // Seven stops spread evenly from center to edge. Four full-alpha stops keep the color
        // solid out to half the radius, and the last three fade through alpha 128 and 40 to 0.
        // With the 54 dp radius, that is solid to 27 dp, about half opacity at 36 dp, faint at 45
        // dp and clear at 54 dp.
        int[] colors = new int[7];

        GradientDrawable gradient = new GradientDrawable();
            gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            int color = patient.getColor(getContext());
            colors[0] = color;
            colors[1] = color;
            colors[2] = color;
            colors[3] = color;
            colors[4] = ColorUtils.setAlphaComponent(color, 128);
            colors[5] = ColorUtils.setAlphaComponent(color, 40);
            colors[6] = ColorUtils.setAlphaComponent(color, 0x00);
            gradient.setColors(colors);
            // Radius is converted from dp so the halo scales with screen density.
            gradient.setGradientRadius(UiUtil.dpToPixels(getContext(), 54.0f));
            gradient.setDither(true);

            patientPhotoContainer.setBackground(gradient);

        // Name and DOB come from the status, not from the patient object. With no status they are
        // skipped, but the photo and gradient above are already set.
        if(covidStatus == null){
            return;
        }
        patientNameText.setText(covidStatus.getPatientName());
        patientNameText.setTextColor(patient.getTextColor(getContext()));

        // The CovidStatus DOB may not be populated
        if (covidStatus.getDateOfBirth() != null) {
            String dobString = DateUtil.formatDate(covidStatus.getDateOfBirth(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
            patientDobText.setText(getResources().getString(R.string.wp_infection_control_dateofbirth_label, dobString));
            patientDobText.setContentDescription(getResources().getString(R.string.wp_infection_control_dateofbirth_accessibility_label, dobString));
        } else {
            patientDobText.setVisibility(View.GONE);
        }
    }

    /**
     * With no organization theme or no root view, the method returns before any view changes, so
     * the loading view stays in place.
     */
    protected void populateBarcodes(GetCovidBarcodeResponse response) {
        IPETheme theme = getOrganizationTheme();
        if (theme == null) {
            return;
        }

        if (rootView == null) {
            return;
        }

        // Cleared first so a repeated call replaces cards instead of adding more.
        vaccinationBarcodeContainer.removeAllViews();
        testResultBarcodeContainer.removeAllViews();

        // count totals the cards from both lists and selects the intro plural. vacNum is the
        // 1-based position shown in each label.
        int count = 0;
        int vacNum = 1;
        for (byte[] barcodeBytes : response.getVaccinationBarcodes()) {
            Bitmap barcodeBitmap = GetCovidBarcodeResponse.decodeBarcode(barcodeBytes);
            CovidBarcodeCardView barcodeCard = new CovidBarcodeCardView(getContext());
            String label = null;
            // A label appears only when there is more than one barcode. With 3 barcodes, the cards
            // read set 1, 2 and 3 of 3; a single barcode gets no label.
            if (response.getVaccinationBarcodes().size() > 1) {
                label = getString(R.string.wp_infection_control_qr_display_vaccination_set_number, String.valueOf(vacNum), String.valueOf(response.getVaccinationBarcodes().size()));
            }
            barcodeCard.setBarcode(barcodeBitmap, label);
            barcodeCard.applyTheme(theme);
            barcodeCard.setBarcodeContentDescription(getString(R.string.wp_infection_control_qr_display_vaccination_barcode_accessibility_label));
            vaccinationBarcodeContainer.addView(barcodeCard);
            vacNum++;
            count++;
        }

        // vacNum is reset and reused as the position counter for test-result cards, while count
        // keeps accumulating across both loops.
        vacNum = 1;
        for (byte[] barcodeBytes : response.getTestResultBarcodes()) {
            Bitmap barcodeBitmap = GetCovidBarcodeResponse.decodeBarcode(barcodeBytes);
            CovidBarcodeCardView barcodeCard = new CovidBarcodeCardView(getContext());
            String label = null;
            if (response.getTestResultBarcodes().size() > 1) {
                label = getString(R.string.wp_infection_control_qr_display_test_result_set_number, String.valueOf(vacNum), String.valueOf(response.getTestResultBarcodes().size()));
            }
            barcodeCard.setBarcode(barcodeBitmap, label);
            barcodeCard.applyTheme(theme);
            barcodeCard.setBarcodeContentDescription(getString(R.string.wp_infection_control_qr_display_test_result_barcode_accessibility_label));
            testResultBarcodeContainer.addView(barcodeCard);
            vacNum++;
            count++;
        }
        // Only the quantity is passed, so count selects which plural text appears; for example, 0
        // and 1 can produce different intros.
        introText.setText(getResources().getQuantityString(R.plurals.wp_infection_control_qr_display_intro_text_with_personal_data_disclaimer, count));
        vaccinationBarcodeContainer.invalidate();
        testResultBarcodeContainer.invalidate();
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // An expected card that came back without any barcodes triggers the error dialog
        boolean includesVaccine = hasVaccineCard() && (response.getVaccinationBarcodes() == null || response.getVaccinationBarcodes().isEmpty());
        // Same rule for test results: the card was expected but its barcode list came back null or
        // empty.
        boolean includesVaccineResults = hasTestResult() && (response.getTestResultBarcodes() == null || response.getTestResultBarcodes().isEmpty());

        // True if either expected card lacks barcodes. The dialog is then opened with false, so
        // closing it keeps the screen and any cards already shown.
        boolean missingBarcode = includesVaccine || includesVaccineResults ? true : false;
        if (missingBarcode){
            showQrErrorDialog(false);
        }
    }

    /**
     * Requires both the VACCINE category and a non-null org. Callers rely on this before calling
     * isExternal or getOrganizationID on vaccineOrg.
     */
    private boolean hasVaccineCard(){
        return availableHealthCards.contains(InfectionControlHelper.OnboardingCategory.VACCINE) && vaccineOrg != null;
    }

    /**
     * Same pairing for test results: the TEST_RESULT category and a non-null testResultOrg.
     */
    private boolean hasTestResult(){
        return availableHealthCards.contains(InfectionControlHelper.OnboardingCategory.TEST_RESULT) && testResultOrg != null;
    }

    /**
     * The button stays hidden unless the link, its label and its URL are all present and not
     * blank. The label serves as both the button text and part of the accessibility text.
     */
    private void setupExternalLink(final CovidResourceLink link) {
        if (link == null || StringUtils.isNullOrWhiteSpace(link.getLabel()) || StringUtils.isNullOrWhiteSpace(link.getUrl())) {
            vciButton.setVisibility(View.GONE);
        } else {
            vciButton.setVisibility(View.VISIBLE);
            vciButton.setText(link.getLabel());
            String accessibilityText = getString(R.string.wp_infection_control_external_onboarding_link_accessibility_note, link.getLabel());
            vciButton.setContentDescription(accessibilityText);
            vciButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the captured link at tap time and opened through the
                    // hosting activity.
                    WebUtil.openUrl(getActivity(), link.getUrl());
                }
            });
        }
    }

    /**
     * Returns null when there is no patient context or organization, and every caller then skips
     * theming.
     */
    private IPETheme getOrganizationTheme(){
        if(patientContext == null || patientContext.getOrganization() == null) { return null; }

        return patientContext.getOrganization().getTheme();
    }

    /**
     * Without a theme the layout's own background stays.
     */
    protected void applyBackgroundColor() {
        IPETheme theme = getOrganizationTheme();
        if (theme == null) {
            return;
        }

        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
    }

    /**
     * Turns a banner into an informational one: subtext with an info icon, no title, and an
     * accessibility label for the icon.
     */
    private void showInformationBanner(BannerCardView bannerCardView, String text){
        bannerCardView.setSubtext(text, ResourcesCompat.getDrawable(getResources(), R.drawable.information_circle_with_outline, null));
        bannerCardView.hideTitle();
        String accessibilityIconLabel = getString(R.string.wp_infection_control_information_banner_icon_accessibility_text);

        bannerCardView.setupIconAx(accessibilityIconLabel);

        IPETheme theme = getOrganizationTheme();
        // Branded banner and text colors apply only when a theme exists; otherwise the banner
        // keeps its current colors.
        if (theme != null){
            int bannerColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
            int textColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            bannerCardView.setColors(bannerColor, textColor);
        }

        bannerCardView.setVisibility(View.VISIBLE);
    }

    /**
     * The link button is hidden here and shown again only by setupExternalLink after a response.
     * Each card is hidden when it is not expected, but the banners below are decided by banner
     * type alone, so a banner can show for a hidden card.
     */
    private void updateBannersVisibility(){
        vciButton.setVisibility(View.GONE);
        boolean hasVaccineCard = hasVaccineCard();
        if (!hasVaccineCard){
            vaccinationCard.setVisibility(View.GONE);
        }

        switch (covidStatus.getVaccinationBannerType()) {
            // The two partial-skew types use the "barcodes not included" description, and the two
            // all-skew types use "not available".
            case ProviderOrgQrUnsupportedPartialSkew:
                {
                    String title = getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title);
                    String message = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included);
                    showUnavailableBanner(vaccinationBannerCard, title, message);
                }
                break;
            case ProviderOrgQrUnreconciledPartialSkew:
                {
                    String title = getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title);
                    String message = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included);
                    showUnavailableBanner(vaccinationBannerCard, title, message);
                }
                break;
            case ProviderOrgQrUnsupportedAllSkew:
                {
                    String title = getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title);
                    String message = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available);
                    showUnavailableBanner(vaccinationBannerCard, title, message);
                }
                break;
            case ProviderOrgQrUnreconciledAllSkew:
                {
                    String title = getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title);
                    String message = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available);
                    showUnavailableBanner(vaccinationBannerCard, title, message);
                }
                break;
            // The informational banner needs an organization name to format its text. Without one,
            // no banner is shown for this type.
            case OrgQrUnavailableAllSkew:
                if (vaccineOrg != null && vaccineOrg.getOrganizationName() != null) {
                    String orgQrUnavailableText = getString(R.string.wp_infection_control_vaccination_qr_unavailable_banner_text, vaccineOrg
                            .getOrganizationName());
                    showInformationBanner(vaccinationBannerCard, orgQrUnavailableText);
                }
                break;
            // Any other banner type leaves the vaccination banner as inflated.
            default:
                break;
        }

        boolean hasTestResult = hasTestResult();
        if (!hasTestResult){
            testResultCard.setVisibility(View.GONE);
        }

        // Only the organization-unavailable type produces a test-result banner; all other types
        // leave it unchanged.
        switch (covidStatus.getTestResultBannerType()){
            case OrgQrUnavailableAllSkew:
                if (testResultOrg != null && testResultOrg.getOrganizationName() != null) {
                    String orgQrUnavailableText = getString(R.string.wp_infection_control_test_result_qr_unavailable_banner_text, testResultOrg
                            .getOrganizationName());
                    showInformationBanner(testResultBannerCard, orgQrUnavailableText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns early if the fragment is detached. Otherwise it resolves the theme the same way
     * getOrganizationTheme does and passes it to the helper, which may receive null.
     */
    private void showUnavailableBanner(final BannerCardView bannerCardView, final String primaryText, final String secondaryText){
        if(getContext() == null){
            return;
        }

        final IPETheme theme;
        if(patientContext == null || patientContext.getOrganization() == null){
            theme = null;
        } else {
            theme = patientContext.getOrganization().getTheme();
        }

        InfectionControlHelper.setupUnavailableBanner(getContext(), bannerCardView, primaryText, secondaryText, theme);
    }

    /**
     * The dialog is not cancelable, so the positive button is the only way to close it; that
     * button decides whether popBackStack() also runs.
     */
    private void showQrErrorDialog(final boolean isFromCancel){
        // A detached fragment shows no dialog at all.
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The final false is passed to the helper along with the title and body.
        AlertUtil.AlertDialogFragment alertDialog = AlertUtil.createAlert(
                context,
                ContextProvider.getTheme(),
                getResources().getString(R.string.wp_infection_control_qr_error_title),
                getResources().getString(R.string.wp_infection_control_qr_error_body),
                false);

        // The lambda captures the dialog and the flag, so the button knows whether to close the
        // screen as well.
        alertDialog.setOkButton(context, (d, i) -> dismissErrorDialog(alertDialog, isFromCancel, d, i));
        // Shown through the child fragment manager, which ties the dialog to this fragment's
        // lifecycle.
        alertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * popBackStack() on the parent fragment manager runs only for the request-failure case.
     */
    private void dismissErrorDialog(AlertUtil.AlertDialogFragment alertDialog, boolean isFromCancel, DialogInterface d, int i){
        // The dialog is dismissed before any back-stack pop, so it is closed by the time the
        // parent fragment manager leaves this screen.
        alertDialog.dismiss();
        if(isFromCancel){
            getParentFragmentManager().popBackStack();
        }
    }
}
