/*
 * Shows a screen where the user confirms their password and, when the settings allow it, an email
 * address or phone number, for the login, enrollment or opt-out flow. newInstance stores the user
 * context, the settings and the workflow in the arguments bundle, and every later step reads them
 * back from there. Each text change runs the same checks that decide whether Continue is enabled.
 * Continue sends the contact details to a web service behind a touch-blocking loading view. On
 * success the settings are loaded again, written back into the arguments and handed to
 * TwoFactorHelper to build the next screen. Failures clear the password and show a toast, or show
 * an alert that ends the activity.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.RestrictedAccessWebServiceFactory;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Optional;

/**
 * Fragment implementing the Two Factor verification screen.
 *
 * User can Verify, but also update email and phone (if those settings are allowed)
 */
public class TwoFactorVerifyInformationFragment extends Fragment {

    /**
     * The keys written here are the same ones the three getters below read. The workflow is stored
     * as a Serializable and cast back in getWorkflow.
     */
    public static TwoFactorVerifyInformationFragment newInstance(UserContext userContext, TwoFactorInformation twoFactorInformation, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorVerifyInformationFragment fragment = new TwoFactorVerifyInformationFragment();

        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorInformation", twoFactorInformation);
        args.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns null when there are no arguments or no userContext entry. Callers such as
     * applyThemeBackground check for that.
     */
    private UserContext getUserContext(){
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    /**
     * Falls back to UNKNOWN when the entry is missing or null, so the many workflow comparisons in
     * this class never need a null check.
     */
    private TwoFactorWorkflow getWorkflow(){
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if(workflow != null)
                return workflow;
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Reads the arguments on every call instead of caching. Once onInformationSaved replaces the
     * entry, every later call sees the reloaded settings.
     */
    private TwoFactorInformation getTwoFactorInformation(){
        if (getArguments() != null && getArguments().containsKey("twoFactorInformation")) {
            return (TwoFactorInformation)getArguments().getSerializable("twoFactorInformation");
        }
        return null;
    }

    /**
     * Shown just before each web request runs. It is hidden again on every load, success and
     * failure path, and its touch listener swallows input while it is visible.
     */
    private View loadingView; //The loading view -- covers the screen to prevent interaction
    private MyChartTextView titleView; //The tite of the screen
    private MyChartTextView instructionsView; //Our instructions
    private CoreButton onboardingButton; //The onboarding button
    private MyChartTextView promptView; //The prompt (for Password MFA scenario)
    private MyChartEditTextView emailField; //The E-Mail field
    private MyChartEditTextView phoneField; //The phone field
    private MyChartEditTextView passwordField; //Our password field
    private CoreButton continueButton; //Our "Continue" button
    /**
     * Stays null when the attached context does not implement IComponentHost. Every method that
     * navigates or posts a message checks it first.
     */
    private IComponentHost host; //The component host.  Must be initialized OnAttach

    /**
     * Attach listeners to our UI elements
     */
    private void attachListeners(){
        onboardingButton.setOnClickListener(this::onOnboardingButtonClicked);
        continueButton.setOnClickListener(this::onContinueClicked);
        //Intercept taps so that they do not affect underlying views when we are in a waiting state.
        loadingView.setOnTouchListener(TwoFactorVerifyInformationFragment::consumeTouch);
    }

    /**
     * Returning true marks each touch as handled, so no event reaches the views under the loading
     * overlay.
     */
    private static boolean consumeTouch(View v, MotionEvent event){
        //Consume all touch events on the loading view so that we prevent interaction w/ elements below
        return true;
    }

    private void onOnboardingButtonClicked(View view){
        navigateToEnrollment();
    }

    /**
     * Always opens the onboarding screen with the ENROLLMENT workflow, whatever workflow this
     * screen has. It is pushed as DRILLDOWN so the user can come back here.
     */
    private void navigateToEnrollment(){
        if(host == null) return;
        TwoFactorOnboardingFragment fragment = TwoFactorOnboardingFragment.newInstance(getUserContext(), TwoFactorWorkflow.ENROLLMENT, getTwoFactorInformation());
        host.navigateTo(fragment, NavigationType.DRILLDOWN);
    }

    private void onContinueClicked(View view){
        //Hide the keyboard
        if(getActivity() != null)
        {
            // The keyboard is closed using the clicked view's window token. This is skipped when
            // the fragment is no longer attached to an activity.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        //disable the button but keep it on-screen so we can re-enable it later.
        continueButton.setDisabled(true);
        // Continue stays disabled after this point. The failure paths turn it back on through
        // updateContinueButton, and onResume does the same when the user returns.
        submitContactInfo();
    }

    /**
     * Add text changed listeners
     */
    private void addTextWatchers(){
       // One watcher is shared by the email, phone and password fields. Only onTextChanged acts,
       // and it re-checks all three fields at once.
       TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateContinueButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // These watchers are attached after populateContent has filled in the stored email and
        // phone, so that prefill does not run the checks.
        emailField.getEditText().addTextChangedListener(watcher);
        phoneField.getEditText().addTextChangedListener(watcher);
        passwordField.getEditText().addTextChangedListener(watcher);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IComponentHost){
            this.host = (IComponentHost)context;
        }
    }

    /**
     * @return true if the given inputs are valid and we can enable the continue button
     */
    private boolean isInputValid(String email, String phone, String password){
        // Rules are checked in order. First, a password is required unless the workflow is
        // ENROLLMENT. OPT_OUT, or settings that forbid demographic updates, then need nothing
        // more. Otherwise each value counts when either the typed text or the stored value is
        // non-empty. Example: with email and SMS both configured, typed email "", typed phone ""
        // and a stored phone "555" make isDirty true, so the input is valid. A configuration
        // without email delivery, including one with neither channel, always takes the phone
        // branch.
        if(StringUtils.isNullOrEmpty(password) && getWorkflow() != TwoFactorWorkflow.ENROLLMENT)
            return false;

        if(getWorkflow() == TwoFactorWorkflow.OPT_OUT){
            return true;
        }

        if(getTwoFactorInformation() == null || !getTwoFactorInformation().canUpdateDemographics(getUserContext())){
            return true; //can't update demographics, so just validate with the password alone.
        }

        if(getTwoFactorInformation() == null) return false;

        boolean isDirty = !StringUtils.isNullOrEmpty(email) || !StringUtils.isNullOrEmpty(getTwoFactorInformation().getEmailAddress());
        isDirty |= !StringUtils.isNullOrEmpty(phone) || !StringUtils.isNullOrEmpty(getTwoFactorInformation().getPhoneNumber());

        boolean hasEmailAndPhone = getTwoFactorInformation().isEmailDeliveryConfigured() && getTwoFactorInformation().isSMSDeliveryConfigured();
        if(hasEmailAndPhone){
            return isDirty;
        }
        else if(getTwoFactorInformation().isEmailDeliveryConfigured()){
            return !StringUtils.isNullOrEmpty(email) || !StringUtils.isNullOrEmpty(getTwoFactorInformation().getEmailAddress());
        }
        else {
            return !StringUtils.isNullOrEmpty(phone) || !StringUtils.isNullOrEmpty(getTwoFactorInformation().getPhoneNumber());
        }
    }

    /**
     * Send a focus event for accessibility
     */
    private static void announceAccessibility(View forView){
        // A TYPE_VIEW_FOCUSED event makes accessibility services move focus to the view and
        // announce it.
        forView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The views must be bound before populateContent, attachListeners and addTextWatchers,
        // because all three use these fields.
        View rootView = layoutInflater.inflate(R.layout.wp_two_factor_verify_information_fragment, viewGroup, false);
        SystemBarsUtils.applyDefaultSystemBarInsets(rootView);
        titleView = rootView.findViewById(R.id.wp_title_text_view);
        instructionsView = rootView.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = rootView.findViewById(R.id.wp_two_factor_onboarding_button);
        promptView = rootView.findViewById(R.id.wp_prompt_text_view);
        emailField = rootView.findViewById(R.id.wp_email_edit_text);
        phoneField = rootView.findViewById(R.id.wp_phone_edit_text);
        passwordField = rootView.findViewById(R.id.wp_password_edit_text);
        continueButton = rootView.findViewById(R.id.wp_continue_button);
        loadingView = rootView.findViewById(R.id.wp_loading_view);

        populateContent();
        attachListeners();
        addTextWatchers();

        applyThemeBackground(rootView);

        // The hiding rules stack. A field hidden here for a missing delivery channel is never
        // shown again later in this method; the later rules can only hide more.
        if(getTwoFactorInformation() != null) {
            if (!getTwoFactorInformation().isEmailDeliveryConfigured()) {
                emailField.setVisibility(View.GONE);
            }

            if (!getTwoFactorInformation().isSMSDeliveryConfigured()) {
                phoneField.setVisibility(View.GONE);
            }
        }

        // Post-login workflows hide the title and the onboarding button.
        if(getWorkflow().isPostLoginWorkflow()){
            titleView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        // OPT_OUT, or settings that forbid demographic updates, hide both contact fields. That
        // matches isInputValid, which then needs only the password.
        boolean canUpdateContactInfo = getTwoFactorInformation() != null && getTwoFactorInformation().canUpdateDemographics(getUserContext());
        if(getWorkflow() == TwoFactorWorkflow.OPT_OUT || !canUpdateContactInfo){
            emailField.setVisibility(View.GONE);
            phoneField.setVisibility(View.GONE);
        }

        // With the password field hidden, isInputValid skips the password rule for ENROLLMENT, so
        // Continue can still be enabled.
        if(getWorkflow() == TwoFactorWorkflow.ENROLLMENT){
            //no password field when enrolling
            passwordField.setVisibility(View.GONE);
        }

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The instructions are announced only after a delay, once the screen has had time to
        // appear.
        announceDelayed(instructionsView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The password is cleared on every resume, including after returning from a drilled-down
        // screen. The button is then checked again, so it turns off whenever a password is
        // required.
        clearPasswordField();
        updateContinueButton();
    }

    private void clearPasswordField(){
        passwordField.getEditText().setText("");
    }

    @Override
    public void onDetach() {
        // The onboarding API is looked up through the default provider and may be missing. Its
        // loading indicator is hidden only when it exists, and before super.onDetach, so
        // requireContext still has a context.
        Optional.ofNullable(ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class))
                .ifPresent(this::hideLoadingIndicator);
        super.onDetach();
    }

    private void hideLoadingIndicator(IOnboardingComponentAPI api){
        api.hideOnboardingLoadingIndicator(requireContext());
    }

    private void announceDelayed(View v){
        if(getView() == null) return;
        // Waits 500 ms before announcing. If the fragment has no view yet, nothing is posted.
        getView().postDelayed(() -> announceAccessibility(v), 500);
    }

    /**
     * Show the error dialog to the user
     */
    private void showVerificationError(@Nullable VerifyTwoFactorContactInfoResponse response){
        // A null response gives an empty title and the generic unknown-error message, and is shown
        // as a toast. Only a response that reports mustLogout is shown as an alert, and that
        // happens only while a host is attached.
        String title = response != null ? response.getTitleForErrorMessage(getContext()) : "";
        String message = response != null ? response.getErrorMessage(getContext(), getWorkflow()) :
                getString(R.string.wp_two_factor_error_unknown);

        if(response != null && response.mustLogout()) {
            AlertUtil.AlertDialogFragment fragment = AlertUtil.createOrganizationAlert(requireContext(), getUserContext(), title, message, false);
            fragment.setOkButton(requireContext(), this::onErrorDialogOk);
            if (host != null)
                host.navigateTo(fragment, NavigationType.ALERT);
        }
        else {
            ToastUtil.makeToast(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void onErrorDialogOk(DialogInterface dialog, int which){
        if(getActivity() != null) {
            // Sets result code 10001 on the hosting activity and finishes it, so the error alert
            // ends the whole flow rather than just this screen.
            getActivity().setResult(10001);
            getActivity().finish();
        }
    }

    /**
     * Email and phone are read, trimmed, only when demographic updates are allowed; otherwise they
     * stay "". The password is sent untrimmed. OPT_OUT blanks both contact values again. The final
     * service argument is true only for ENROLLMENT.
     */
    private void submitContactInfo(){
        String email = "";
        String phone = "";
        boolean canUpdateContactInfo = getTwoFactorInformation() != null && getTwoFactorInformation().canUpdateDemographics(getUserContext());
        if(canUpdateContactInfo) {
            email = emailField.getEditText().getText().toString().trim();
            phone = phoneField.getEditText().getText().toString().trim();
        }
        String password = passwordField.getEditText().getText().toString();

        if(getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            //Opting out -- no need to send contact info along with just passwords.
            email = phone = "";
        }

        UserContext userContext = getUserContext();
        IWebService<VerifyTwoFactorContactInfoResponse> contactInfoWebService = RestrictedAccessWebServiceFactory.getInstance().createSubmitContactInfoService(userContext, email, phone, password, getWorkflow() == TwoFactorWorkflow.ENROLLMENT);
        // Both listeners are set before run() is called, so every outcome reaches either
        // onVerificationResponse or onRequestFailed.
        contactInfoWebService.setCompleteListener(this::onVerificationResponse);
        contactInfoWebService.setErrorListener(this::onRequestFailed);

        loadingView.setVisibility(View.VISIBLE);
        contactInfoWebService.run();
    }

    /**
     * Populate our content.
     */
    private void populateContent(){
        // Passes the title to the host's showMessage while there is a host. The two activities in
        // this package leave that method empty.
        if(host != null){
            host.showTitle(getString(R.string.wp_two_factor_verify_info_title));
        }

        boolean canUpdateContactInfo = getTwoFactorInformation() != null && getTwoFactorInformation().canUpdateDemographics(getUserContext());
        // The instruction and prompt text change to the password-only versions under the same
        // conditions that hide the contact fields in onCreateView.
        if(getWorkflow() == TwoFactorWorkflow.OPT_OUT || !canUpdateContactInfo){
            instructionsView.setText(R.string.wp_two_factor_verify_info_instructions_password_only);
            promptView.setText(R.string.wp_two_factor_verify_info_prompt_password_only);
        }
        else{
            instructionsView.setText(R.string.wp_two_factor_verify_info_instructions);
            promptView.setText(R.string.wp_two_factor_verify_info_prompt);
        }
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        // Fills the fields with the stored email and phone. Because isInputValid also counts
        // stored values, clearing a prefilled field does not by itself disable Continue.
        if(getTwoFactorInformation() != null){
            String currentEmail = getTwoFactorInformation().getEmailAddress();
            emailField.getEditText().setText(currentEmail);

            String currentPhone = getTwoFactorInformation().getPhoneNumber();
            phoneField.getEditText().setText(currentPhone);
        }

        String continueString = getString(R.string.wp_two_factor_verify_info_continue_button);
        continueButton.setText(continueString);
    }

    /**
     * Enables or disables the continue button based on the current input.
     */
    private void updateContinueButton(){
        // The checks use the raw field text. Only submitContactInfo trims the email and phone.
        String email = emailField.getEditText().getText().toString();
        String phone = phoneField.getEditText().getText().toString();
        String password = passwordField.getEditText().getText().toString();

        continueButton.setDisabled(!isInputValid(email, phone, password));
    }

    private void onVerificationSuccess(){
        loadTwoFactorInformation();
    }

    /**
     * Runs after a successful submit so the next screen is built from the server's current
     * settings, not from the copy passed in.
     */
    private void loadTwoFactorInformation(){
        UserContext userContext = getUserContext();
        IWebService<TwoFactorInformation> loadInfoWebService = RestrictedAccessWebServiceFactory.getInstance().createLoadInformationService(userContext, true, getWorkflow());
        loadInfoWebService.setCompleteListener(this::onInformationLoaded);
        loadInfoWebService.setErrorListener(this::onLoadFailed);

        loadingView.setVisibility(View.VISIBLE);
        loadInfoWebService.run();
    }

    /**
     * A null result is treated as an unknown error: the password is cleared, the button is checked
     * again, the overlay is removed and a generic toast is shown.
     */
    private void onInformationLoaded(TwoFactorInformation information){
        if(information == null){
            showUnknownError();
        }
        else {
            onInformationSaved(information);
        }
    }

    private void showUnknownError(){
        clearPasswordField();
        updateContinueButton();
        loadingView.setVisibility(View.GONE);
        String unknownErrorMessage = getString(R.string.wp_two_factor_error_unknown);
        ToastUtil.makeToast(getContext(), unknownErrorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * A failed reload is reported as a verification failure with no response, so the user sees the
     * generic unknown-error toast.
     */
    private void onLoadFailed(WebServiceFailedException exception){
        onVerificationFailed(null);
    }

    /**
     * The reloaded settings overwrite the entry in the existing arguments bundle before
     * navigating, so getTwoFactorInformation, and so navigateToNextStep, use the new data.
     */
    private void onInformationSaved(TwoFactorInformation information){
        loadingView.setVisibility(View.GONE);

        if(getArguments() != null){
            getArguments().putSerializable("twoFactorInformation", information);
        }

        navigateToNextStep();
    }

    /**
     * Drill down to the next step in the workflow.
     */
    private void navigateToNextStep(){
        // Does nothing without a host or settings. TwoFactorHelper picks the fragment for the
        // current workflow, and it is pushed with DRILLDOWN.
        if(host == null || getTwoFactorInformation() == null) return;
        Fragment fragment = TwoFactorHelper.createFragment(getUserContext(), getWorkflow(), getTwoFactorInformation());
        host.navigateTo(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * There are three outcomes. A null result and an unsuccessful result both go to
     * onVerificationFailed, but only the unsuccessful one passes its response along for a specific
     * message.
     */
    private void onVerificationResponse(@Nullable VerifyTwoFactorContactInfoResponse result){
        if(result == null){
            onVerificationFailed(null);
        }
        else if(result.wasSuccessful()) {
            onVerificationSuccess();
        }
        else {
            onVerificationFailed(result);
        }
    }

    /**
     * The password is cleared before the button is checked, so Continue comes back disabled unless
     * the workflow is ENROLLMENT. The overlay is removed before the error appears. The haptic
     * pulse uses FLAG_IGNORE_GLOBAL_SETTING so it fires even when haptic feedback is turned off in
     * the system settings.
     */
    private void onVerificationFailed(@Nullable VerifyTwoFactorContactInfoResponse errorResponse){
        clearPasswordField();
        updateContinueButton();
        loadingView.setVisibility(View.GONE);
        showVerificationError(errorResponse);
        if(getView() != null) {
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void onRequestFailed(WebServiceFailedException error){
        onVerificationFailed(null);
    }

    private void applyThemeBackground(View rootView){
        // Only post-login workflows get the organization's branded background. A missing user
        // context, organization or theme leaves the layout's own background.
        if(getUserContext() == null || getUserContext().getOrganization() == null) return;
        IPETheme orgTheme = getUserContext().getOrganization().getTheme();
        if (orgTheme == null)
            return;

        if(getWorkflow().isPostLoginWorkflow()){
            rootView.setBackgroundColor(orgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }
}
