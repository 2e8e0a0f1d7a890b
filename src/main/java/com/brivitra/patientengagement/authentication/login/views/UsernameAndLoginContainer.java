/*
 * Runs the username and password part of a login screen: bind wires the inflated child views to an
 * organization's labels, theme and saved username, and a validated username, password and
 * remember-username choice are handed to LoginHelper. getViews looks up the children once and
 * registers a receiver that clears the password on each login-event broadcast;
 * onDetachedFromWindow unregisters it. Text watchers on both fields re-theme the login button and
 * enable it only while both hold non-blank text. _lastFocusView records whether the button or the
 * password field's Go/Enter started a login, so putFocusBackBeforeLoginAttempt can return focus
 * there, and while it is set the remember-username group's accessibility events are dropped.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.Optional;

/**
 * Represents the username and password sub-container of the Login Page
 */
public class UsernameAndLoginContainer extends LinearLayout {
    /**
     * Set by bind and read by most methods here, which therefore must run after bind.
     */
    private OrganizationLogin _org;
    private CollapsibleLabels _usernameLabels;
    private EditText _username;
    private CollapsibleLabels _passwordLabels;
    private EditText _password;
    private CheckBox _rememberUsername;
    private View _rememberUsernameGroup;
    private MyChartTextView _rememberUsernameText;
    private boolean _showingPassword = false;
    /**
     * True while the username field has no characters; lets onUsernameTextUpdated act only on the
     * step from empty to non-empty.
     */
    private boolean _isUsernameTextEmpty = true;
    private ImageView _showPassword;
    private CoreButton _loginButton;
    /**
     * The view that started the last login attempt, or null when no focus restore is pending.
     */
    private View _lastFocusView = null;

    /**
     * Asks the platform to offer autofill whenever the username or password field gains focus, if
     * the device supports it; losing focus does nothing.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            AutofillManager afm = getContext().getSystemService(AutofillManager.class);
            if (afm.isAutofillSupported()) {
                afm.requestAutofill(view);
            }
        }
    };

    public UsernameAndLoginContainer(final Context context) {
        super(context);
    }

    public UsernameAndLoginContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public UsernameAndLoginContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UsernameAndLoginContainer(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The non-null _username is the guard, so later calls, such as a second bind, return at once
     * and neither look up views nor register the receiver again.
     */
    private void getViews() {
        if (_username != null) {
            return;
        }

        _usernameLabels = findViewById(R.id.wp_username_labels);
        _passwordLabels = findViewById(R.id.wp_password_labels);
        // Each field is a wrapper view, so the EditText inside it is taken out.
        _username = ((MyChartEditTextView) findViewById(R.id.wp_username)).getEditText();
        _password = ((MyChartEditTextView) findViewById(R.id.wp_password)).getEditText();
        _showPassword = findViewById(R.id.wp_show_password);
        _rememberUsername = findViewById(R.id.wp_remember_username_checkbox);
        _rememberUsernameText = findViewById(R.id.wp_remember_username_text);
        _rememberUsernameGroup = findViewById(R.id.wp_remember_username_group);
        _rememberUsernameGroup.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(final View host, final int eventType) {
                // While a login attempt's focus restore is pending, events from the group are
                // swallowed; they resume once putFocusBackBeforeLoginAttempt clears
                // _lastFocusView.
                if (_lastFocusView != null) {
                    return;
                }

                super.sendAccessibilityEvent(host, eventType);
            }

            @Override
            public void sendAccessibilityEventUnchecked(final View host, final AccessibilityEvent event) {
                if (_lastFocusView != null) {
                    return;
                }
                super.sendAccessibilityEventUnchecked(host, event);
            }
        });

        _loginButton = findViewById(R.id.wp_login_button);

        _username.setOnFocusChangeListener(onFocusChangeListener);
        _password.setOnFocusChangeListener(onFocusChangeListener);

        // Registers for the login-event action so loginEventBroadcastReceiver can clear the
        // password; paired with the unregister in onDetachedFromWindow.
        Optional.ofNullable(getContext()).ifPresent(ctx -> {
            BroadcastManager.registerReceiver(
                    ctx,
                    loginEventBroadcastReceiver ,
                    "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        });
    }

    /**
     * Clears the password field on each received login-event broadcast, skipping the call while
     * _password is still null.
     */
    private final BroadcastReceiver loginEventBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Optional.ofNullable(_password).ifPresent(password -> password.setText(""));
        }
    };

    /**
     * The username is trimmed but the password is not, so a password of " x " is sent with its
     * spaces. The username is checked first, so if both are blank only the username toast appears,
     * naming the field by the organization's own label.
     */
    private void onLoginSelected() {
        final String username = _username.getText().toString().trim();
        final String password = _password.getText().toString();

        if (StringUtils.isBlank(username)) {
            ToastUtil.makeText(
                    getContext(),
                    getResources().getString(R.string.wp_login_empty_field, _org.getUsernameText(getContext())),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        } else if (StringUtils.isBlank(password)) {
            ToastUtil.makeText(
                    getContext(),
                    getResources().getString(R.string.wp_login_empty_field, _org.getPasswordText(getContext())),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // The password string is already captured, so the field is cleared before the call; the
        // eye is reset to hidden, and the button refresh disables it because the password is now
        // empty.
        _password.setText("");
        setShowingPassword(false);
        updateLoginButtonColor();

        LoginHelper.performUsernamePasswordLogin(_org, username, password, _rememberUsername.isChecked());
    }

    /**
     * Auto-checks remember username only on the step from empty to non-empty: typing "a" into an
     * empty field clears the flag and checks the box if unchecked, typing "ab" next changes
     * nothing, and clearing the field re-arms the check. Every change also refreshes the login
     * button.
     */
    private void onUsernameTextUpdated() {
        final int length = _username.getText().toString().length();
        if (length == 0) {
            _isUsernameTextEmpty = true;
        } else if (_isUsernameTextEmpty) {
            _isUsernameTextEmpty = false;

            if (!_rememberUsername.isChecked()) {
                setRememberUsernameChecked(true);
                _rememberUsername.announceForAccessibility(
                        getContext().getResources().getString(
                                R.string.wp_login_accessibility_remember_username_checked,
                                _org.getUsernameText(getContext())
                        )
                );
            }
        }

        updateLoginButtonColor();
    }

    /**
     * Updates the eye icon, its spoken description and the field's input type to match showing,
     * then re-installs a click listener that calls this again with the flipped value, so each tap
     * toggles the state.
     */
    private void setShowingPassword(final boolean showing) {
        _showingPassword = showing;

        int resId = showing ? R.drawable.wp_eye_crossed_out : R.drawable.wp_eye;
        Drawable drawable = getResources().getDrawable(resId);
        UiUtil.tintDrawable(drawable, getResources().getColor(R.color.wp_Grey));
        _showPassword.setImageDrawable(drawable);
        _showPassword.setContentDescription(getResources().getString(
                showing ? R.string.wp_login_accessibility_hide_password : R.string.wp_login_accessibility_show_password,
                _org.getPasswordText(getContext())
        ));

        // setInputType can move the caret, so its position is captured first and restored after;
        // getSelectionEnd gives a negative value when there is no selection, and that case is left
        // alone.
        int cursorPosition = _password.getSelectionEnd();

        if (_showingPassword) {
            _password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            _password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Resets the typeface after the input-type change so the field keeps the default font in
        // both states.
        _password.setTypeface(Typeface.DEFAULT);

        if (cursorPosition >= 0) {
            _password.setSelection(cursorPosition);
        }

        _showPassword.setOnClickListener((view) -> setShowingPassword(!_showingPassword));
    }

    /**
     * Returns false when no hosting application instance exists, which makes bind stop before the
     * rest of its setup. The two label sets are linked to each other in both directions, and a
     * forgot link's text stays null when the host reports that its workflow can't be launched for
     * this phonebook entry.
     */
    private boolean setupForgotUsernameAndPassword(final OrganizationLogin org) {
        IAuthenticationComponentHostingApplication authenticationComponentHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (authenticationComponentHostingApplication == null) {
            return false;
        }

        final Context context = getContext();

        _usernameLabels.setSisterView(_passwordLabels);
        _passwordLabels.setSisterView(_usernameLabels);

        String forgotUsernameText = null;

        if (authenticationComponentHostingApplication.canLaunchForgotUsernameWorkflow(context, org.getPhonebookEntry())) {
            forgotUsernameText = getContext().getResources().getString(R.string.wp_login_forgot_username, org.getUsernameText(getContext()));
        }

        _usernameLabels.setLabels(
                org.getUsernameText(context),
                forgotUsernameText,
                org.getLoginTheme(context),
                () -> {
                    // Tapping the link starts the host's forgot-username workflow with the
                    // organization's phonebook entry and login theme.
                    authenticationComponentHostingApplication.launchForgotUsernameWorkflow(context, org.getPhonebookEntry(), org.getLoginTheme(context));
                    return null;
                }
        );

        String forgotPasswordText = null;

        if (authenticationComponentHostingApplication.canLaunchForgotPasswordWorkflow(context, org.getPhonebookEntry())) {
            forgotPasswordText = getContext().getResources().getString(R.string.wp_login_forgot_password, org.getPasswordText(getContext()));
        }

        _passwordLabels.setLabels(
                org.getPasswordText(context),
                forgotPasswordText,
                org.getLoginTheme(context),
                () -> {
                    authenticationComponentHostingApplication.launchForgotPasswordWorkflow(context, org.getPhonebookEntry(), org.getLoginTheme(context));
                    return null;
                }
        );

        return true;
    }

    /**
     * Reapplies the organization's login theme, custom tone and branded button and text colors on
     * every call, then disables the button unless both fields hold non-blank text; a password of
     * only spaces counts as empty.
     */
    private void updateLoginButtonColor() {
        // business rules to enable:
        // 1. username and password aren't empty
        final String username = _username.getText().toString();
        final String password = _password.getText().toString();
        final boolean canLogIn = !StringUtils.isBlank(username) &&
                !StringUtils.isBlank(password);

        _loginButton.setThemeOverride(_org.getLoginTheme(_loginButton.getContext()));
        _loginButton.setTone(ButtonTone.CUSTOM);
        _loginButton.setToneColorOverride(_org.getLoginTheme(_loginButton.getContext())
                .getBrandedColor(getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_COLOR));
        _loginButton.setTextColorOverride(_org.getLoginTheme(_loginButton.getContext())
                .getBrandedColor(getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR));
        _loginButton.setDisabled(!canLogIn);
    }

    /**
     * Must be called after the layout is inflated, since getViews finds children by id. _org is
     * assigned before the helpers that read it, and the saved username and checkbox state are
     * applied before the checkbox and text listeners are attached, so loading them neither writes
     * back to the phonebook entry nor triggers the auto-check.
     */
    public void bind(final OrganizationLogin org) {
        getViews();

        _org = org;

        if (!setupForgotUsernameAndPassword(org)) {
            return;
        }

        final Context context = getContext();

        _username.setContentDescription(org.getUsernameText(context));
        _password.setContentDescription(org.getPasswordText(context));

        setShowingPassword(false);
        _rememberUsernameText.setText(getContext().getString(R.string.wp_login_use_remember_username, org.getUsernameText(getContext())));

        CompoundButtonCompat.setButtonTintList(_rememberUsername, ColorStateList.valueOf(org.getLoginTheme(context).getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)));

        // The saved username is used only when the phonebook entry is visible. A visible entry
        // with display name "jdoe" fills the field and checks the box; a hidden entry, or a
        // visible one with a blank name, leaves the box unchecked.
        final String savedUsername = org.getPhonebookEntry().isVisible() ? org.getPhonebookEntry().getDisplayName() : "";
        setRememberUsernameChecked(org.getPhonebookEntry().isVisible() && !StringUtils.isBlank(savedUsername));
        _username.setText(savedUsername);

        // Stores the choice on the phonebook entry; unchecking also refreshes the entry.
        _rememberUsername.setOnCheckedChangeListener((buttonView, isChecked) -> {
            org.getPhonebookEntry().setRememberedLogin(isChecked);
            if (!isChecked) {
                org.getPhonebookEntry().refresh();
            }
        });

        // Tapping anywhere in the group toggles the checkbox, which fires the listener above.
        _rememberUsernameGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRememberUsernameChecked(!_rememberUsername.isChecked());
            }
        });

        // Records the button as the place focus returns to after the attempt.
        _loginButton.setOnClickListener(v -> {
            _lastFocusView = _loginButton;
            onLoginSelected();
        });

        updateLoginButtonColor();

        _username.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                UsernameAndLoginContainer.this.onUsernameTextUpdated();
            }
            @Override public void afterTextChanged(Editable text) { }
        });
        _password.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                UsernameAndLoginContainer.this.updateLoginButtonColor();
            }
            @Override public void afterTextChanged(Editable text) { }
        });

        // Go on the soft keyboard or a hardware Enter key-down submits the form; any other action,
        // including Enter key-up, returns false and is left to default handling.
        _password.setOnEditorActionListener((v, action, keyEvent) -> {
            if (v == null) {
                return false;
            }

            boolean isDoneClicked = (action == EditorInfo.IME_ACTION_GO);
            boolean isEnterClicked = (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER);

            if (!isDoneClicked && !isEnterClicked) {
                return false;
            }

            _lastFocusView = _password;
            onLoginSelected();
            return true;
        });

        // Text direction follows the locale, while the password's alignment is view-start in both
        // cases.
        if (LocaleUtil.isRightToLeft(getContext())) {
            _username.setTextDirection(View.TEXT_DIRECTION_RTL);
            _password.setTextDirection(View.TEXT_DIRECTION_RTL);
            _password.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        } else {
            _username.setTextDirection(View.TEXT_DIRECTION_LTR);
            _password.setTextDirection(View.TEXT_DIRECTION_LTR);
            _password.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * Keeps the group's spoken description in step with the checkbox, naming the organization's
     * username label; needs _org set.
     */
    private void setRememberUsernameChecked(final boolean shouldBeChecked) {
        _rememberUsername.setChecked(shouldBeChecked);

        _rememberUsernameGroup.setContentDescription(getResources().getString(
                shouldBeChecked
                        ? R.string.wp_login_accessibility_remember_username_checked
                        : R.string.wp_login_accessibility_remember_username_unchecked,
                _org.getUsernameText(getContext())
        ));
    }

    /**
     * Valid only once getViews has run through bind; before that _usernameLabels is null.
     */
    public View getUsernameHeaderTextField() {
        return _usernameLabels.getHintLabel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastManager.unregisterReceiver(getContext(), loginEventBroadcastReceiver);
    }

    /**
     * Waits 500 ms, then refocuses the view that started the last attempt and announces the focus
     * to accessibility services. Clearing _lastFocusView afterward also lets the remember-username
     * group send accessibility events again; with no recorded attempt nothing is refocused.
     */
    public void putFocusBackBeforeLoginAttempt() {
        // Change focus after a slight delay.
        postDelayed(() -> {
            if (_lastFocusView != null) {
                _lastFocusView.requestFocus();
                _lastFocusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

            _lastFocusView = null;
        }, 500);
    }
}
