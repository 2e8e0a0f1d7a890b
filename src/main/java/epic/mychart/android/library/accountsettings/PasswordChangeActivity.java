/*
 * Lets the user change their password in one of two modes chosen by the PasswordChangeType extra.
 * In the reset mode the old password is entered and checked; in the expired-password mode the
 * old-password field is hidden and the screen is reported back as a workflow. onCreate reads the
 * type, and onInitialize binds the fields and wires both the submit button and the keyboard action
 * to submit. submit validates locally and then calls PasswordResetApi with the loading view shown.
 * The API calls back into showPasswordResetResult, which either updates the auth tokens and
 * finishes or shows an error dialog. completeWorkflow broadcasts the outcome and sets the activity
 * result, and onDestroy reports a failure if the activity closes before that happens.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.PreLoginManager;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * The activity receives results from PasswordResetApi through the two callback interfaces, plus
 * the base class's web-service error and failure hooks.
 */
public class PasswordChangeActivity extends MyChartActivity implements PasswordResetApi.PasswordExpiryCallback, PasswordResetApi.PasswordResetCallback {

    /**
     * The old-password field is read only in reset mode, where it is required and must differ from
     * the new password.
     */
    private EditText oldPasswordEditText;
    private MyChartEditTextView oldPasswordView;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private CoreButton submitButton;
    private TextView subtitleView;
    /**
     * Set by completeWorkflow and by a successful change outside the expiry flow. onDestroy uses it
     * to report a failure when the activity closes any other way.
     */
    private boolean passwordChangeComplete;
    /**
     * Read from the intent in onCreate. isPasswordExpiry and isPasswordReset compare against it,
     * and no other code path changes it.
     */
    private PasswordChangeType passwordChangeType;
    private NestedScrollView rootView;
    /**
     * Shown when a request is sent. It is hidden in every result and error callback before the
     * outcome is displayed.
     */
    private View loadingView;

    /**
     * The toast is shown first in both modes. In expiry mode, completeWorkflow(true) broadcasts
     * success and sets the result. Otherwise, alerts are refreshed and the completion flag is set
     * so onDestroy does not report a failure.
     */
    private void showMessageAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (isPasswordExpiry()) {
            completeWorkflow(true, null);
            return;
        }
        // Alerts are refreshed only outside the expiry workflow.
        AlertManager.getInstance().refreshAll(PasswordChangeActivity.this);
        passwordChangeComplete = true;
        finish();
    }

    /**
     * A static entry point that the anonymous PasswordUpdateCallback uses to reach the private
     * method.
     */
    static void showActivityMessage(PasswordChangeActivity activity, String message) {
        activity.showMessageAndFinish(message);
    }

    /**
     * The two false arguments are passed unchanged to ActivityUtils.logout.
     */
    protected void logout() {
        ActivityUtils.logout(this, false, false);
    }

    /**
     * If validation passes but the type is neither expiry nor reset, nothing is sent and the
     * loading view stays hidden.
     */
    private void submit() {
        //Validate input fields
        if (!validateInputs()) {
            return;
        }
        // The expiry request sends only the new password; the reset request sends both the old and
        // the new password.
        if (isPasswordExpiry()) {
            loadingView.setVisibility(View.VISIBLE);
            PasswordResetApi.changeExpiredPassword(newPasswordEditText.getText().toString(), this);
        }
        else if (isPasswordReset()) {
            loadingView.setVisibility(View.VISIBLE);
            PasswordResetApi.changePassword(oldPasswordEditText.getText().toString(), newPasswordEditText.getText().toString(), this);
        }
    }

    private boolean validateInputs() {

        // The match check runs before the blank checks. For example, new "abc" with confirm "abd"
        // shows the mismatch toast, while two empty fields pass this check and then fail the blank
        // check.
        if (!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            Toast.makeText(PasswordChangeActivity.this, getString(R.string.wp_settings_password_confirm_not_same), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Expiry mode checks only the new and confirm fields, because the old-password field is
        // hidden in that mode.
        if (isPasswordExpiry()) {
            if (StringUtils.isNullOrEmpty(newPasswordEditText.getText().toString()) ||
                    StringUtils.isNullOrEmpty(confirmPasswordEditText.getText().toString())) {
                Toast.makeText(PasswordChangeActivity.this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else if (isPasswordReset()) {

            //Check that the password isn't blank
            if (StringUtils.isNullOrEmpty(oldPasswordEditText.getText().toString()) ||
                    StringUtils.isNullOrEmpty(newPasswordEditText.getText().toString()) ||
                    StringUtils.isNullOrEmpty(confirmPasswordEditText.getText().toString())) {

                // All three fields are checked together, and any single blank field produces the
                // same toast.
                Toast.makeText(PasswordChangeActivity.this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }

            //Check that the old and new passwords aren't the same
            if (oldPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
                // The comparison is exact and case-sensitive, so "Pass1" and "pass1" count as
                // different.
                Toast.makeText(PasswordChangeActivity.this, getString(R.string.wp_settings_password_fields_same), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * The type is stored as a Serializable extra under the same key that onCreate reads.
     */
    public static Intent createIntent(Context context, PasswordChangeType type) {
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        intent.putExtra("PASSWORDCHANGETYPE", type);
        return intent;
    }

    /**
     * Sets the type on an intent the caller already built, using the same key as createIntent.
     */
    public static void putPasswordChangeType(Intent intent, PasswordChangeType type) {
        intent.putExtra("PASSWORDCHANGETYPE", type);
    }

    @Override
    protected boolean restoreCustomInstance(Object retainedState) {
        return false;
    }

    /**
     * The expiry and reset results are handled identically once the loading view is hidden.
     */
    @Override
    public void onPasswordExpiryResult(PasswordResetResponse response) {
        loadingView.setVisibility(View.GONE);
        showPasswordResetResult(response);
    }

    @Override
    public void onPasswordResetResult(PasswordResetResponse response) {
        loadingView.setVisibility(View.GONE);
        showPasswordResetResult(response);
    }

    @Override
    protected void onActivityStateRestored(Bundle state) { }

    @Override
    protected void onLoadSucceeded() { }

    @Override
    protected void onLoadFailed() { }

    /**
     * Both web-service hooks hide the loading view before passing the result to the base class
     * handler.
     */
    @Override
    public void onWebServiceError(WebServiceResult result) {
        loadingView.setVisibility(View.GONE);
        handleServiceResponse(result, true);
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected boolean usesCustomActionBar() {
        return true;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    /**
     * The click path checks the confirm field first with its own message. The keyboard path in
     * onEditorAction skips this check and relies on validateInputs.
     */
    private void handleSubmitClick(View view) {
        if (!StringUtils.isNullOrEmpty(confirmPasswordEditText.getText().toString())) {

            submit();
        } else {
            Toast.makeText(PasswordChangeActivity.this, getString(R.string.wp_verifypassword_error), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A null event occurs for soft-keyboard actions, so a null event falls through to submit.
        if ((event != null) && (event.getAction() != KeyEvent.KEYCODE_ENTER)) {
            //Don't handle this event... Let the keyboard handle it, allowing them to do the entry they wanted to do (e.g. newline)
            return false;
        }

        // Returning true consumes the action so the keyboard does not handle it again.
        submit();
        return true;
    }

    /**
     * The dialog can be dismissed only through its OK button because outside touches are disabled.
     * Too many attempts therefore logs out once the user has read the message.
     */
    private void onErrorDialogDismissed(PasswordResetResponse response, DialogInterface dialog) {
        //If too many attempts log out
        if (response.getPasswordStatus() == PasswordResetResponse.PasswordStatus.PasswordStatusTooManyAttempts) {
            logout();
        }
    }

    /**
     * Success returns early without a dialog. Every other status maps to one message and shows the
     * shared error dialog. Unlisted statuses fall to the unknown-error message.
     */
    private void showPasswordResetResult(PasswordResetResponse response) {
        String errorResponse;
        switch (response.getPasswordStatus()) {
            case PasswordStatusSuccess:
                // The auth tokens are updated with the new password still in the field. Both
                // outcomes reach showActivityMessage, so the activity finishes even when the token
                // update fails, only with a different message.
                PasswordResetApi.updateAuthTokens(this, WPUser.getCurrentUserOrNew().getUsername(),
                        newPasswordEditText.getText().toString(),
                        new PasswordResetApi.PasswordUpdateCallback() {
                            @Override
                            public void onAuthTokenUpdateFailed() {
                                showActivityMessage(PasswordChangeActivity.this, getString(R.string.wp_password_update_issue_updating_auth_tokens));
                            }

                            @Override
                            public void onSuccess() {
                                showActivityMessage(PasswordChangeActivity.this, getString(R.string.wp_settings_password_change_success_message));
                            }
                        });


                return;
            case PasswordStatusErrorIncorrectOld:
                errorResponse = getString(R.string.wp_settings_password_error_incorrect_old);
                break;
            case PasswordStatusErrorIncorrectLength:
                // The server's limits fill the message. For example, a minimum of 8 and a maximum
                // of 20 are passed as "8" and "20".
                errorResponse = getString(R.string.wp_settings_password_error_length,
                        String.valueOf(response.getMinLength()),
                        String.valueOf(response.getMaxLength()));
                break;
            case PasswordStatusErrorAlphanumeric:
                errorResponse = getString(R.string.wp_settings_password_error_alphanumeric);
                break;
            case PasswordStatusErrorCase:
                errorResponse = getString(R.string.wp_settings_password_error_upperandlowercase);
                break;
            case PasswordStatusErrorSpecialCharacters:
                errorResponse = getString(R.string.wp_settings_password_error_special_character);
                break;
            case PasswordStatusErrorID:
                errorResponse = getString(R.string.wp_settings_password_error_id);
                break;
            case PasswordStatusTooManyAttempts:
                errorResponse = getString(R.string.wp_settings_password_error_too_many_attempts);
                break;
            case PasswordStatusExpired:
                errorResponse = getString(R.string.wp_settings_password_expired);
                break;
            case PasswordStatusErrorReusedTooSoon:
                errorResponse = getString(R.string.wp_settings_password_reused_too_soon);
                break;
            default:
                errorResponse = getString(R.string.wp_settings_password_error_unknown);
                break;
        }

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // With outside touches blocked, closing the dialog goes through dismissal, and the dismiss
        // listener always runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.wp_settings_password_error_title));
        // A null listener lets the OK button just dismiss the dialog, so all follow-up work is in
        // the dismiss listener.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), (DialogInterface.OnClickListener) null);
        dialog.setOnDismissListener(dialogInterface -> onErrorDialogDismissed(response, dialogInterface));
        dialog.setMessage(errorResponse);
        dialog.show();
    }

    @Override
    protected void onInitialize() {

        // The views are bound here and used by validation and submit. MyChartEditTextView wrappers
        // are unwrapped to their inner EditText.
        loadingView = findViewById(R.id.password_loading);
        rootView = findViewById(R.id.wp_password_change_root_view);
        subtitleView = findViewById(R.id.wp_password_change_password_subtitle);
        oldPasswordView = findViewById(R.id.wp_old_password_edittext);
        oldPasswordEditText = oldPasswordView.getEditText();
        newPasswordEditText = ((MyChartEditTextView)findViewById(R.id.wp_new_password_edittext)).getEditText();
        confirmPasswordEditText = ((MyChartEditTextView)findViewById(R.id.wp_confirm_password_edittext)).getEditText();
        submitButton = findViewById(R.id.wp_password_change_submit_button);

        // Expiry mode always uses a white background. Other modes use the theme's background color
        // when a theme is present.
        if (!isPasswordExpiry()) {
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                rootView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }

        // Unknown has no case here, so it keeps the default title and a visible old-password
        // field.
        switch (this.passwordChangeType) {
            case PasswordReset:
                setHeaderImage(null, WPUser.getCurrentUser());
                setTitle(CustomStrings.getString(PasswordChangeActivity.this, CustomStrings.StringType.PASSWORD_RESET_TITLE));

                break;
            case PasswordExpiryRef:
                setTitle(CustomStrings.getString(PasswordChangeActivity.this, CustomStrings.StringType.EXPIRED_PASSWORD_TITLE));
                // The old-password field is hidden in expiry mode, and validateInputs does not
                // check it there.
                oldPasswordView.setVisibility(View.GONE);

                // The action bar icon is hidden in expiry mode, which also skips
                // initActionBarViews in onCreate.
                setActionBarIconVisibility(View.GONE);
                break;
        }

        subtitleView.setText(CustomStrings.getString(PasswordChangeActivity.this, CustomStrings.StringType.PASSWORD_REQUIREMENTS));

        // The keyboard action label matches the submit button text. The action id passed is
        // KeyEvent.KEYCODE_ENTER.
        confirmPasswordEditText.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button), KeyEvent.KEYCODE_ENTER);
        confirmPasswordEditText.setOnEditorActionListener(this::onEditorAction);
        submitButton.setOnClickListener(this::handleSubmitClick);

        // The idle timer starts once the screen has been set up.
        IdleTimeoutManager.startTimer();

    }

    @Override
    protected void onSaveState(Bundle outState) { }

    /**
     * Each constant carries an int code, and getEnum maps codes back to constants.
     */
    public enum PasswordChangeType {
        Unknown(0),
        PasswordReset(2),
        PasswordExpiryRef(3);

        private final int _value;
        PasswordChangeType(int value) {
            _value = value;
        }

        /**
         * This is a linear search over all constants. An unmatched code such as 1 returns Unknown,
         * while 3 returns PasswordExpiryRef.
         */
        public static PasswordChangeType getEnum(int i) {
            for (PasswordChangeType value : PasswordChangeType.values()) {
                if (value.getValue() == i) {
                    return value;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Checked throughout for layout, validation, request and completion choices. A missing type
     * extra leaves this false.
     */
    protected boolean isPasswordExpiry() {
        return passwordChangeType == PasswordChangeType.PasswordExpiryRef;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            // The type must be read before the isPasswordExpiry check below and before
            // onInitialize, because both branch on it.
            passwordChangeType = (PasswordChangeType) intent.getSerializableExtra("PASSWORDCHANGETYPE");
        }

        setContentView(R.layout.wp_act_password_change_activity);

        //Don't initialize toolbar views if toolbar should be hidden
        if (!isPasswordExpiry() && !MyChartManager.shouldHideToolBar()) {
            // Action bar views are set up only outside expiry mode and only when the toolbar is
            // not configured hidden.
            initActionBarViews();
        }
        // SystemBarsUtils.applyBrandedBackgrounds receives the status bar, action bar and root
        // containers from the layout just set.
        SystemBarsUtils.applyBrandedBackgrounds(this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_password_change_root_view));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout menu is inflated only if the branding flag enables it and the item is not
        // already in the menu, which avoids adding it twice.
        if (menu.findItem(R.id.myc_postloginmenu_logout) == null &&
                getResources().getBoolean(R.bool.Branding_Enable_Logout_Button)) {
                getMenuInflater().inflate(R.menu.wp_post_login, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any exit without the flag set, including back in reset mode, broadcasts a generic failure.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!passwordChangeComplete) {
            completeWorkflow(false, LoginResultCode.GENERIC_ERROR);
        }
    }

    /**
     * The flag is set before finish, so onDestroy does not send a second, failing broadcast.
     * Success uses result code 10000; failure uses RESULT_CANCELED.
     */
    private void completeWorkflow(boolean success, LoginResultCode resultCode) {
        // A failure carries the login result intent built for resultCode, and a success carries an
        // empty intent. Both get the same action and a boolean extra.
        Intent passwordChangeCompleteIntent = success ? new Intent() : PreLoginManager.createLoginResultIntent(resultCode);
        passwordChangeCompleteIntent.setAction("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE");
        passwordChangeCompleteIntent.putExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", success);
        BroadcastManager.sendBroadcast(this, passwordChangeCompleteIntent);

        dismissProgressDialog();

        if (success) {
            // The broadcast intent is also returned as the activity result, so listeners and the
            // caller receive the same extras.
            setResult(10000, passwordChangeCompleteIntent);
        } else {
            setResult(RESULT_CANCELED, passwordChangeCompleteIntent);
        }

        passwordChangeComplete = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logging out does not consume the item; the base class still handles the selection.
        if (item.getItemId() == R.id.myc_postloginmenu_logout) {
            logout();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // refreshData is skipped when the activity is already finishing, for example after
        // completeWorkflow.
        if (!isFinishing()) {
            refreshData();
        }
    }

    @Override
    public void onWebServiceFailure(WebServiceResult result) {
        loadingView.setVisibility(View.GONE);
        handleServiceResponse(result, true);
    }

    /**
     * Reset mode is the only mode that requires and sends the old password.
     */
    protected boolean isPasswordReset() {
        return passwordChangeType == PasswordChangeType.PasswordReset;
    }
}
