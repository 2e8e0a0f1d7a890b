package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.EmailValidator;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity to allow a user to sign up for paperless documents.
 */
public class PaperlessSignupActivity extends TitledMyChartActivity
{
    //Holds the paperless related security points
    private final static Set< String > paperlessSecurityPoints = Collections.unmodifiableSet(
            new HashSet<>(BaseFeatureType.PAPERLESS_STATEMENTS.getSecurityPointStrings()) );

    ///////////
    // Views //
    ///////////
    private View loadingView;
    private EditText emailField;
    private EditText phoneField;
    private LinearLayout emailNotifyLayout;
    private LinearLayout textNotifyLayout;
    private CheckBox emailNotifyCheckBox;
    private CheckBox textNotifyCheckBox;

    private TextView termsText;
    private CheckBox termsCheckBox;

    private CustomButton signupButton;
    private View termsView;

    ////////////////////
    // Private vars   //
    ////////////////////
    private boolean alreadySignedUp; // Keeps track of if we have already signed up or not
    private PaperlessBillingSignupSettings settings;
    private boolean settingsLoaded, settingsShown;

    @Override
    protected int getLayoutResource()
    {
        return R.layout.wp_bil_paperless_signup;
    }

    @Override
    protected void onInitialize()
    {
        //Initialize the loading view
        loadingView = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup) findViewById(R.id.PaperlessSignUp_Root)).findViewById(R.id.Loading_Container);

        //Set up the activity title
        setTitle(getString(R.string.wp_paperlessbilling_title));

        //Initialize the views
        termsView = findViewById(R.id.PaperlessBilling_Terms);
        emailField = (EditText)findViewById(R.id.PaperlessSignup_Email);
        phoneField = (EditText)findViewById(R.id.PaperlessSignup_PhoneNumber);
        emailNotifyLayout = (LinearLayout)findViewById(R.id.PaperlessBilling_EmailNotifyLayout);
        emailNotifyCheckBox = (CheckBox)findViewById(R.id.PaperlessSignup_EmailNotify);
        textNotifyLayout = (LinearLayout)findViewById(R.id.PaperlessBilling_TextNotifyLayout);
        textNotifyCheckBox = (CheckBox)findViewById(R.id.PaperlessSignup_TextNotify);
        termsCheckBox = (CheckBox)findViewById(R.id.PaperlessBilling_TermsAndConditions);
        termsText = (TextView)findViewById(R.id.PaperlessBilling_TermsAndConditionsText);
        signupButton = (CustomButton)findViewById(R.id.PaperlessSignup_SignupButton);

        IPETheme theme = ContextProvider.getCurrentTheme();

        if (theme != null) {
            // Background
            View rootView = findViewById(R.id.PaperlessSignUp_Root);
            rootView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));

            // Tint
            int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            UiUtil.setButtonTint(emailNotifyCheckBox, tintColor);
            UiUtil.setButtonTint(textNotifyCheckBox, tintColor);
            UiUtil.setButtonTint(termsCheckBox, tintColor);
        }
    }

    /**
     * The base activity consults this before the first load. settingsLoaded is set even when the
     * callback delivers null settings, so an empty result still counts as loaded.
     */
    @Override
    protected boolean hasRequiredData()
    {
        // Make sure we've loaded settings or received an empty result for them.
        return settingsLoaded;
    }

    @Override
    protected void onLoadFailed()
    {
        // Load settings
        BillingRequests.loadPaperlessSettings(new BillingRequests.PaperlessSettingsCallback()
        {
            @Override
            public void onSuccess(PaperlessBillingSignupSettings paperlessBillingSignupSettings)
            {
                // Assign settings
                settings = paperlessBillingSignupSettings;

                // With null settings, alreadySignedUp stays false. The UI then shows neither the
                // signup fields nor the cancel state.
                if (paperlessBillingSignupSettings != null) {
                    alreadySignedUp = (paperlessBillingSignupSettings.getStatus() == PaperlessStatus.SignedUp);
                }

                settingsLoaded = true;

                onLoadSucceeded();
            }

            @Override
            public void onError(WebServiceResult error)
            {
                handleServiceResponse(error, true);
            }
        });
    }

    /**
     * Only true after the signup fields have actually been displayed. It stays false for the
     * already-signed-up and null-settings paths.
     */
    @Override
    protected boolean isDataLoaded()
    {
        return settingsShown;
    }

    @Override
    protected void onLoadSucceeded()
    {
        // Hide the loading view
        loadingView.setVisibility(View.GONE);

        // Set up the various event handlers
        setUpListeners();

        // Turn off the color filter on the signupButton
        signupButton.getBackground().clearColorFilter();

        // Display the relevant fields and load the saved data if necessary
        if (settings != null && !alreadySignedUp)
        {
            // Only show the email section if the request is available
            if (settings.isEmailAllowed())
            {
                findViewById(R.id.PaperlessSignup_EmailSection).setVisibility(View.VISIBLE);

                // Prefill the email
                emailField.setText(settings.getEmail());
            }

            // Only show the phone number section if the request is available
            if (settings.isPhoneAllowed())
            {
                findViewById(R.id.PaperlessSignup_PhoneSection).setVisibility(View.VISIBLE);

                // Display the phone number
                SpannableStringBuilder phoneNumber = new SpannableStringBuilder(settings.getPhoneNumber());
                // Phone numbers are formatted for the locale before display. The input type is set
                // so the phone keypad appears.
                phoneField.setText(LocaleUtil.formatNumber(phoneNumber));
                phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            // Show the notification preference question if they offer multiple ways to be notified
            if (settings.isEmailAllowed() && settings.isPhoneAllowed())
            {
                emailNotifyLayout.setVisibility(LinearLayout.VISIBLE);
                textNotifyLayout.setVisibility(LinearLayout.VISIBLE);
            }

            // Mark the settings as shown, update the state of the button based on the current fields
            settingsShown = true;
            // Settings the initial button state from the prefilled values lets a valid prefilled
            // email enable signup without any edit.
            setSignupEnabled(validateSignupInput(false));
        }

        // If user is already signed up, update the state of the UI, text
        else if (alreadySignedUp)
        {
            // When cancelling, no terms need accepting. The checkbox is hidden and the button is
            // always enabled.
            termsText.setText(R.string.wp_paperlessbilling_confirmcancelmessage);
            termsCheckBox.setVisibility(View.GONE);
            signupButton.setButtonStyle(this, CustomButton.ButtonStyle.NEGATIVE);
            signupButton.setText(R.string.wp_paperlessbilling_cancel_button);
            setSignupEnabled(true);
        }

        // Show the controls
        termsView.setVisibility( View.VISIBLE );
        signupButton.setVisibility( View.VISIBLE );
    }

    @Override
    protected void onActivityStateRestored(Bundle inState)
    {

    }

    @Override
    protected void onSaveState(Bundle outState)
    {

    }

    @Override
    protected boolean restoreCustomInstance(Object inCustomInstance)
    {
        return false;
    }

    @Override
    protected Object buildRetainedState()
    {
        return null;
    }

    /**
     * Listeners are attached only after settings load, because every validation reads settings.
     * When already signed up, only the button is wired, and it sends the cancel without
     * validation.
     */
    private void setUpListeners() {
        // Setup the listeners if we're not already signed up
        if (!alreadySignedUp) {

            // Let the user click the label to change the notificationCheckbox
            emailNotifyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = PaperlessSignupActivity.this.emailNotifyCheckBox;
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            // Let the user click the label to change the notificationCheckbox
            textNotifyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = PaperlessSignupActivity.this.textNotifyCheckBox;
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            // Listens for checks to the email notification preference checkbox
            emailNotifyCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Settings should be loaded by the time this fires; the else branch keeps the
                    // box unticked and the button disabled if they are not.
                    if (settings != null) {
                        setSignupEnabled(validateSignupInput(false));
                    } else {
                        emailNotifyCheckBox.setChecked(false); // Just in case they get through somehow
                        setSignupEnabled(false);
                    }
                }
            });

            // Listens for checks to the text notification preference checkbox
            textNotifyCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (settings != null) {
                        setSignupEnabled(validateSignupInput(false));
                    } else {
                        textNotifyCheckBox.setChecked(false); // Just in case they get through somehow
                        setSignupEnabled(false);
                    }
                }
            });

            termsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = PaperlessSignupActivity.this.termsCheckBox;
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            termsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (settings != null) {
                        setSignupEnabled(validateSignupInput(false));
                    } else {
                        termsCheckBox.setChecked(false); // Just in case they get through somehow
                        setSignupEnabled(false);
                    }
                }
            });

            // Listens for button clicks on the signup button
            signupButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Re-runs validation with messages shown. Failure disables the button rather
                    // than submitting.
                    if (validateSignupInput(true)) {
                        updatePaperlessStatus();
                    } else {
                        setSignupEnabled(false);
                    }
                }
            });

            if (settings != null && settings.isPhoneAllowed()) {
                phoneField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Typing clears the error set by validation, but emptying the field leaves
                        // it in place.
                        if (editable.length() > 0)
                            phoneField.setError(null); // Clear the existing error

                    }
                });

                phoneField.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Phone is revalidated when the field loses focus, and also on every
                        // change by the watcher added below.
                        if (!hasFocus) { // User has changed focus away from the field
                            setSignupEnabled(validateSignupInput(false));
                        }
                    }
                });
            }

            if (settings != null && settings.isEmailAllowed()) {
                emailField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() > 0)
                            emailField.setError(null); // Clear the existing error

                    }
                });

                emailField.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // User has changed focus away from the field and has entered something
                        if (!hasFocus && emailField.getText().length() > 0) {
                            validateEmail(false, false);
                            setSignupEnabled(validateSignupInput(false));
                        }
                        else if (!hasFocus) {
                            setSignupEnabled(validateSignupInput(false));
                        }
                    }
                });

                // Revalidates on each keystroke so the button follows the input. The phone watcher
                // below is registered here too, so it is added only when email is also offered.
                emailField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        setSignupEnabled(validateSignupInput(false));
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }
                });

                phoneField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        setSignupEnabled(validateSignupInput(false));
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }
                });
            }

        } else {
            // Just listens for button clicks on the signup button
            signupButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    updatePaperlessStatus();
                }
            });
        }
    }

    /**
     * Builds the UpdatePaperlessStatusRequest body and sends it. Exceptions thrown while building
     * or sending are caught below and passed on as a WebServiceResult, so the user sees an error
     * instead of the activity crashing.
     */
    private void updatePaperlessStatus()
    {
        // Stores the error if an exception occurred
        Exception exception = null;

        try
        {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2012_Service);
            writer.startDocument();
            writer.startTag("UpdatePaperlessStatusRequest");
            addSignupParams(writer);
            writer.endTag("UpdatePaperlessStatusRequest");
            writer.endDocument();
            BillingRequests.updatePaperlessStatus(writer.toString(), new BillingRequests.PaperlessUpdateCallback() {
                @Override
                public void onSuccess(UpdatePaperlessStatusResponse updatePaperlessStatusResponse) {
                    // Show the proper message to the user based on response code
                    if (updatePaperlessStatusResponse.getResultCode() == 2) {
                        showErrorResource(R.string.wp_paperlessbilling_alert_invalidphonenumber);
                    } else if (updatePaperlessStatusResponse.getResultCode() == 3) {
                        showErrorResource(R.string.wp_paperlessbilling_alert_nocontacts_onfile);
                    } else {
                        Intent data = new Intent();
                        data.putExtra("PaperlessUpdateSuccess", true);
                        data.putExtra("PaperlessStatus", updatePaperlessStatusResponse.getStatus().getID());
                        // Result code 100 and these two extras are what the caller reads to learn
                        // the new status.
                        setResult(100, data);

                        // Refresh the patient
                        AlertManager.getInstance().refreshPatient(PaperlessSignupActivity.this, WPUser.getCurrentPatient());

                        // Clear the web view cache
                        WebViewUtil.clearCache(PaperlessSignupActivity.this);
                        // Display success toast message to show accurate status
                        showPaperlessStatus(updatePaperlessStatusResponse.getStatus());
                        // Finishing only after the toast and the result are set makes sure the
                        // caller receives them.
                        PaperlessSignupActivity.this.finish();
                    }
                }

                @Override
                public void onError(WebServiceResult error) {
                    handleServiceResponse( error, true );
                }
            });
        }
        catch (Exception e)
        {
            exception = e;
        }

        // Display an error if one occurred
        if (exception != null)
        {
            WebServiceResult wsResult = new WebServiceResult();
            wsResult.setException(exception);

            handleServiceResponse(wsResult, false);
        }
    }

    /**
     * Gets the intent to start this activity.  If the current user does not have permission to turn on paperless
     * statements, then returns null.
     * @param context The context used to create this intent.
     * @param alert The alert that launched this workflow.
     * @return The intent to start this activity, or null if the current user does not have permission to turn on
     * paperless statements.
     */
    public static Intent createIntent(Context context, Alert alert)
    {
        // Check if the user has the security point
        WPUser user = WPUser.getCurrentUser();

        // Intent is returned only when the alert's person holds at least one paperless security
        // point; callers must handle null.
        if (user != null && MyChartPerson.hasAtLeastOneOf(paperlessSecurityPoints, user.getPersonOrSelf(alert.getPersonId())))
        {
            // Allow the user to sign up for paperless statements
            return new Intent(context, PaperlessSignupActivity.class);
        }
        else
        {
            // Don't allow the user to sign up for paperless statements
            return null;
        }
    }

    /**
     * Other statuses show no toast.
     */
    private void showPaperlessStatus(PaperlessStatus status)
    {
        // If the new status is "signed up", show a toast to let the user know.
        // Otherwise send a toast saying they canceled paperless
        if (status == PaperlessStatus.SignedUp) {
            Toast.makeText( this, getString( R.string.wp_billing_paperlesssignupsuccessmessage ), Toast.LENGTH_LONG ).show();
        } else if (status == PaperlessStatus.Declined) {
            Toast.makeText( this, getString( R.string.wp_billing_paperlesssignupcancelmessage ), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Method that adds the signup parameters to a given {@link XmlWriter}
     *
     * @param writer the writer to add the parameters to.
     * @throws IOException an IO exception occurred while writing the XML element
     */
    private void addSignupParams(XmlWriter writer) throws IOException
    {
        // Only need to specify status if not already signed up
        if (!alreadySignedUp) {

            // We have settings, lets see what we have to send
            String email = (settings != null && settings.isEmailAllowed())
                    ? emailField.getText().toString()
                    : "";

            String phone = (settings != null && settings.isPhoneAllowed())
                    ? phoneField.getText().toString()
                    : "";
            boolean sendEmail, sendText;

            // Decide which tickler notifications to sign up for based on the offered contact methods
            if (settings != null && settings.isTicklerEnabled()) {
                if (settings.isEmailAllowed() && settings.isPhoneAllowed()) {
                    // Use the notification preference checkboxes
                    sendEmail = emailNotifyCheckBox.isChecked();
                    sendText = textNotifyCheckBox.isChecked();
                } else if (settings.isEmailAllowed()) {
                    // Only email is offered
                    sendEmail = true;
                    sendText = false;
                } else if (settings.isPhoneAllowed()) {
                    // Only phone number is offered
                    sendEmail = false;
                    sendText = true;
                } else {
                    // Neither email nor phone number is offered
                    sendEmail = false;
                    sendText = false;
                }
            } else {
                // We are going to send notificationCheckbox defaults based on if the user enter one or both fields
                if (settings != null && settings.isEmailAllowed() && settings.isPhoneAllowed()) {
                    // Use the notification preference checkboxes
                    sendEmail = emailNotifyCheckBox.isChecked();
                    sendText = textNotifyCheckBox.isChecked();
                } else if (email.length() > 0) {
                    sendEmail = true;
                    sendText = false;
                } else if (phone.length() > 0) {
                    sendEmail = false;
                    sendText = true;
                } else {
                    // Neither email nor phone number entered
                    sendEmail = false;
                    sendText = false;
                }
            }

            // Status "1" asks to sign up; the else branch sends "2" to cancel an existing signup.
            // Contact fields and tickler flags are sent only when signing up.
            writer.writeElement("NewStatus", "1");
            writer.writeElement("PatientEmail", email);
            writer.writeElement("PatientPhone", phone);
            writer.writeElement("SignUpForEmailTickler", Boolean.toString(sendEmail));
            writer.writeElement("SignUpForSmsTickler", Boolean.toString(sendText));
        } else {
            writer.writeElement("NewStatus", "2");
        }
    }

    /**
     * Validates the email field
     * @param emailRequired If true, an empty email is not valid
     * @param showErrorMessages When true, an alert is shown when a required email is missing.
     * @return True if the email is valid, or empty and not required, otherwise false
     */
    private boolean validateEmail(boolean emailRequired, boolean showErrorMessages)
    {
        String email = emailField.getText().toString();

        // A non-empty email must pass the format check whatever emailRequired is. An empty one
        // fails only when required.
        if (email.length() > 0)
        {
            // Check that email is valid
            if (!EmailValidator.isValidEmail(email))
            {
                // Format errors show inline on the field, while a missing required email shows an
                // alert.
                emailField.setError(getString(R.string.wp_paperlessbilling_alert_invalidemail));
                return false;
            }
        }
        else if (emailRequired)
        {
            if (showErrorMessages)
            {
                showErrorResource(R.string.wp_paperlessbilling_alert_invalidemail);
            }
            return false;
        }

        return true;
    }

    /**
     * Allows for setting of signupEnabled state
     * @param enable Whether the signup button appears enabled
     */
    private void setSignupEnabled(boolean enable) {
        // The button stays clickable when pseudo-disabled, so a click still runs the submit
        // validation and its messages.
        signupButton.setPseudoEnabled(enable);
    }

    /**
     * Returns true if the signup validates
     * @return True if the data the user entered will validate, otherwise false
     */
    private boolean validateSignupInput(boolean showErrorMessages) {

        boolean retVal;

        if (settings != null) {
            if (settings.isTicklerEnabled()) {
                if (settings.isEmailAllowed() && settings.isPhoneAllowed()) {
                    // Both email and text offered
                    int emailLength = emailField.getText().length();
                    int phoneLength = phoneField.getText().length();
                    //prevent signing up with no email or phone
                    if (emailLength <= 0 && phoneLength <= 0) {
                        if (showErrorMessages) {
                            showErrorResource(R.string.wp_paperlessbilling_alert_noemailorphone);
                        }
                        return false;
                    }
                    boolean emailChecked = emailNotifyCheckBox.isChecked();
                    boolean textChecked = textNotifyCheckBox.isChecked();

                    //prevent signing up without checking either of the notification types
                    if (!emailChecked && !textChecked) {
                        if (showErrorMessages) {
                            showErrorResource(R.string.wp_paperlessbilling_notificationpreference);
                        }
                        return false;
                    }

                    // A filled-in email is validated even when email notification is unticked, so
                    // a malformed address is never sent.
                    if ((emailChecked || emailLength > 0) && !validateEmail(true, showErrorMessages)) {
                        return false;
                    }
                    // Text notification needs a phone number, but its format is not checked here;
                    // the server rejects bad numbers with result code 2.
                    if (textChecked && phoneLength <= 0) {
                        return false;
                    }
                } else if (settings.isEmailAllowed()) {
                    // Only email offered
                    if (!validateEmail(true, showErrorMessages))
                        return false;
                }
            } else if (settings.isEmailAllowed() && !validateEmail(false, showErrorMessages)) {
                // A filled-in email must be well formed; the terms check below still applies
                return false;
            }
            // If the terms were not checked, don't enable the button
            if (!termsCheckBox.isChecked() && !showErrorMessages)
                return false;
            else if (!termsCheckBox.isChecked()) {
                if (showErrorMessages) {
                    // The dialog lets the user submit anyway: its first listener calls
                    // updatePaperlessStatus directly, without validating again. The second
                    // listener only cancels. This method still returns false, so the click handler
                    // itself does not submit.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle(getString(R.string.wp_paperlessbilling_signup_button));
                    alertBuilder.setMessage(getString(R.string.wp_paperlessbilling_signupterms));
                    alertBuilder.setCancelable(false);

                    alertBuilder.setPositiveButton(getString(R.string.wp_paperlessbilling_signupbuttontitle),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                updatePaperlessStatus();
                            }
                        }
                    );
                    alertBuilder.setNegativeButton(getString(R.string.wp_paperlessbilling_cancelbuttontitle),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                    );

                    alertBuilder.show();
                }
                return false;
            }
            retVal = true;
        } else {
            // If the settings are null, don't enable the button
            retVal = false;
        }

        return retVal;
    }
}
