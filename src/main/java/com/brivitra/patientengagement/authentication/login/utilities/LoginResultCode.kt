/*
 * Lists login outcomes, each with a fixed integer that fromInt turns back into a constant.
 * getCodeForStatus maps a server LoginStatus to a code. getErrorTitle and getErrorMessage turn a
 * code into the alert the login screen shows, and text given by the caller always takes precedence
 * over the derived text.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

/**
 * The outcome of a login as LoginHelper broadcasts it (keyed by its [value] in the login event),
 * with the alert text the login screen shows for it.
 */
enum class LoginResultCode(val value: Int) {
    /**
     * UNKNOWN's -1 sits outside the 0 to 29 run used by the other constants. The values must stay
     * unique, because fromInt returns the first constant whose value matches.
     */
    UNKNOWN(-1),
    SUCCESS(0),
    USER_CANCELED(1),
    GENERIC_ERROR(2),
    WEBSERVICE_ERROR(3),
    NETWORK_NOT_AVAILABLE(4),
    SERVER_OVERLOAD(5),
    READ_ONLY_SERVER(6),
    APP_VERSION_TOO_LOW(7),
    EXPIRED_TEST_LIBRARY(8),
    MUST_USE_PASSWORD(9),
    PASSWORD_EXPIRED(10),
    PASSWORD_EXPIRED_FAILED(11),
    TWO_FACTOR_FAILED(12),
    MAX_ATTEMPTS_EXCEEDED(13),
    MAX_PASSWORD_EXCEEDED_CAN_RESET(14),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(15),
    MAX_PASSWORD_RESET_TRIES_REACHED(16),
    USERNAME_PASSWORD_FAILED(17),
    LOGIN_INACTIVE(18),
    LOGIN_DELETED(19),
    LOGIN_EXPIRED(20),
    PROXY_ONLY(21),
    SECONDARY_LOGIN_PASSWORD_CHANGED(22),
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(23),
    SECONDARY_LOGIN_INCORRECT_PASSCODE(24),
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(25),
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(26),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED(27),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT(28),
    SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION(29);

    /** The alert title: the organization's name, unless a title is given. */
    fun getErrorTitle(context: Context, org: OrganizationLogin?, title: String?): String? =
        title ?: org?.phonebookEntry?.myChartBrandName

    /** The alert text for this code, unless a message is given; null for codes that show no alert. */
    fun getErrorMessage(context: Context, org: OrganizationLogin?, message: String?): String? {
        // Any non-null message is returned as given, even an empty one; only null falls back to a
        // string resource.
        if (message != null) return message
        // Only UNKNOWN, GENERIC_ERROR and WEBSERVICE_ERROR reach the else branch, and all three
        // get the generic error text.
        val id = when (this) {
            // These three return null straight out of the when, so no resource is looked up and no
            // alert text exists.
            SUCCESS, USER_CANCELED, TWO_FACTOR_FAILED -> return null
            NETWORK_NOT_AVAILABLE -> R.string.wp_login_result_network_not_available
            // All four lockout variants share one text, so the message does not show whether a
            // reset is possible.
            MAX_ATTEMPTS_EXCEEDED, MAX_PASSWORD_EXCEEDED_CAN_RESET, MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET,
            MAX_PASSWORD_RESET_TRIES_REACHED -> R.string.wp_login_result_max_attempts_exceeded
            PASSWORD_EXPIRED, PASSWORD_EXPIRED_FAILED -> R.string.wp_login_result_password_expired
            SECONDARY_LOGIN_INCORRECT_PASSCODE -> R.string.wp_login_result_incorrect_passcode
            // MUST_USE_PASSWORD and every secondary-login failure except the incorrect passcode
            // share the disabled-secondary-login text.
            SECONDARY_LOGIN_PASSWORD_CHANGED, SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED,
            SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED, SECONDARY_LOGIN_INVALID_AUTH_TOKEN,
            SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED, SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT,
            SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, MUST_USE_PASSWORD ->
                R.string.wp_login_result_secondary_login_disabled
            USERNAME_PASSWORD_FAILED -> R.string.wp_login_result_login_failed
            LOGIN_INACTIVE, LOGIN_DELETED, LOGIN_EXPIRED -> R.string.wp_login_result_login_inactive
            PROXY_ONLY -> R.string.wp_login_result_proxy_only
            SERVER_OVERLOAD -> R.string.wp_login_result_server_overload
            READ_ONLY_SERVER -> R.string.wp_login_result_read_only_server
            APP_VERSION_TOO_LOW -> R.string.wp_login_result_app_version_too_low
            EXPIRED_TEST_LIBRARY -> R.string.wp_login_result_expired_test_library
            else -> R.string.wp_login_result_generic_error
        }
        // The resource is resolved through the given context each time this is called.
        return context.getString(id)
    }

    /**
     * fromInt checks entries in declaration order. fromInt(13) gives MAX_ATTEMPTS_EXCEEDED, while
     * fromInt(30) matches nothing and gives UNKNOWN.
     */
    companion object {
        /** Any unmatched number maps to [UNKNOWN]. */
        @JvmStatic
        fun fromInt(value: Int): LoginResultCode = entries.firstOrNull { it.value == value } ?: UNKNOWN

        /** The code for a login status the server returned. */
        @JvmStatic
        fun getCodeForStatus(status: LoginStatus?): LoginResultCode = when (status) {
            // A null status, like any status not listed, falls to GENERIC_ERROR.
            LoginStatus.Success -> SUCCESS
            LoginStatus.Failed -> USERNAME_PASSWORD_FAILED
            // No status maps to PASSWORD_EXPIRED_FAILED here; PasswordExpired gives only
            // PASSWORD_EXPIRED.
            LoginStatus.PasswordExpired -> PASSWORD_EXPIRED
            LoginStatus.LoginInactive -> LOGIN_INACTIVE
            LoginStatus.LoginDeleted -> LOGIN_DELETED
            LoginStatus.LoginExpired -> LOGIN_EXPIRED
            LoginStatus.ProxyOnly -> PROXY_ONLY
            LoginStatus.MaxAttemptsExceeded -> MAX_ATTEMPTS_EXCEEDED
            LoginStatus.AppVersionTooLow -> APP_VERSION_TOO_LOW
            LoginStatus.SecondaryLoginPasswordChanged -> SECONDARY_LOGIN_PASSWORD_CHANGED
            // These four device and token statuses all become SECONDARY_LOGIN_INVALID_AUTH_TOKEN,
            // and so show the disabled-secondary-login text.
            LoginStatus.SecondaryLoginInvalidAuthToken, LoginStatus.SecondaryLoginDeviceInActive,
            LoginStatus.SecondaryLoginDeviceNotFound, LoginStatus.SecondaryLoginUnknownError ->
                SECONDARY_LOGIN_INVALID_AUTH_TOKEN
            LoginStatus.SecondaryLoginDisabledByOrganization -> SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION
            else -> GENERIC_ERROR
        }
    }
}
