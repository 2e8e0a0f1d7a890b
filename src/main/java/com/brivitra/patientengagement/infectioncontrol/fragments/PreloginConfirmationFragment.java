/*
 * Builds the last prelogin onboarding page, which explains what enabling the feature shares and
 * what to do about a lost device, and turns its navigation buttons into calls on a page listener.
 * onCreateView inflates the layout and takes the listener from a parent OnboardingHostFragment if
 * none was set. It then runs setupView, which reads the arguments, binds text, applies the theme
 * and hides the tests row when lab details can't be viewed. Only after that does it configure the
 * navigation control, because the control needs patientContext, canGoBack and isLastPage from the
 * arguments. The action button calls finish(true), next on the last page calls finish(false), and
 * back calls goBack.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;

/**
 * Confirmation fragment to show in the prelogin onboarding screen.
 */
public class PreloginConfirmationFragment extends Fragment implements IOnboardingNavigationListener {
    /**
     * Root of the inflated layout, which bindText asks for a new layout pass after changing the
     * texts.
     */
    private View rootView;
    private PatientContext patientContext;

    private IComponentHost componentHost;
    /**
     * Receives every navigation callback, and each handler does nothing while it is null. It can
     * come from setPageListener, from setOnboardingView or from the parent host fragment in
     * onCreateView, and the latter two only fill it when it is still null.
     */
    private IOnboardingPageFragmentListener pageListener;
    /**
     * These defaults apply only when the fragment has no arguments. Once arguments exist,
     * loadArguments overwrites both fields, and a missing key reads as false.
     */
    private boolean canGoBack = true;
    private boolean isLastPage = false;

    private OnboardingNavigationControlView navigationControl;

    private MyChartTextView overviewTitle;
    private MyChartTextView overviewText;
    private MyChartTextView overviewTests;
    private MyChartTextView overviewVaccines;
    private MyChartTextView overviewDemographics;
    private MyChartTextView lostDeviceText;

    /**
     * Row listing test results, which setupView hides when the patient can't view lab details.
     */
    private LinearLayout testsRow;

    /**
     * Stores the three values under the keys loadArguments reads back, so the key strings here and
     * there must stay identical.
     */
    public static PreloginConfirmationFragment newInstance(PatientContext patientContext, boolean canGoBack, boolean isLastPage) {
        PreloginConfirmationFragment fragment = new PreloginConfirmationFragment();

        Bundle args = new Bundle();
        args.putParcelable("Onboarding_PatientContext", patientContext);
        args.putBoolean("Onboarding_CanGoBack", canGoBack);
        args.putBoolean("Onboarding_IsLast", isLastPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.covid_onboarding_prelogin_confirmation, container, false);
        testsRow = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_tests_row);

        overviewTitle = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_title);
        overviewText = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_text);
        overviewTests = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_tests);
        overviewVaccines = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_vaccs);
        overviewDemographics = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_demographics);
        lostDeviceText = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_lost_text);

        navigationControl = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_control);

        // A listener that was set explicitly wins; the parent host's listener is only a fallback.
        if (pageListener == null && getParentFragment() instanceof OnboardingHostFragment) {
            setPageListener(((OnboardingHostFragment) getParentFragment()).getPageListener());
        }

        // Must run before the navigation setup below, because it calls loadArguments and so fills
        // patientContext, isLastPage and canGoBack.
        setupView(rootView);

        navigationControl.setUp(patientContext, this);
        navigationControl.setPrimaryButton(getNavButtonType());
        // On the last page the next button is relabelled as a decline, and onNextButtonTapped then
        // calls finish(false) instead of next.
        if (isLastPage) {
            navigationControl.setNextTitle(getDeclineButtonText());
        }
        navigationControl.setButtonStyle(ButtonPriority.SECONDARY, ButtonTone.NEUTRAL);
        if (!canGoBack) {
            navigationControl.hideBackButton();
        }

        // The action button appears only when the protected hook returns non-blank text; tapping
        // it ends onboarding through onActionButtonTapped.
        if (!StringUtils.isBlank(getActionButtonText())) {
            navigationControl.setActionTitle(getActionButtonText());
            navigationControl.showActionButton();
        }

        return rootView;
    }

    /**
     * Sets the fixed overview strings, then builds the lost-device text with bold inserted values
     * when an organization is available. Without one, lostDeviceText keeps whatever the layout
     * gave it.
     */
    protected void bindText() {
        overviewTitle.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_title);
        overviewText.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_intro_text);
        overviewTests.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_tests_item);
        overviewVaccines.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_vaccs_item);
        overviewDemographics.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_demo_item);

        // First of the three values inserted into the lost-device format string; the other two are
        // organization custom strings.
        String unlinkText = getResources().getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_lost_device_mobile_unlink);
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if (orgContext != null && orgContext.getOrganization() != null) {
            String onboardingTitle = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE);
            String shareMyRecord = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SHARE_MY_RECORD);
            // Each inserted value gets its own style row. CharacterStyle.wrap makes distinct span
            // objects around the same bold style, because a single span object can be attached to
            // only one range of a Spannable.
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            CharacterStyle[][] characterStyles = new CharacterStyle[][]{
                    {boldSpan},
                    {CharacterStyle.wrap(boldSpan)},
                    {CharacterStyle.wrap(CharacterStyle.wrap(boldSpan))}
            };
            int formatString = R.string.wp_infection_control_prelogin_onboarding_confirmation_lost_device_text;
            // Three values, in the same order as the three style rows above.
            String[] formatVariables = new String[]{unlinkText, onboardingTitle, shareMyRecord};
            CharSequence replacedText = UiUtil.formatStyledString(getContext(), formatVariables, formatString, characterStyles);
            lostDeviceText.setText(replacedText);
        }

        rootView.requestLayout();
    }

    protected String getActionButtonText() {
        return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_enable_button);
    }

    protected String getDeclineButtonText() {
        return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_decline_button);
    }

    protected OnboardingNavigationControlView.OnboardingNavButtonType getNavButtonType() {
        return OnboardingNavigationControlView.OnboardingNavButtonType.ACTION;
    }

    /**
     * Colors the given view with the organization's branded background. It returns without change
     * when the patient context, its organization or the theme is missing, which leaves the
     * layout's background.
     */
    protected void applyTheme(View view) {
        if (patientContext == null || patientContext.getOrganization() == null) {
            return;
        }
        IPETheme orgTheme = patientContext.getOrganization().getTheme();
        if (orgTheme == null) {
            return;
        }
        view.setBackgroundColor(orgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
    }

    /**
     * Copies the arguments into fields. When arguments exist, an absent boolean key reads as
     * false, so canGoBack becomes false rather than keeping its default of true.
     */
    public void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            patientContext = args.getParcelable("Onboarding_PatientContext");
            canGoBack = args.getBoolean("Onboarding_CanGoBack");
            isLastPage = args.getBoolean("Onboarding_IsLast");
        }
    }

    public void setComponentHost(IComponentHost componentHost) {
        this.componentHost = componentHost;
    }

    public void setPageListener(IOnboardingPageFragmentListener listener) {
        pageListener = listener;
    }

    /** The pager this page sits in; its buttons move through it unless a page listener is set. */
    public void setOnboardingView(OnboardingView onboardingView) {
        if (pageListener == null) {
            pageListener = onboardingView;
        }
    }

    /**
     * Called from onCreateView. loadArguments goes first because applyTheme and the lab-details
     * check both read patientContext.
     */
    public void setupView(View view) {
        loadArguments();
        bindText();
        applyTheme(view);

        boolean canViewTests = InfectionControlHelper.canViewLabDetails(patientContext);
        // The row is only ever hidden here and never shown, so in every other case its visibility
        // comes from the layout.
        if (!canViewTests) {
            testsRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNextButtonTapped() {
        // Ignored when there is no listener. The last page finishes with false, matching the
        // decline label set in onCreateView, and earlier pages move on with next().
        if (pageListener != null) {
            if (isLastPage) {
                pageListener.finish(false);
            } else {
                pageListener.next();
            }
        }
    }

    @Override
    public void onSkipButtonTapped() {

    }

    @Override
    public void onActionButtonTapped() {
        // The only path that calls finish with true.
        if (pageListener != null) {
            pageListener.finish(true);
        }
    }

    @Override
    public void onBackButtonTapped() {
        // Reaches the listener only when one is set; the back button itself is hidden when
        // canGoBack is false.
        if (pageListener != null) {
            pageListener.goBack();
        }
    }
}
