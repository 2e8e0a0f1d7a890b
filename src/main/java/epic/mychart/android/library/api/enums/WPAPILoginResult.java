/*
 * Turns the sign-in component's LoginResultCode into the public login result, and gives each
 * result the message to show the user. getLoginResult pairs codes with constants by their names,
 * so the two enums stay in step only while those names agree. getErrorMessage puts related results
 * under one shared string resource. It sends every result it does not name to the generic error
 * text.
 */
package epic.mychart.android.library.api.enums;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;

import epic.mychart.android.library.R;

/**
 * The outcome of a login started through WPAPIAuthentication, as the public API reports it. Each
 * value mirrors the sign-in component's LoginResultCode of the same name.
 */
public enum WPAPILoginResult {
    /**
     * Renaming a constant here, or its LoginResultCode counterpart, makes getLoginResult return
     * UNKNOWN for that code, because matching goes by name() alone.
     */
    SUCCESS,
    USER_CANCELED,
    UNKNOWN,
    GENERIC_ERROR,
    WEBSERVICE_ERROR,
    NETWORK_NOT_AVAILABLE,
    SERVER_OVERLOAD,
    READ_ONLY_SERVER,
    APP_VERSION_TOO_LOW,
    EXPIRED_TEST_LIBRARY,
    MUST_USE_PASSWORD,
    PASSWORD_EXPIRED,
    PASSWORD_EXPIRED_FAILED,
    TWO_FACTOR_FAILED,
    MAX_ATTEMPTS_EXCEEDED,
    MAX_PASSWORD_EXCEEDED_CAN_RESET,
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET,
    MAX_PASSWORD_RESET_TRIES_REACHED,
    USERNAME_PASSWORD_FAILED,
    LOGIN_INACTIVE,
    LOGIN_DELETED,
    LOGIN_EXPIRED,
    PROXY_ONLY,
    SECONDARY_LOGIN_PASSWORD_CHANGED,
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED,
    SECONDARY_LOGIN_INCORRECT_PASSCODE,
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED,
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN,
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED,
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT,
    SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION;

    /** @return the result for the sign-in component's code; a code with no counterpart is UNKNOWN. */
    public static WPAPILoginResult getLoginResult(@Nullable LoginResultCode code) {
        // A null code is treated like a code with no match.
        if (code == null) {
            return UNKNOWN;
        }
        // Scans every constant and compares names. A code named PROXY_ONLY returns PROXY_ONLY,
        // while a code whose name is absent here falls through to UNKNOWN.
        for (WPAPILoginResult result : values()) {
            if (result.name().equals(code.name())) {
                return result;
            }
        }
        return UNKNOWN;
    }

    /** @return the text that tells the user why the login did not succeed, or null on success. */
    @Nullable
    public String getErrorMessage(Context context) {
        switch (this) {
            // A cancel returns null just as success does, so no message is shown when the user
            // backed out.
            case SUCCESS:
            case USER_CANCELED:
                return null;
            case NETWORK_NOT_AVAILABLE:
                return context.getString(R.string.wp_login_result_network_not_available);
            case MAX_ATTEMPTS_EXCEEDED:
            case MAX_PASSWORD_EXCEEDED_CAN_RESET:
            case MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET:
            case MAX_PASSWORD_RESET_TRIES_REACHED:
                // All four attempt-limit results share one message, whether or not the password
                // can still be reset.
                return context.getString(R.string.wp_login_result_max_attempts_exceeded);
            case PASSWORD_EXPIRED:
            case PASSWORD_EXPIRED_FAILED:
                return context.getString(R.string.wp_login_result_password_expired);
            case SECONDARY_LOGIN_INCORRECT_PASSCODE:
                return context.getString(R.string.wp_login_result_incorrect_passcode);
            case SECONDARY_LOGIN_PASSWORD_CHANGED:
            case SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED:
            case SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED:
            case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
            case SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED:
            case SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT:
            case SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION:
                return context.getString(R.string.wp_login_result_secondary_login_disabled);
            case USERNAME_PASSWORD_FAILED:
                return context.getString(R.string.wp_login_result_login_failed);
            case LOGIN_INACTIVE:
            case LOGIN_DELETED:
            case LOGIN_EXPIRED:
                return context.getString(R.string.wp_login_result_login_inactive);
            case PROXY_ONLY:
                return context.getString(R.string.wp_login_result_proxy_only);
            // Reached by UNKNOWN, GENERIC_ERROR, WEBSERVICE_ERROR, SERVER_OVERLOAD,
            // READ_ONLY_SERVER, APP_VERSION_TOO_LOW, EXPIRED_TEST_LIBRARY, MUST_USE_PASSWORD and
            // TWO_FACTOR_FAILED, and by any constant added later without its own case.
            default:
                return context.getString(R.string.wp_login_result_generic_error);
        }
    }
}
