/*
 * Inflates the COVID status details layout into this FrameLayout, fills it from a CovidStatus and
 * a PatientContext, and forwards taps to a CovidStatusActionListener. The constructor runs
 * initViews, which looks up child views and wires the resource-link RecyclerView and the
 * error-banner listener. bind then stores the status, patient, theme, prelogin flag and listener,
 * works out from the patient which cards may appear, may start observing a how-to video response,
 * and runs applyTheme and then bindStatus. bindStatus sets the visibility of each section and
 * rebuilds the card contents on every call, so bind can be called again with new data. Prelogin
 * mode hides the buttons, screenings, resource links and quick access options, and it is the only
 * mode that shows the H2G error banner.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusActionListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.HealthCardUnavailableBannerType;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;

import java.util.List;

/**
 * Also serves as the LiveData observer for the video response and as the listener for the H2G
 * error banner, so both callbacks land on this view.
 */
public class CovidStatusView extends FrameLayout implements H2GErrorBannerView.IH2GErrorBannerListener, Observer<Object> {
    private View rootView;
    private ViewGroup scrollContainer;
    private LinearLayout contentList;
    private ViewGroup preloginBannerHolder;
    private CoreButton preloginDismissButton;
    private CoreButton preloginLearnMoreButton;
    private View preloginBanner;
    private PersonImageView patientPhoto;
    private MyChartTextView patientNameText;
    private MyChartTextView patientDobText;
    private CoreButtonSet mainButtonSet;
    private CoreButton qrCodesButton;
    private CoreButton shareButton;
    private LinearLayout animatedContent;
    private MyChartCardView vaccinationsCard;
    private MyChartCardView testResultsCard;
    private MyChartCardView screeningsCard;
    private LinearLayout vaccinationsHolder;
    private LinearLayout testResultsHolder;
    private LinearLayout screeningsHolder;
    private LinearLayout screeningsList;
    private FrameLayout screeningLinkContainer;
    private ImageView screeningLinkIcon;
    private VideoCardView videoCard;
    private H2GErrorBannerView h2gBanner;
    private LinearLayout quickAccessOptions;
    private SwitchCompat previewToggle;
    private LinearLayout previewContainer;
    private MyChartTextView resourcesHeader;
    private RecyclerView resourcesList;

    /**
     * Raw list assigned only in bindStatus from covidStatus.getResourceLinks(). The adapter below
     * reads it directly and casts each element to CovidResourceLink, so it holds nothing until the
     * first bind.
     */
    private List resourceLinks;
    private CovidStatus covidStatus;
    private PatientContext patientContext;
    private IPETheme theme;
    /**
     * Set on every bind. It decides which buttons, cards, banners and lists bindStatus shows, and
     * whether the child card views are put into prelogin mode.
     */
    private boolean isPrelogin;
    /**
     * Passed through unchanged to the vaccination card view in addVaccinationsView.
     */
    private boolean showHealthCardBanner = false;
    private CovidStatusActionListener actionListener;

    /**
     * These three flags are computed in bind only when the patient context has a patient.
     * Otherwise they keep their earlier values, which start as false, so on a first bind without a
     * patient every card stays hidden.
     */
    private boolean showTestResults;
    private boolean showScreenings;
    private boolean showVaccinations;

    /**
     * Child card views are created again on each bindStatus, after their holders have been
     * emptied.
     */
    private CovidVaccineStatusView vaccinationsView;
    private TestResultsCardView testResultsView;
    private ScreeningsCardView screeningsView;

    /**
     * Anonymous adapter over resourceLinks. onCreateViewHolder always returns a
     * CovidResourceLinkViewHolder, which is what lets onBindViewHolder cast its holder.
     */
    private RecyclerView.Adapter resourceLinksAdapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            return resourceLinks.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindResourceLink((CovidResourceLinkViewHolder) holder, position);
        }

        // Builds a view intent from the link URL. Any exception from startActivity, such as no
        // installed app being able to handle the intent, is caught and shown to the user as a long
        // toast.
        private void openResourceLink(CovidResourceLink resourceLink, View view) {
            Context context = CovidStatusView.this.getContext();
            Intent intent = IntentUtil.createViewIntentFromString(resourceLink.getUrl());
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.makeText(context, getResources().getString(R.string.wp_infection_control_covid_link_failed), Toast.LENGTH_LONG).show();
            }
        }

        // Fills one row from resourceLinks at the given position. Under a right-to-left locale the
        // icon is mirrored with scaleX -1 so that it points in the reading direction. The content
        // description joins the external-link notice and the generic link hint with nothing
        // between them. The click handler captures this row's link, so a tap on any part of the
        // row opens that link.
        public void bindResourceLink(CovidResourceLinkViewHolder viewHolder, int position) {
            final CovidResourceLink resourceLink = (CovidResourceLink) resourceLinks.get(position);
            viewHolder.getTitleView().setText(resourceLink.getTitle());
            if (LocaleUtil.isRightToLeft(getContext())) {
                viewHolder.getIconView().setScaleX(-1.0f);
            }
            String accessibilityLabel = getResources().getString(R.string.wp_infection_control_covid_link_external_ax_notice);
            String accessibilityHint = getResources().getString(R.string.wp_core_link_content_description);

            String contentDescription = accessibilityLabel + accessibilityHint;
            viewHolder.getIconView().setContentDescription(contentDescription);
            viewHolder.getIconView().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.wp_Grey69, null));
            viewHolder.getRootLayout().setOnClickListener(v -> openResourceLink(resourceLink, v));
        }

        @NonNull
        @Override
        public CovidResourceLinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, as RecyclerView requires, because the RecyclerView
            // adds the row itself. The layout's root must be a LinearLayout to match the cast and
            // the holder's constructor.
            LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.covid_resource_link, parent, false);
            return new CovidResourceLinkViewHolder(root);
        }
    };

    /**
     * Only a Context constructor is declared. initViews runs here, so every view field is set
     * before bind is first called.
     */
    public CovidStatusView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * covidStatus must be non-null, because bindStatus reads it straight away. fragment may be
     * null, and then no video response is observed.
     */
    public void bind(CovidStatus covidStatus, PatientContext patientContext, IPETheme theme, boolean isPrelogin, CovidStatusActionListener actionListener, boolean healthCardBannerShouldRender, CovidStatusFragment fragment) {
        this.covidStatus = covidStatus;
        this.patientContext = patientContext;
        this.theme = theme;
        this.isPrelogin = isPrelogin;
        this.actionListener = actionListener;
        this.showHealthCardBanner = healthCardBannerShouldRender;

        // One LayoutTransition instance is shared by the animated content and the screenings list.
        // CHANGING is off by default in LayoutTransition, so enabling it here also animates size
        // changes, not only views being added or removed. A later prelogin bind leaves the
        // transition in place.
        if (!isPrelogin) {
            LayoutTransition layoutTransition = new LayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            animatedContent.setLayoutTransition(layoutTransition);
            screeningsList.setLayoutTransition(layoutTransition);
        }

        if (this.patientContext != null && this.patientContext.getPatient() != null) {
            patientPhoto.setPerson(this.patientContext.getPatient(), 64);
            patientNameText.setTextColor(this.patientContext.getPatient().getTextColor(getContext()));
            // Test results depend on the helper's lab-details check. Screenings and vaccinations
            // depend on the patient holding the named security points.
            showTestResults = InfectionControlHelper.canViewLabDetails(this.patientContext);
            showScreenings = this.patientContext.getPatient().hasSecurityPoint("GENERALQUESTIONNAIRE");
            showVaccinations = this.patientContext.getPatient().hasSecurityPoint("IMMUNIZATIONS");

            // Set up viewmodel for how to video
            if (fragment != null && this.patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_CREDENTIALS_HOW_TO_VIDEO)) {
                final String videoKey = "COVIDCredentialsHowToMobile";
                // The ViewModel is scoped to the hosting activity, which requires the context to
                // be a FragmentActivity. The LiveData is observed with the fragment's view
                // lifecycle owner, so updates stop once the fragment's view is destroyed.
                VideoResponseViewModel viewModel = new ViewModelProvider((FragmentActivity) getContext()).get(VideoResponseViewModel.class);
                viewModel.getVideoResponse(this.patientContext, videoKey).observe(fragment.getViewLifecycleOwner(), this);
            }
        }

        // applyTheme runs first because it may swap a null theme for ContextProvider's theme.
        // updatePreloginBanner and the child card views, all reached from bindStatus, then see
        // that theme.
        applyTheme();
        bindStatus();
    }

    /**
     * Only sets the switch's checked state. Taps on the preview row go to the listener through
     * previewContainer, not through the switch.
     */
    public void setPreloginSwitchChecked(final boolean enabled) {
        previewToggle.setChecked(enabled);
    }

    /**
     * The LiveData observed in bind is expected to emit VideoResponse objects, and this cast
     * relies on that.
     */
    @Override
    public void onChanged(Object videoResponse) {
        onVideoResponseReceived((VideoResponse) videoResponse);
    }

    /**
     * Caches the row's title and icon views once per inflated row, so binding does not look them
     * up again.
     */
    public static class CovidResourceLinkViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private MyChartTextView titleView;
        private ImageView iconView;

        public CovidResourceLinkViewHolder(@NonNull LinearLayout rootLayout) {
            super(rootLayout);
            this.rootLayout = rootLayout;
            this.titleView = rootLayout.findViewById(R.id.wp_covid_resource_link_textview);
            this.iconView = rootLayout.findViewById(R.id.wp_covid_resource_link_icon);
        }

        LinearLayout getRootLayout() {
            return rootLayout;
        }

        MyChartTextView getTitleView() {
            return titleView;
        }

        ImageView getIconView() {
            return iconView;
        }
    }

    /**
     * The dismiss and learn-more buttons are looked up inside the banner view, and the null checks
     * let the layout leave either one out. The banner itself must be present. The adapter is
     * attached before any data exists, and resourceLinks is filled later in bindStatus.
     */
    private void initViews(Context context) {
        rootView = inflate(context, getLayoutId(), this);

        preloginBannerHolder = rootView.findViewById(R.id.wp_covid_status_enable_prelogin_banner_holder);
        preloginBanner = rootView.findViewById(R.id.wp_covid_status_enable_prelogin_banner);
        preloginDismissButton = preloginBanner.findViewById(R.id.wp_covid_status_enable_prelogin_dismiss_button);
        preloginLearnMoreButton = preloginBanner.findViewById(R.id.wp_covid_status_enable_prelogin_learnmore_button);
        if (preloginDismissButton != null) {
            preloginDismissButton.setPriority(ButtonPriority.SECONDARY);
            preloginDismissButton.setTone(ButtonTone.NEUTRAL);
            preloginDismissButton.setOnClickListener(this::onPreloginDismissClick);
        }
        if (preloginLearnMoreButton != null) {
            preloginLearnMoreButton.setTone(ButtonTone.NEUTRAL);
            preloginLearnMoreButton.setOnClickListener(this::onPreloginLearnMoreClick);
        }
        scrollContainer = rootView.findViewById(R.id.wp_covid_status_content_root);
        contentList = rootView.findViewById(R.id.wp_covid_status_content_list);

        patientPhoto = rootView.findViewById(R.id.wp_covid_status_card_patient_photo);
        patientNameText = rootView.findViewById(R.id.wp_covid_status_card_patient_name);
        patientDobText = rootView.findViewById(R.id.wp_covid_status_card_patient_dob);
        mainButtonSet = rootView.findViewById(R.id.wp_covid_status_main_button_holder);
        qrCodesButton = rootView.findViewById(R.id.wp_covid_status_qr_codes_button);
        shareButton = rootView.findViewById(R.id.wp_covid_status_share_button);

        animatedContent = rootView.findViewById(R.id.wp_covid_status_animated_content);
        vaccinationsCard = rootView.findViewById(R.id.wp_covid_vaccinations_card);
        testResultsCard = rootView.findViewById(R.id.wp_covid_test_results_card);
        screeningsCard = rootView.findViewById(R.id.wp_covid_screenings_card);
        screeningsList = rootView.findViewById(R.id.wp_covid_screenings_list);

        vaccinationsHolder = rootView.findViewById(R.id.wp_covid_status_vaccinations_holder);
        testResultsHolder = rootView.findViewById(R.id.wp_covid_status_test_results_holder);
        screeningsHolder = rootView.findViewById(R.id.wp_covid_status_screenings_holder);
        screeningLinkContainer = rootView.findViewById(R.id.wp_covid_status_screening_link);
        screeningLinkIcon = rootView.findViewById(R.id.wp_covid_status_screening_link_image);

        videoCard = rootView.findViewById(R.id.wp_video_card_container);
        // The video card gets a component host only when the hosting context implements
        // IComponentHost.
        if (getContext() instanceof IComponentHost) {
            videoCard.setComponentHost((IComponentHost) getContext());
        }

        quickAccessOptions = rootView.findViewById(R.id.wp_covid_status_quick_access_options);
        previewToggle = rootView.findViewById(R.id.wp_covid_status_enable_status_preview_toggle);

        previewContainer = rootView.findViewById(R.id.wp_covid_status_enable_status_preview_container);
        resourcesHeader = rootView.findViewById(R.id.wp_covid_status_resources_list_header);
        resourcesList = rootView.findViewById(R.id.wp_covid_status_resources_list);

        resourcesList.setAdapter(resourceLinksAdapter);
        resourcesList.setLayoutManager(new LinearLayoutManager(getContext()));

        h2gBanner = rootView.findViewById(R.id.wp_covid_status_h2g_banner);
        h2gBanner.setListener(this);
    }

    /**
     * Without a listener no click handler is attached, so onScreeningLinkClick never runs when
     * actionListener is null.
     */
    private void setupScreeningLinkClick() {
        if (actionListener == null) return;
        screeningLinkContainer.setOnClickListener(this::onScreeningLinkClick);
    }

    private void addScreeningsView(CovidStatus covidStatus) {
        // A new card view is created on each call. bindStatus empties screeningsHolder first, so
        // views from earlier binds do not pile up.
        screeningsView = new ScreeningsCardView(getContext(), patientContext, actionListener, isPrelogin);
        screeningsView.setStatus(covidStatus, theme);
        screeningsHolder.addView(screeningsView);
        if (isPrelogin) {
            screeningsView.applyPreloginMode();
        }
    }

    private void addVaccinationsView(CovidStatus covidStatus) {
        vaccinationsView = new CovidVaccineStatusView(getContext(), patientContext, actionListener, isPrelogin);
        vaccinationsView.bindStatus(covidStatus, theme, showHealthCardBanner);
        vaccinationsHolder.addView(vaccinationsView);

        // The health-card banner counts as shown only when its type is set, is not NoBanner, and
        // onboarding applies. In that case, or in prelogin mode, the vaccination card's actions
        // are disabled.
        final boolean healthCardWillBeShown = covidStatus.getHealthCardUnavailableBannerType() != null && covidStatus.getHealthCardUnavailableBannerType() != HealthCardUnavailableBannerType.NoBanner && InfectionControlHelper.shouldShowOnboarding(covidStatus, patientContext);

        if (isPrelogin || healthCardWillBeShown) {
            vaccinationsView.setActionsEnabled(false);
        }
    }

    private void addTestResultsView(CovidStatus covidStatus) {
        // Creates the card, gives it the status and theme, adds it to its holder, and in prelogin
        // mode switches it to prelogin appearance afterwards.
        testResultsView = new TestResultsCardView(getContext(), patientContext, actionListener, isPrelogin);
        testResultsView.setStatus(covidStatus, theme);
        testResultsHolder.addView(testResultsView);
        if (isPrelogin) {
            testResultsView.applyPreloginMode();
        }
    }

    /**
     * Rebuilds every section from the fields set in bind, so it must run after them.
     */
    private void bindStatus() {
        updatePreloginBanner();

        patientNameText.setText(covidStatus.getPatientName());
        if (covidStatus.getDateOfBirth() != null) {
            String formattedDob = DateUtil.formatDate(covidStatus.getDateOfBirth(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
            patientDobText.setText(getResources().getString(R.string.wp_infection_control_dateofbirth_label, formattedDob));
            patientDobText.setContentDescription(getResources().getString(R.string.wp_infection_control_dateofbirth_accessibility_label, formattedDob));
            patientDobText.setVisibility(VISIBLE);
        } else {
            patientDobText.setVisibility(GONE);
        }

        // Both buttons are updated before the row check below, because that check reads their
        // visibility.
        updateQrCodesButton();
        updateShareButton();

        // The button row is hidden only when both buttons are gone, and shown again when a later
        // bind shows a button.
        if (qrCodesButton.getVisibility() == GONE && shareButton.getVisibility() == GONE) {
            mainButtonSet.setVisibility(GONE);
        } else {
            mainButtonSet.setVisibility(VISIBLE);
        }

        // Holders are emptied before any card is added, so a second bind replaces the old card
        // views instead of adding more.
        vaccinationsHolder.removeAllViews();
        testResultsHolder.removeAllViews();
        screeningsHolder.removeAllViews();

        boolean showTestResultsTmp = showTestResults;
        // Screenings need all three conditions: the security point, screenings in the status, and
        // not prelogin. For example, a patient with the point and screenings still sees no
        // screenings card in prelogin mode.
        boolean showScreeningsTmp = showScreenings && covidStatus.hasScreenings() && !isPrelogin;

        if (showVaccinations && covidStatus.hasVaccinations()) {
            vaccinationsCard.setVisibility(VISIBLE);
            addVaccinationsView(covidStatus);
        } else {
            vaccinationsCard.setVisibility(GONE);
        }
        if (showTestResultsTmp) {
            testResultsCard.setVisibility(VISIBLE);
            addTestResultsView(covidStatus);
        } else {
            testResultsCard.setVisibility(GONE);
        }
        if (showScreeningsTmp) {
            screeningsCard.setVisibility(VISIBLE);
            addScreeningsView(covidStatus);
            setupScreeningLinkClick();
        } else {
            screeningsCard.setVisibility(GONE);
        }

        resourceLinks = covidStatus.getResourceLinks();
        // getResourceLinks must not return null here. A later bind with links after login shows
        // the header and list again.
        if (resourceLinks.isEmpty() || isPrelogin) {
            resourcesHeader.setVisibility(GONE);
            resourcesList.setVisibility(GONE);
        } else {
            resourcesHeader.setVisibility(VISIBLE);
            resourcesList.setVisibility(VISIBLE);
            resourceLinksAdapter.notifyDataSetChanged();
        }

        // Shown only in prelogin mode with at least one organization. The plural form is chosen by
        // the count and the first organization's name fills the text. For example, with 3
        // organizations the quantity-3 form is used with the name of organizations.get(0).
        List organizations = covidStatus.getH2GErrorOrganizations();
        if (isPrelogin && organizations != null && organizations.size() > 0) {
            String orgName = ((PEOrganizationInfo) organizations.get(0)).getOrganizationName();
            h2gBanner.setBannerText(getResources().getQuantityString(R.plurals.wp_infection_control_covid_status_h2g_error, organizations.size(), orgName));
            h2gBanner.setVisibility(View.VISIBLE);
        } else {
            h2gBanner.setVisibility(View.GONE);
        }

        // Quick access options always stay hidden in prelogin mode. Otherwise the component APIs
        // decide in updateQuickAccessVisibility.
        if (!isPrelogin) {
            updateQuickAccessVisibility();
        } else {
            quickAccessOptions.setVisibility(GONE);
        }
    }

    /**
     * The banner is hidden in prelogin mode or when the helper says the prelogin onboarding does
     * not apply. Otherwise it is shown, and colored only if a theme is available.
     */
    private void updatePreloginBanner() {
        if (isPrelogin || !InfectionControlHelper.shouldShowPreloginOnboarding(patientContext, covidStatus)) {
            preloginBannerHolder.setVisibility(GONE);
            return;
        }

        preloginBannerHolder.setVisibility(VISIBLE);

        if (theme != null) {
            preloginBannerHolder.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            // Only a GradientDrawable background is recolored, which keeps the drawable's shape.
            // Any other background is left as it is.
            Drawable background = preloginBanner.getBackground();
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
            }
        }
    }

    /**
     * In prelogin mode the button is hidden and no click listener is set. Otherwise it shows only
     * when onboarding applies, and its listener is set even while it is hidden.
     */
    private void updateQrCodesButton() {
        if (isPrelogin) {
            qrCodesButton.setVisibility(GONE);
            return;
        }

        if (InfectionControlHelper.shouldShowOnboarding(covidStatus, patientContext)) {
            qrCodesButton.setVisibility(VISIBLE);
        } else {
            qrCodesButton.setVisibility(GONE);
        }

        qrCodesButton.setOnClickListener(this::onQrCodesClick);
    }

    /**
     * Shown when a PDF export is allowed or onboarding applies. As with the QR button, prelogin
     * mode hides it before any listener is set.
     */
    private void updateShareButton() {
        if (isPrelogin) {
            shareButton.setVisibility(GONE);
            return;
        }

        if (InfectionControlHelper.canExportPdf(covidStatus, patientContext) || InfectionControlHelper.shouldShowOnboarding(covidStatus, patientContext)) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }

        shareButton.setOnClickListener(this::onShareClick);
    }

    /**
     * There are three outcomes. Without the infection-control API the options are hidden. Without
     * the MyChartRef API the method returns and leaves the visibility from the previous bind
     * unchanged. Otherwise the access result decides.
     */
    private void updateQuickAccessVisibility() {
        IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        if (infectionControlComponentAPI == null) {
            quickAccessOptions.setVisibility(GONE);
            return;
        }

        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRef == null) {
            return;
        }

        if (infectionControlComponentAPI.getInfectionControlStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            quickAccessOptions.setVisibility(VISIBLE);
            // The switch reflects whether a passcode is set, not a value stored by this view.
            previewToggle.setChecked(getPreloginCovidSwitchValue());

            previewContainer.setVisibility(VISIBLE);
            previewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row tap goes to the listener, which then handles the prelogin toggle.
                    actionListener.onPreloginToggleClicked();
                }
            });
            quickAccessOptions.setVisibility(VISIBLE);
        } else {
            previewContainer.setVisibility(GONE);
            quickAccessOptions.setVisibility(GONE);
        }
    }

    /**
     * Returns false when the MyChartRef component API is not available, otherwise whether a
     * passcode is set.
     */
    private boolean getPreloginCovidSwitchValue() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) {
            return false;
        }
        return myChartRefComponentAPI.isPasscodeSet();
    }

    /**
     * Returns without changing visibility while either the patient context or the status is null.
     * Otherwise the card shows only when onboarding applies and the patient context has an
     * organization.
     */
    private void updateVideoCardVisibility() {
        if (patientContext == null) {
            return;
        }

        if (covidStatus == null) {
            return;
        }

        if (InfectionControlHelper.shouldShowOnboarding(covidStatus, patientContext) && patientContext.getOrganization() != null) {
            videoCard.setVisibility(VISIBLE);
        } else {
            videoCard.setVisibility(GONE);
        }
    }

    /**
     * Sends a focused event so that accessibility services move to and read the patient name.
     */
    private void announceNameForAccessibility() {
        patientNameText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Notifies the listener if there is one, then hides the banner locally whether or not a
     * listener exists.
     */
    private void onPreloginDismissClick(View view) {
        if (actionListener != null) {
            actionListener.onOnboardingDismissed();
        }
        preloginBannerHolder.setVisibility(GONE);
    }

    /**
     * Same pattern as dismiss: notify the listener if present, then hide the banner.
     */
    private void onPreloginLearnMoreClick(View view) {
        if (actionListener != null) {
            actionListener.onEnablePreloginClicked();
        }
        preloginBannerHolder.setVisibility(GONE);
    }

    /**
     * These three handlers forward taps to the listener without a null check.
     */
    private void onQrCodesClick(View v) {
        actionListener.onStatusDetailsClicked();
    }

    private void onShareClick(View view) {
        actionListener.onShareClicked();
    }

    private void onScreeningLinkClick(View view) {
        actionListener.onOpenReportClicked();
    }

    /**
     * A fallback theme is stored in the field, so later steps in bind also use it. If no theme is
     * found anywhere, the background and link icon keep their layout colors.
     */
    private void applyTheme() {
        if (theme == null) {
            theme = ContextProvider.getTheme();
        }
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            final int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
            screeningLinkIcon.setColorFilter(linkColor);
        }
    }

    private int getLayoutId() {
        return R.layout.covid_status_details;
    }

    /**
     * When touch exploration is on, the patient name is focused after a 500 ms delay, so that
     * accessibility focus moves to the name once the banner has gone.
     */
    @Override
    public void onBannerDismissed() {
        h2gBanner.setVisibility(View.GONE);

        if (AccessibilityUtil.isTouchExplorationEnabled(getContext())) {
            postDelayed(() -> announceNameForAccessibility(), 500);
        }
    }

    @Override
    public void onViewOrganizationsClicked() {
        // The dialog title uses the plural form that matches the number of error organizations.
        // The same list is passed to the popup, which is created without the extra options.
        String title = getResources().getQuantityString(R.plurals.wp_infection_control_covid_status_h2g_error_title, covidStatus.getH2GErrorOrganizations().size());
        DialogFragment dialog;
        IH2GOrgPopupComponentAPI h2gOrgPopupComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        dialog = h2gOrgPopupComponentAPI.createOrgPopupWithOptions(covidStatus.getH2GErrorOrganizations(), title, false);

        FragmentManager fragmentManager = null;
        // The dialog is shown only when the context is an AppCompatActivity, because the support
        // FragmentManager comes from it. Otherwise the tap does nothing visible.
        if (getContext() instanceof AppCompatActivity) {
            fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        }
        if (fragmentManager != null) {
            dialog.show(fragmentManager, "h2g_error");
        }
    }

    /**
     * Gives callers the scrolling content root, for example so they can track or restore its
     * scroll position.
     */
    public ViewGroup getScrollView() {
        return scrollContainer;
    }

    /**
     * Reached through onChanged and also callable directly. setVideoResponse's boolean result
     * decides whether the normal visibility rules run or the card is hidden outright.
     */
    public void onVideoResponseReceived(VideoResponse videoResponse) {
        boolean viewCowVideo = videoCard.setVideoResponse(videoResponse);
        if (viewCowVideo) {
            updateVideoCardVisibility();
        } else {
            videoCard.setVisibility(View.GONE);
        }
    }
}
