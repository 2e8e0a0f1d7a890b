/*
 * Shows a screen that explains two-factor setup in three steps, where the first step's wording
 * depends on the delivery methods set in the two-factor information. The arguments bundle holds
 * the user context, the workflow and, optionally, the information. onCreateView either binds the
 * text at once or, when the information is absent, starts a web service request behind a loading
 * container. Both the success listener and the error listener end in bindContent. Loaded
 * information is written back into the arguments, because getStepOneTextId reads it only from
 * there. onStart queues a delayed accessibility focus event, and onDetach hides the onboarding
 * loading indicator when that component is registered.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.RestrictedAccessWebServiceFactory;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Optional;

/**
 * A fragment that displays information about the two-factor authentication process. The fragment includes a title,
 * an explanation, and a three-step description.
 */

public class TwoFactorOnboardingFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and the getters; the information key is also rewritten by
     * setTwoFactorInformation after a fetch.
     */
    private static final String USER_CONTEXT_KEY = "userContext";
    private static final String TWO_FACTOR_WORKFLOW_KEY = "twoFactorWorkflow";
    private static final String TWO_FACTOR_INFORMATION_KEY = "twoFactorInformation";
    /**
     * Delay before the focus event is sent, so that other focus changes on screen start can settle
     * first.
     */
    private static final int ANNOUNCEMENT_DELAY_MS = 500;

    /**
     * Set only when the attached context implements IComponentHost; otherwise it stays null and
     * the host title is not shown.
     */
    private IComponentHost componentHost;
    private MyChartTextView titleTextView;
    private MyChartTextView explanationTextView;
    private TextView stepOneBadge;
    private MyChartTextView stepOneTextView;
    private TextView stepTwoBadge;
    private MyChartTextView stepTwoTextView;
    private TextView stepThreeBadge;
    private MyChartTextView stepThreeTextView;
    /**
     * contentView and loadingContainer are shown opposite each other: fetchTwoFactorInformation
     * shows the loader and bindContent shows the content.
     */
    private LinearLayout contentView;
    private LinearLayout loadingContainer;

    /**
     * A static factory method to create an instance of {@link TwoFactorOnboardingFragment}. This method is the preferred way 
     * to create a new fragment instance, as it ensures that all necessary arguments are properly set.
     *
     * @param userContext         The user context to be used by the fragment. This context provides access to the user's 
     *                           session and organizational information.
     * @param twoFactorWorkflow   The two-factor workflow to be used by the fragment.
     * @param twoFactorInformation        Optional TwoFactorInformation. When absent, the fragment loads it from the web service.
     *                                    It is used to choose the text of the first step.
     * @return A new instance of {@link TwoFactorOnboardingFragment} with the provided arguments.
     */
    public static TwoFactorOnboardingFragment newInstance(UserContext userContext, 
                                                           TwoFactorWorkflow twoFactorWorkflow, 
                                                           TwoFactorInformation twoFactorInformation) {
        TwoFactorOnboardingFragment fragment = new TwoFactorOnboardingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_CONTEXT_KEY, userContext);
        bundle.putSerializable(TWO_FACTOR_WORKFLOW_KEY, twoFactorWorkflow);
        // A null value leaves the key out, so getTwoFactorInformation returns null and
        // onCreateView starts a fetch instead of binding at once.
        if (twoFactorInformation != null) {
            bundle.putSerializable(TWO_FACTOR_INFORMATION_KEY, twoFactorInformation);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any other context is ignored, so every use of componentHost must check for null.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_onboarding_fragment, container, false);

        titleTextView = (MyChartTextView) view.findViewById(R.id.wp_title_text_view);
        explanationTextView = (MyChartTextView) view.findViewById(R.id.wp_explanation_text_view);
        stepOneBadge = (TextView) view.findViewById(R.id.wp_step_one_badge);
        stepOneTextView = (MyChartTextView) view.findViewById(R.id.wp_step_one_text_view);
        stepTwoBadge = (TextView) view.findViewById(R.id.wp_step_two_badge);
        stepTwoTextView = (MyChartTextView) view.findViewById(R.id.wp_step_two_text_view);
        stepThreeBadge = (TextView) view.findViewById(R.id.wp_step_three_badge);
        stepThreeTextView = (MyChartTextView) view.findViewById(R.id.wp_step_three_text_view);
        contentView = (LinearLayout) view.findViewById(R.id.wp_content_view);
        // All views are looked up before the branch below, because both the fetch path and the
        // bind path change them.
        loadingContainer = (LinearLayout) view.findViewById(R.id.Loading_Container);

        // Information passed in or saved by an earlier fetch skips the request; otherwise the
        // fetch decides between loading and binding defaults.
        if (getTwoFactorInformation() == null) {
            fetchTwoFactorInformation();
        } else {
            bindContent();
        }
        // Theming does not depend on the content, so it runs whether the text is bound now or
        // after the request ends.
        applyTheme(view);
        // Post-login flows hide the in-view title; bindContent still sets its text, but the view
        // stays gone.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        // The provider may have no Onboarding component; Optional then skips the call and
        // detaching goes on.
        Optional.ofNullable(ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class))
                .ifPresent(this::hideLoadingIndicator);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opt-in and opt-out flows move focus to the explanation, while every other workflow,
        // including UNKNOWN, moves it to the title.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_IN || getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            announceViewDelayed(explanationTextView);
        } else {
            announceViewDelayed(titleTextView);
        }
    }

    private void hideLoadingIndicator(@NonNull IOnboardingComponentAPI iCoreAPI) {
        iCoreAPI.hideOnboardingLoadingIndicator(requireContext());
    }

    private UserContext getUserContext() {
        // Returns null when the arguments or the key are missing, which makes
        // fetchTwoFactorInformation and applyTheme skip their work.
        return getArguments() != null && getArguments().containsKey(USER_CONTEXT_KEY) ?
                (UserContext) getArguments().getParcelable(USER_CONTEXT_KEY) : null;
    }

    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey(TWO_FACTOR_WORKFLOW_KEY)) {
            TwoFactorWorkflow twoFactorWorkflow = (TwoFactorWorkflow) getArguments().getSerializable(TWO_FACTOR_WORKFLOW_KEY);
            // A missing key or a null value both map to UNKNOWN, so callers can call
            // isPostLoginWorkflow without a null check.
            return twoFactorWorkflow != null ? twoFactorWorkflow : TwoFactorWorkflow.UNKNOWN;
        }
        return TwoFactorWorkflow.UNKNOWN;
    }
    private TwoFactorInformation getTwoFactorInformation() {
        return getArguments() != null && getArguments().containsKey(TWO_FACTOR_INFORMATION_KEY) ?
                (TwoFactorInformation) getArguments().getSerializable(TWO_FACTOR_INFORMATION_KEY) : null;
    }
        /**
     * Helper method to move accessibility focus to a view.
     * This method sends a view-focused accessibility event for the specified view.
     * This method queues a runnable delayed by {@value com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment#ANNOUNCEMENT_DELAY_MS}ms to allow
     * the focus to shift to another view before announcing the content.
     * 
     * @param view The view to be announced to accessibility services.
     */
    private void announceViewDelayed(@Nullable View view) {
        // Without a root view there is nothing to post on, so no announcement is queued.
        if (getView() == null) {
            return;
        }

        // The runnable runs on the view's thread after the delay and sends the event for the view
        // captured here.
        getView().postDelayed(() -> announceForAccessibility(view), ANNOUNCEMENT_DELAY_MS);
    }
    private static void announceForAccessibility(@Nullable View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void fetchTwoFactorInformation() {
        // With no user context no request can be built, so the default text is bound, with the
        // first step naming all methods.
        if (getUserContext() == null) {
            bindContent();
            return;
        }

        Optional<IAuthenticationComponentAPI> authAPIOpt = Optional.ofNullable(
                ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class));

        // When the Authentication component is missing or does not support opt-in for this user,
        // the text is bound without a request.
        if (!authAPIOpt.isPresent() || !authAPIOpt.get().supportsTwoFactorOptIn(getUserContext())) {
            bindContent();
            return;
        }

        // The content stays hidden until one of the listeners set below calls bindContent.
        contentView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        // The request is built from the user context, a true flag and the current workflow.
        IWebService<TwoFactorInformation> restrictedAccessWebService = RestrictedAccessWebServiceFactory.getInstance().getTwoFactorInformation(getUserContext(), true, getTwoFactorWorkflow());
        // Both listeners are set before run so that neither outcome is missed.
        restrictedAccessWebService.setCompleteListener(this::onInformationLoaded);
        restrictedAccessWebService.setErrorListener(this::handleLoadError);
        restrictedAccessWebService.run();
    }

    /**
     * While the fragment is attached, this always ends with the content visible and the loader
     * hidden, so every fetch outcome can finish here. Step one reads the information from the
     * arguments, so that information must be stored before this call.
     */
    private void bindContent() {        
        // A fetch that ends after the screen is left finds the fragment detached: nothing to bind.
        if (!isAdded()) {
            return;
        }
        // Shows the content and hides the loader, which ends any loading state begun by
        // fetchTwoFactorInformation.
        contentView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        titleTextView.setText(R.string.wp_two_factor_onboarding_title);
        if (componentHost != null) {
            // The same title is sent to the host, so it shows there even when the in-view title is
            // hidden for post-login flows.
            componentHost.showTitle(getString(R.string.wp_two_factor_onboarding_title));
        }
        explanationTextView.setText(R.string.wp_two_factor_onboarding_explanation);
        stepOneBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_one_accessibility_label));
        // The resource is chosen from the information stored in the arguments at the time of this
        // call.
        stepOneTextView.setText(getStepOneTextId());
        stepTwoBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_two_accessibility_label));
        stepTwoTextView.setText(R.string.wp_two_factor_onboarding_step_two);
        stepThreeBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_three_accessibility_label));
        stepThreeTextView.setText(R.string.wp_two_factor_onboarding_step_three);

    }

    private int getStepOneTextId() {
        // Missing information or a missing method list falls back to the text that names all
        // methods.
        if (getTwoFactorInformation() == null || getTwoFactorInformation().getSystemDeliveryMethods() == null) {
            return R.string.wp_two_factor_onboarding_step_one_all_methods;
        }

        // Chooses by method count. With one method, SMS configured gives SMS only, otherwise email
        // only. With two methods: no SMS gives email plus TOTP, SMS without email gives SMS plus
        // TOTP, and both give SMS plus email. A count of 0, 3 or more gives all methods.
        switch (getTwoFactorInformation().getSystemDeliveryMethods().size()) {
            case 1:
                return getTwoFactorInformation().isSMSDeliveryConfigured() ? 
                    R.string.wp_two_factor_onboarding_step_one_sms_only : 
                    R.string.wp_two_factor_onboarding_step_one_email_only;
            case 2:
                if (!getTwoFactorInformation().isSMSDeliveryConfigured()) {
                    return R.string.wp_two_factor_onboarding_step_one_email_totp;
                } else if (!getTwoFactorInformation().isEmailDeliveryConfigured()) {
                    return R.string.wp_two_factor_onboarding_step_one_sms_totp;
                } else {
                    return R.string.wp_two_factor_onboarding_step_one_sms_email;
                }
            case 3:
            default:
                return R.string.wp_two_factor_onboarding_step_one_all_methods;
        }
    }

    /**
     * The error is not shown. The content is still bound, and with no stored information the first
     * step names all methods.
     */
    private void handleLoadError(WebServiceFailedException e) {
        bindContent();
    }

    private void onInformationLoaded(TwoFactorInformation twoFactorInformation) {
        // The information must be stored before binding, since bindContent reads step one's text
        // from the arguments.
        setTwoFactorInformation(twoFactorInformation);
        bindContent();
    }

    private void setTwoFactorInformation(TwoFactorInformation twoFactorInformation) {
        // With no arguments bundle the result is dropped, and step one falls back to the
        // all-methods text.
        if (getArguments() != null) {
            getArguments().putSerializable(TWO_FACTOR_INFORMATION_KEY, twoFactorInformation);
        }
    }

    private void applyTheme(View view) {
        // The theme comes from the organization, so a missing user context or organization leaves
        // the default layout colors.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }
        // The branded tint is applied with SRC_IN, which replaces each badge background's colour
        // and keeps its shape.
        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        stepOneBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        stepTwoBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        stepThreeBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        // Only post-login flows also get the branded background colour on the root view.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            view.setBackgroundColor(backgroundColor);
        }
    }
}
