/*
 * Shows a form for the user's notification email and phone and saves edits to the server.
 * onLoginCreate reads the starting values from the intent, with query parameters taking precedence
 * over plain extras. onInitialize then fills the fields and wires the save button. Saving trims
 * both fields, checks the email, and calls AccountSettingsManager.saveContactInfo. Its callbacks
 * either finish with a result intent or show a prompt offering to verify the new contact details.
 * shouldInterceptBack compares the fields with the starting values and offers to save or discard
 * unsaved changes; choosing save runs the same click handler as the save button.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.NotificationReviewAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.EmailValidator;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Activity for showing the user's notification email and phone, and letting them update them.
 */
public class NotificationPreferencesActivity extends TitledMyChartActivity {

    /**
     * Starting values read in onLoginCreate; shouldInterceptBack compares the fields against them to
     * decide whether there are unsaved changes. Null means no value was passed in.
     */
    private String initialEmail;
    private String initialPhone;

    /**
     * Bound in onInitialize. shouldInterceptBack and the static getters read these, so they are
     * null until the layout is initialized.
     */
    private EditText emailEditText;
    private EditText phoneEditText;
    private Button saveButton;

    /**
     * Creates an intent prefilled with the email and phone of the given alert
     *
     * @param context Context used to create the intent
     * @param contactId Alert holding the email and phone to edit
     * @return Intent for the activity
     */
    public static Intent createIntentForContact(Context context, NotificationReviewAlert contactId) {
        // Only non-empty values are added, so an alert with a blank email leaves the "email" extra
        // absent and onLoginCreate reads it as null.
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);
        if (!StringUtils.isNullOrEmpty(contactId.getEmail())) {
            intent.putExtra("email", contactId.getEmail());
        }
        if (!StringUtils.isNullOrEmpty(contactId.getPhoneNumber())) {
            intent.putExtra("phone", contactId.getPhoneNumber());
        }
        return intent;
    }

    /**
     * Creates an intent for the notification preferences of a given contact
     *
     * @param context Context used to create the intent
     * @param email Email for the person to edit
     * @param phone Phone for the person to edit
     * @return Intent for the activity
     */
    public static Intent createIntentForEmailAndPhone(Context context, String email, String phone) {
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);
        // Unlike createIntentForContact, values are stored as given, including null or empty
        // strings.
        intent.putExtra("email", email);
        intent.putExtra("phone", phone);
        return intent;
    }

    @Override
    protected boolean restoreCustomInstance(Object retainedState) {
        return false;
    }

    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected void onLoadSucceeded() { }

    @Override
    protected void onLoadFailed() {
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    /**
     * Runs after the layout is set. initialEmail and initialPhone were filled in onLoginCreate, so
     * the fields can be populated here.
     */
    @Override
    protected void onInitialize() {
        //Fill in the background colors
        setTitle(getString(R.string.wp_notification_preferences_title));
        // The root view may be missing from the layout and the theme may be null, so both are
        // checked before the background is tinted.
        View backgroundColorView = findViewById(R.id.wp_notification_update_root);

        emailEditText = findViewById(R.id.wp_email_edittext);
        phoneEditText = findViewById(R.id.wp_phone_edittext);
        saveButton = findViewById(R.id.wp_notification_savebutton);
        IPETheme theme = ContextProvider.getCurrentTheme();

        if (backgroundColorView != null && theme != null) {
            backgroundColorView.setBackgroundColor(theme.getBrandedColor(this,
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        final TextView emailHeader = findViewById(R.id.wp_email_header);

        // The delegate sets the header's content description to the header text, a newline, then
        // the current field text. A screen reader therefore reads the label and value together,
        // with a placeholder string when the field is empty.
        emailHeader.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The text is read each time the node info is built, so later edits are reflected
                // without resetting the delegate.
                String emailText = getEmailEditText(NotificationPreferencesActivity.this).getText().toString();
                if (StringUtils.isNullOrEmpty(emailText) ) {
                    emailText = getString(R.string.wp_account_settings_empty_field_accessibility_text);
                }

                info.setContentDescription(emailHeader.getText() + "\n" + emailText);
            }
        });

        final TextView phoneHeader = findViewById(R.id.wp_phone_header);
        phoneHeader.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String phoneText = getPhoneEditText(NotificationPreferencesActivity.this).getText().toString();
                if (StringUtils.isNullOrEmpty(phoneText) ) {
                    phoneText = getString(R.string.wp_account_settings_empty_field_accessibility_text);
                }

                info.setContentDescription(phoneHeader.getText() + "\n" + phoneText);
            }
        });

        //Set the email/phone, or show the corresponding hint if there is no value
        if (TextHelper.isEmpty(initialEmail)) {
            // An empty or absent starting value shows a hint and leaves the text empty, so
            // shouldInterceptBack sees "" for an unchanged empty field.
            emailEditText.setHint(R.string.wp_notificationpreferences_email);
        }
        else {
            emailEditText.setText(initialEmail);
        }

        if (TextHelper.isEmpty(initialPhone)) {
            phoneEditText.setHint(R.string.wp_notificationpreferences_phone);
        }
        else {
            phoneEditText.setText(initialPhone);
        }

        // The same listener runs when onErrorDialogPositiveClick calls callOnClick, so saving from
        // the unsaved-changes prompt follows this exact path.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Disable the save button while the email validation and save take place
                getSaveButton(NotificationPreferencesActivity.this).setEnabled(false);

                //Validate the email
                final String phone = TextHelper.trimOrEmpty(getPhoneEditText(NotificationPreferencesActivity.this).getText().toString());
                final String email = TextHelper.trimOrEmpty(getEmailEditText(NotificationPreferencesActivity.this).getText().toString());
                // An empty email skips validation, so clearing the email field is allowed. Only a
                // non-empty invalid email stops the save, and the button is enabled again so the
                // user can retry.
                if (!TextHelper.isEmpty(email) && !EmailValidator.isValidEmail(email)) {
                    DialogHelper.showAlertDialog(NotificationPreferencesActivity.this, getString(R.string.wp_generic_alert_title), getString(R.string.wp_notificationpreferences_alert_validemail));
                    getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                    return;
                }

                // The listener reaches the result through one of three callbacks. onSaveSucceeded
                // finishes or prompts for verification, onSaveError reports a general or
                // phone-number error, and onRequestFailed reports a failed request. Each failure
                // path enables the save button again.
                AccountSettingsManager.saveContactInfo(email,
                        phone,
                        new AccountSettingsManager.ContactInfoListener() {
                            @Override
                            public void onSaveSucceeded(boolean willNeedEmailVerification, boolean willNeedMobileVerification, boolean hasRequiredVerificationSettings) {
                                //Refresh the alerts for the first patient
                                AlertManager.getInstance().refreshPatient(NotificationPreferencesActivity.this, WPUser.getCurrentUserOrNew().getPatientAt(0));
                                // One intent is shared by every branch below. Its extras depend on
                                // the branch: email and phone when finishing directly, or one
                                // launch flag when the user chooses to verify.
                                final Intent intent = new Intent();

                                // The verification prompt is considered only when the server
                                // supports contact verification and the save reported that the
                                // required verification settings are missing.
                                if (BaseFeatureType.CONTACT_VERIFICATION.isServerSupported() && !hasRequiredVerificationSettings) {
                                    //Show the verify popup if verification is needed
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(NotificationPreferencesActivity.this);


                                    //Disp appropriate dialog message
                                    String popupMsg = null;
                                    // The checks are ordered so that both flags true picks the
                                    // combined message and the "launch_contact_verification" extra
                                    // before either single case is tried.
                                    if (willNeedEmailVerification && willNeedMobileVerification) {
                                        popupMsg = getString(R.string.wp_contact_verification_popup_both);
                                        intent.putExtra("launch_contact_verification", true);
                                    }
                                    else if (willNeedEmailVerification) {
                                        popupMsg = getString(R.string.wp_contact_verification_popup_email);
                                        intent.putExtra("launch_email_verification", true);
                                    }
                                    else if (willNeedMobileVerification) {
                                        popupMsg = getString(R.string.wp_contact_verification_popup_mobile);
                                        intent.putExtra("launch_mobile_verification", true);
                                    }

                                    // This case is reached when verification is supported and
                                    // settings are missing, but neither contact needs
                                    // verification. It then returns the saved values exactly like
                                    // the unsupported branch.
                                    if (TextHelper.isEmpty(popupMsg)) {
                                        // No verification check occurred, finish...
                                        intent.putExtra("email", email);
                                        intent.putExtra("phone", phone);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                    else {
                                        // "Verify" returns RESULT_OK with a launch flag. "Later"
                                        // finishes without calling setResult, so the caller gets
                                        // the default cancelled result. Cancelling the dialog
                                        // keeps the activity open and enables the save button
                                        // again.
                                        builder.setMessage(popupMsg)
                                                .setPositiveButton(getString(R.string.wp_contact_verification_verify_button), new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface d, int which) {
                                                       d.dismiss();
                                                       // The result intent carries only the launch flag,
                                                       // not the email or phone extras.
                                                       setResult(RESULT_OK, intent);
                                                       finish();
                                                   }
                                                })
                                                .setNegativeButton(getString(R.string.wp_contact_verification_later_button), new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface d, int which) {
                                                       // Finishing here leaves the save button disabled,
                                                       // which is harmless because the activity is closing.
                                                       d.dismiss();
                                                       finish();
                                                   }
                                                })
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    // Cancel, for example with the back key, is the only
                                                    // way to close the prompt without finishing, so this
                                                    // re-enabling is what lets the user edit and save
                                                    // again.
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                                                    }
                                                });

                                        final AlertDialog helpDialog = builder.create();
                                        helpDialog.show();
                                    }

                                }
                                else {
                                    //For unsupported contact verification, we simply return the values
                                    intent.putExtra("email", email);
                                    // The trimmed values sent to the server are returned, not the
                                    // raw field text.
                                    intent.putExtra("phone", phone);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onSaveError(boolean isGeneralError) {
                                // A false flag is treated as the server rejecting the phone
                                // number, so the message names the phone rather than a general
                                // failure.
                                if (isGeneralError) {
                                    DialogHelper.showErrorDialog(NotificationPreferencesActivity.this, getString(R.string.wp_notificationpreferences_failed_to_save));
                                }

                                //Otherwise report an invalid phone number
                                else {
                                    DialogHelper.showAlertDialog(NotificationPreferencesActivity.this, getString(R.string.wp_generic_alert_title), getString(R.string.wp_notificationpreferences_alert_validphone));
                                }
                                // Re-enabled after the dialog is shown so the user can correct the
                                // input and try again.
                                getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                            }

                            @Override
                            public void onRequestFailed(WebServiceResult webServiceResult) {
                                // The WebServiceResult is not inspected; every request failure
                                // shows the same save-failed message.
                                DialogHelper.showErrorDialog(NotificationPreferencesActivity.this, getString(R.string.wp_notificationpreferences_failed_to_save));
                                getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityStateRestored(Bundle state) { }

    /**
     * Returning true means the back press is handled here and the activity stays open while the
     * save-or-discard prompt is shown.
     */
    @Override
    public boolean shouldInterceptBack() {
        //Don't show any warning messages if nothing's changed
        final String newEmail = emailEditText.getText().toString();
        final String newPhone = phoneEditText.getText().toString();
        // A null starting value counts as unchanged only when the field is empty. For example,
        // null and "" are equal, while null and "x" are not. A non-null starting value is compared
        // with TextHelper.stringEquals against the raw, untrimmed field text.
        final boolean emailEqual = initialEmail == null ?
                newEmail.isEmpty() : TextHelper.stringEquals(initialEmail, newEmail);
        final boolean phoneEqual = initialPhone == null ?
                newPhone.isEmpty() : TextHelper.stringEquals(initialPhone, newPhone);

        // Both fields must match for back to proceed normally. One changed field is enough to show
        // the prompt.
        if (emailEqual
                && phoneEqual
                ) {
            return false;
        }

        //Otherwise, prompt the user to either save changes or discard them.
        showErrorDialogWithButtons(R.string.wp_personalize_unsaved_updates_message, R.string.wp_activity_preferences_alert_title_unsaved_changes, R.string.wp_personalize_unsaved_updates_save_button, R.string.wp_personalize_unsaved_updates_discard_button);
        // The dialog buttons map to onErrorDialogPositiveClick, which saves, and
        // onErrorDialogNegativeClick, which discards.
        return true;

    }

    /**
     * Saving from the prompt goes through full validation. An invalid email shows an alert and
     * keeps the user on the screen instead of leaving.
     */
    @Override
    public void onErrorDialogPositiveClick() {
        //Save the changes
        saveButton.callOnClick();
    }

    /**
     * No result is set here, so the caller receives the default cancelled result and the edits are
     * dropped.
     */
    @Override
    public void onErrorDialogNegativeClick() {
        //Discarding the changes just leaves
        finish();
    }

    /**
     * This handler does nothing, so a neutral button has no effect.
     */
    public void onErrorDialogNeutralClick() { }

    @Override
    protected void onSaveState(Bundle outState) { }

    /**
     * Gets the email EditText of the given activity
     * @return  EditText with the user's email
     */
    static EditText getEmailEditText(NotificationPreferencesActivity activity) {
        // Static package-level getters let the anonymous listeners and delegates above reach the
        // views through the activity instance.
        return activity.emailEditText;
    }

    /**
     * Gets the phone EditText of the given activity
     * @return  EditText with the user's phone
     */
    static EditText getPhoneEditText(NotificationPreferencesActivity activity) {
        return activity.phoneEditText;
    }

    /**
     * Gets the save button of the given activity
     * @return  Button for saving values
     */
    static Button getSaveButton(NotificationPreferencesActivity activity) {
        return activity.saveButton;
    }

    /**
     * This runs before onInitialize, which relies on initialEmail and initialPhone already being
     * set here.
     */
    @Override
    protected void onLoginCreate(Bundle savedInstanceState) {
        // The base class runs first, and the starting values are read only after it returns.
        super.onLoginCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            //Get each expected parameter from the query parameters
            final ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            // Names are matched case-insensitively. If a name appears more than once, the last
            // value in the list wins.
            if (queryParams != null) {
                // A parameter with any other name is ignored.
                for (Parameter param : queryParams) {
                    if ("email".equalsIgnoreCase(param.getName())) {
                        initialEmail = param.getValue();
                    }
                    if ("phone".equalsIgnoreCase(param.getName())) {
                        initialPhone = param.getValue();
                    }
                }
            }

            if (TextHelper.isEmpty(initialEmail)) {
                initialEmail = intent.getStringExtra("email");
            }
            if (TextHelper.isEmpty(initialPhone)) {
                initialPhone = intent.getStringExtra("phone");
            }
        }
    }

    @Override
    protected boolean shouldFormatTitle() {
        return false;
    }

    /**
     * onInitialize looks up its views by id in this layout, so the ids it uses must exist here.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.wp_act_notification_preferences_update;
    }
}
