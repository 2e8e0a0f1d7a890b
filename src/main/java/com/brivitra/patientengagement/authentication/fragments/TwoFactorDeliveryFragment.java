/*
 * Shows the two-factor screen where the user picks how to receive a code (email, SMS or an
 * authenticator app), with an optional onboarding button and SMS consent links. Everything it
 * shows comes from the arguments bundle that newInstance builds, read back through getWorkflow,
 * getTwoFactorInformation and getUserContext each time it is needed. onCreateView finds the views
 * first, then sets text, click handlers and theme, and then sets visibility from the workflow and
 * the delivery data. Clicks navigate through the host attached in onAttach. The package-private
 * members let other classes in this package reach the exemption button and listener and block
 * touches with an overlay.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFragmentListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.ArrayList;

public class TwoFactorDeliveryFragment  extends Fragment {
    /**
     * Set only when the attaching context implements the interface; while null, title publishing
     * and every navigation click do nothing.
     */
    @Nullable private IComponentHost componentHost;
    /**
     * Set only if the context implements the listener; otherwise it stays null and getListener
     * returns null.
     */
    @Nullable private TwoFactorFragmentListener listener;
    /**
     * Non-null only between addOverlay and removeOverlay; the null check keeps at most one overlay
     * attached.
     */
    @Nullable private View overlay;
    private MyChartTextView titleTextView;
    private MyChartTextView instructionsTextView;
    private CoreButton onboardingButton;
    private MyChartTextView promptTextView;
    private CoreButton emailButton;
    private CoreButton smsButton;
    private CoreButton totpButton;
    private View smsConsentContainer;
    private MyChartTextView smsTextView;
    private CoreButton termsButton;
    private CoreButton privacyPolicyButton;
    private TwoFactorExemptionButton exemptionButton;

    /**
     * All three values go into the arguments bundle, which the framework keeps when it recreates
     * the fragment, so they survive rotation and process restore. Null userContext or
     * twoFactorInformation is stored as is, and the getters then return null.
     */
    public static TwoFactorDeliveryFragment newInstance(@Nullable UserContext userContext, @NonNull TwoFactorWorkflow twoFactorWorkflow, @Nullable TwoFactorInformation twoFactorInformation) {
        TwoFactorDeliveryFragment deliveryFragment = new TwoFactorDeliveryFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("userContext", userContext);
        arguments.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        arguments.putSerializable("twoFactorInformation", twoFactorInformation);
        deliveryFragment.setArguments(arguments);
        return deliveryFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host and listener are checked separately, so a context may provide either one, both
        // or neither.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
        if (context instanceof TwoFactorFragmentListener) {
            listener = (TwoFactorFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_two_factor_delivery_selection_fragment, container, false);
        // Runs before any view is bound, so the insets apply to the whole root.
        SystemBarsUtils.applyDefaultSystemBarInsets(root);

        titleTextView = root.findViewById(R.id.wp_title_text_view);
        instructionsTextView = root.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = root.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = root.findViewById(R.id.wp_prompt_text_view);
        emailButton = root.findViewById(R.id.wp_send_code_email_button);
        smsButton = root.findViewById(R.id.wp_send_code_sms_button);
        totpButton = root.findViewById(R.id.wp_get_code_totp_button);
        smsConsentContainer = root.findViewById(R.id.wp_two_factor_sms_consent_container);
        smsTextView = root.findViewById(R.id.wp_two_factor_sms_text_view);
        termsButton = root.findViewById(R.id.wp_two_factor_sms_terms_and_conditions_button);
        privacyPolicyButton = root.findViewById(R.id.wp_two_factor_sms_privacy_policy_button);
        exemptionButton = root.findViewById(R.id.wp_two_factor_exemption_button);

        // These three calls need every view field above to be assigned first, because each one
        // dereferences them.
        bindText();
        setUpListeners();
        applyThemeBackground(root);

        // Post-login workflows hide the in-page title and the onboarding button; other workflows,
        // including UNKNOWN, keep them.
        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        TwoFactorInformation twoFactorInfo = getTwoFactorInformation();
        // Without two-factor data, the delivery buttons and the consent container keep the
        // visibility set in the layout.
        if (twoFactorInfo == null) {
            return root;
        }

        ArrayList<TwoFactorDeliveryMethod> deliveryMethods = twoFactorInfo.getUserDeliveryMethods();
        // Each button shows only if its method is in the list. For example, [Email, TOTP] shows
        // email and TOTP and hides SMS. A null list leaves all three at their layout defaults.
        if (deliveryMethods != null) {
            emailButton.setVisibility(deliveryMethods.contains(TwoFactorDeliveryMethod.Email) ? View.VISIBLE : View.GONE);
            smsButton.setVisibility(deliveryMethods.contains(TwoFactorDeliveryMethod.SMS) ? View.VISIBLE : View.GONE);
            totpButton.setVisibility(deliveryMethods.contains(TwoFactorDeliveryMethod.TOTP) ? View.VISIBLE : View.GONE);
        }

        TwoFactorInformation.ConsentStrings consentStrings = twoFactorInfo.getConsentStrings();
        // When consent is shown, each link button is hidden if its URL is blank. When consent is
        // not shown, or no consent data exists, the whole SMS consent container is hidden.
        if (consentStrings != null && consentStrings.shouldShowConsent()) {
            termsButton.setVisibility(StringUtils.isBlank(consentStrings.getTermsAndConditionsUrl()) ? View.GONE : View.VISIBLE);
            privacyPolicyButton.setVisibility(StringUtils.isBlank(consentStrings.getPrivacyPolicyUrl()) ? View.GONE : View.VISIBLE);
        } else {
            smsConsentContainer.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Post-login screens hide the title, so accessibility focus goes to the instructions
        // instead.
        if (getWorkflow().isPostLoginWorkflow()) {
            focusViewDelayed(instructionsTextView);
        } else {
            focusViewDelayed(titleTextView);
        }
    }

    private void bindText() {
        titleTextView.setText(R.string.wp_two_factor_delivery_selection_title);
        // The title is set both on the in-page text view and through the host, so it appears even
        // when the in-page title is hidden for post-login workflows.
        if (this.componentHost != null) {
            componentHost.showTitle(getString(R.string.wp_two_factor_delivery_selection_title));
        }
        // Only OPT_IN and OPT_OUT get the opt-in wording; every other workflow, including UNKNOWN,
        // gets the login wording.
        if (getWorkflow() == TwoFactorWorkflow.OPT_IN || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_opt_in);
        } else {
            instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_login);
        }
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        promptTextView.setText(R.string.wp_two_factor_delivery_selection_prompt);
        emailButton.setText(R.string.wp_two_factor_send_code_email_button);
        smsButton.setText(R.string.wp_two_factor_send_code_sms_button);
        totpButton.setText(R.string.wp_two_factor_get_code_totp_button);
        // The call-to-action text comes from the server-supplied consent strings, so it is set
        // only when they exist; otherwise the layout's text stays.
        if (getTwoFactorInformation() != null && getTwoFactorInformation().getConsentStrings() != null) {
            smsTextView.setText(getTwoFactorInformation().getConsentStrings().getCallToAction());
        }
        termsButton.setText(R.string.wp_two_factor_sms_terms_and_conditions_button);
        privacyPolicyButton.setText(R.string.wp_two_factor_sms_privacy_policy_button);
    }

    private void setUpListeners() {
        onboardingButton.setOnClickListener(this::onOnboardingClicked);
        emailButton.setOnClickListener(this::onEmailClicked);
        smsButton.setOnClickListener(this::onSmsClicked);
        totpButton.setOnClickListener(this::onTotpClicked);
        termsButton.setOnClickListener(this::onTermsClicked);
        privacyPolicyButton.setOnClickListener(this::onPrivacyClicked);
        // Uses requireContext, which throws if the fragment is not attached; this is safe here
        // only because it runs from onCreateView.
        TwoFactorExemptionBinder.bindExemptionButtonSetup(this, requireContext());
    }

    private void navigateToOnboarding() {
        if (componentHost == null) {
            return;
        }
        // The onboarding screen receives the same user context, workflow and two-factor data that
        // this fragment was created with.
        TwoFactorOnboardingFragment onboardingFragment = TwoFactorOnboardingFragment.newInstance(getUserContext(), getWorkflow(), getTwoFactorInformation());
        componentHost.navigateTo(onboardingFragment, NavigationType.DRILLDOWN);
    }

    private void navigateToDeliveryMethod(@NonNull TwoFactorDeliveryMethod deliveryMethod) {
        if (componentHost == null) {
            return;
        }
        // Passes the chosen method along with this fragment's own arguments; DRILLDOWN navigation
        // pushes the new screen onto the host's flow.
        SingleDeliveryTwoFactorFragment singleDeliveryFragment = SingleDeliveryTwoFactorFragment.newInstance(getUserContext(), deliveryMethod, getWorkflow(), getTwoFactorInformation());
        componentHost.navigateTo(singleDeliveryFragment, NavigationType.DRILLDOWN);
    }

    private void openTermsAndConditions() {
        // Returns without doing anything if the fragment is detached or has no consent data. The
        // blank-URL check below covers a link that was tapped even though its button should be
        // hidden.
        if (getContext() == null || getTwoFactorInformation() == null || getTwoFactorInformation().getConsentStrings() == null) {
            return;
        }
        String termsAndConditionsUrl = getTwoFactorInformation().getConsentStrings().getTermsAndConditionsUrl();
        if (StringUtils.isBlank(termsAndConditionsUrl)) {
            return;
        }
        WebUtil.openUrl(getContext(), termsAndConditionsUrl, null);
    }

    /**
     * Mirrors openTermsAndConditions, but uses the privacy policy URL.
     */
    private void openPrivacyPolicy() {
        if (getContext() == null || getTwoFactorInformation() == null || getTwoFactorInformation().getConsentStrings() == null) {
            return;
        }
        String privacyPolicyUrl = getTwoFactorInformation().getConsentStrings().getPrivacyPolicyUrl();
        if (StringUtils.isBlank(privacyPolicyUrl)) {
            return;
        }
        WebUtil.openUrl(getContext(), privacyPolicyUrl, null);
    }

    private void onOnboardingClicked(View v) {
        navigateToOnboarding();
    }

    private void onEmailClicked(View v) {
        navigateToDeliveryMethod(TwoFactorDeliveryMethod.Email);
    }

    private void onSmsClicked(View v) {
        navigateToDeliveryMethod(TwoFactorDeliveryMethod.SMS);
    }

    private void onTotpClicked(View v) {
        navigateToDeliveryMethod(TwoFactorDeliveryMethod.TOTP);
    }

    private void onTermsClicked(View v) {
        openTermsAndConditions();
    }

    private void onPrivacyClicked(View v) {
        openPrivacyPolicy();
    }

    /**
     * Sending a TYPE_VIEW_FOCUSED event makes accessibility services such as screen readers
     * announce the view.
     */
    private static void sendAccessibilityFocusEvent(View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * The 500 ms delay gives the screen time to settle, so the announcement is not lost during the
     * transition. The post is skipped if the fragment has no view yet.
     */
    private void focusViewDelayed(View view) {
        if (getView() == null) {
            return;
        }
        getView().postDelayed(() -> sendAccessibilityFocusEvent(view), 500);
    }

    /**
     * The branded background is applied only in post-login workflows, and only when the user
     * context, organization and theme are all present; otherwise the layout's background stays.
     */
    private void applyThemeBackground(View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }
        if (getWorkflow().isPostLoginWorkflow()) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Never returns null: a missing bundle, a missing key or a stored null all map to UNKNOWN, so
     * callers compare without null checks.
     */
    @NonNull
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() == null || !getArguments().containsKey("twoFactorWorkflow")) {
            return TwoFactorWorkflow.UNKNOWN;
        }

        TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
        if (workflow == null) {
            return TwoFactorWorkflow.UNKNOWN;
        } else {
            return workflow;
        }
    }
    @Nullable
    TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() == null || !getArguments().containsKey("twoFactorWorkflow")) {
            return null;
        }
        return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
    } //package private

    @Nullable
    UserContext getUserContext() {
        if (getArguments() == null || !getArguments().containsKey("userContext")) {
            return null;
        }

        return getArguments().getParcelable("userContext");
    }  //package private

    /**
     * Adds a full-size view as the root's last child so it sits on top and takes the taps. This
     * requires the fragment's root view to be a ViewGroup.
     */
    void addOverlay() {
        if (overlay != null || getView() == null) {
            return;
        }

        // Full-size clickable view that swallows touches on the content below
        overlay = new View(getContext());
        overlay.setClickable(true);

        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((ViewGroup) getView()).addView(overlay, overlayParams);
    } //package private

    /**
     * Clearing the field after removal lets addOverlay attach a new overlay later.
     */
    void removeOverlay() {
        if (overlay == null || getView() == null) {
            return;
        }

        ((ViewGroup) getView()).removeView(overlay);
        overlay = null;
    } //package private

    TwoFactorExemptionButton getExemptionButton() {
        return exemptionButton;
    } //package private

    TwoFactorFragmentListener getListener() {
        return listener;
    } //package private
}
