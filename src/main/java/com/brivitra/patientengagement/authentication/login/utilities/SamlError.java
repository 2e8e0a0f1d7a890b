package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * This enum represents different kind of errors that can occur during the SAML Login Process.
 */
public enum SamlError {

    /** User was successfully authenticated.*/
    SUCCESS(0) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            // An empty message makes getErrorMessageWithCode return an empty string as well, so
            // success never shows a numbered error.
            return "";
        }
    },

    /** User authentication request is pending.*/
    PENDING(1),

    /** A configuration error prevents the authentication request from completing.*/
    INVALID_CONFIGURATION(2) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            // Blank or null idp names fall back to the generic text, so the formatted string never
            // shows an empty identity system name.
            return StringUtils.isBlank(idpName) ?
                    context.getString(R.string.wp_login_saml_error_default_generic_identity_system) :
                    context.getString(R.string.wp_login_saml_error_default_identity_system, idpName);
        }
    },

    /** The login configuration is absent.*/
    CONFIGURATION_ABSENT(3),

    /** The user credential could not be validated.*/
    INVALID_CREDENTIAL(4) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return StringUtils.isBlank(idpName) ?
                    context.getString(R.string.wp_login_saml_error_default_generic_identity_system) :
                    context.getString(R.string.wp_login_saml_error_default_identity_system, idpName);
        }
    },

    /** Session has expired.*/
    SESSION_EXPIRED(5) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_session_expire);
        }
    },

    /** Replay attack.*/
    REPLAY_ATTACK(6) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            // Same blank check as the default messages, but with replay-specific wording; the idp
            // name is the only format argument.
            return StringUtils.isBlank(idpName) ?
                    context.getString(R.string.wp_login_saml_error_replay_attack_generic_identity_system) :
                    context.getString(R.string.wp_login_saml_error_replay_attack_identity_system, idpName);
        }
    },

    /** An unknown error occurred.*/
    UNKNOWN_ERROR(7) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return StringUtils.isBlank(idpName) ?
                    context.getString(R.string.wp_login_saml_error_default_generic_identity_system) :
                    context.getString(R.string.wp_login_saml_error_default_identity_system, idpName);
        }
    },

    /** A MyChart account cannot be found for this user.*/
    NO_PATIENT_ACCOUNT(8) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            // NO_PATIENT_ACCOUNT and NO_MYCHART_ACCOUNT share one message, so the user cannot tell
            // them apart except by the code appended in getErrorMessageWithCode.
            return context.getString(R.string.wp_login_saml_error_no_account);
        }
    },

    /** No MyChart account exists for the username.*/
    NO_MYCHART_ACCOUNT(9) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_no_account);
        }
    },

    /** Unable to generate a login token.*/
    NO_LOGIN_TOKEN(10),

    /** The identity system used for the login is invalid.*/
    INVALID_IDP(11),

    /** Patient is on the other Deployment.*/
    PATIENT_ON_OTHER_DEPLOYMENT(12),

    /** The database is read-only.*/
    DB_IN_SRO(13) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_readonly);
        }
    },

    /** The specified user was not authorized or was not found.*/
    LOGIN_FAILURE(14) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_login_failure);
        }
    },

    /** The specified user’s password has expired.*/
    PASSWORD_EXPIRED(15),

    /** The specified user’s login is inactive.*/
    LOGIN_INACTIVE(16) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_login_inactive);
        }
    },

    /** The specified user’s login is marked as deleted.*/
    LOGIN_DELETED(17) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_alert_login_deleted_error);
        }
    },

    /** The specified user’s login is expired.*/
    LOGIN_EXPIRED(18) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_alert_login_expired_error);
        }
    },

    /** Attempted unauthorized access to a website.*/
    UNAUTHORIZED_WEB_SITE(19) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_unauthorized_website);
        }
    },

    /** Access from a non-home site is not allowed.*/
    NON_HOME_ACCESS(20) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_non_home_access);
        }
    },

    /** Rehome or merge is currently in progress.*/
    REHOME_OR_MERGE_IN_PROGRESS(21) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_rehome_or_merge_in_progress);
        }
    },

    /** User is remotely authorized.*/
    REMOTELY_AUTHORIZED(22),

    /** The user could not be authorized from the remote site of care.*/
    REMOTE_AUTHORIZATION_FAILED(23) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_error_remote_authorization_failed);
        }
    },

    /** The user only has a proxy account.*/
    PROXY_ACCOUNT_ONLY(24) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_alert_proxy_account_only_error);
        }
    },

    /** The maximum number of login attempts has been exceeded.*/
    MAXIMUM_ATTEMPTS_EXCEEDED(25) {
        @Override
        public String getErrorMessage(Context context, String idpName) {
            return context.getString(R.string.wp_login_saml_alert_maximum_attampts_exceeded_error);
        }
    },

    /** Proxy login on the same deployment.*/
    SAME_DEPLOYMENT_PROXY_LOGIN(26);

    /**
     * Numeric code used for lookup in toSamlError and shown to the user; each entry must keep a
     * distinct value or the lookup returns the first match.
     */
    private final int value;

    SamlError(int value) {
        this.value = value;
    }

    /** Return the appropriate enum given an error code */
    public static SamlError toSamlError(int value) {
        // Linear scan over values(); the first entry whose code matches wins, so declaration order
        // matters only if codes were ever duplicated.
        for (SamlError error : SamlError.values()) {
            if (error.getValue() == value) {
                return error;
            }
        }
        // Any unrecognised code, including negatives or codes added later on the server, maps to
        // UNKNOWN_ERROR rather than null.
        return UNKNOWN_ERROR;
    }

    /** Methods that can be overridden by different enum entries for specific error messages */
    public String getErrorMessage(Context context, String idpName) {
        // Entries without an override (PENDING, CONFIGURATION_ABSENT, PASSWORD_EXPIRED and others)
        // all show this generic message and ignore idpName.
        return context.getString(R.string.wp_login_saml_error_default);
    }
    public int getValue() {
        return value;
    }

    /** Attachs the error code at the end of the error message */
    public String getErrorMessageWithCode(Context context, String idpName) {
        String errorMessage = getErrorMessage(context, idpName);
        // Blank messages stay blank so callers can test for emptiness; otherwise the message and
        // code are formatted, for example LOGIN_INACTIVE yields its message with code 16.
        return StringUtils.isBlank(errorMessage)
                ? ""
                : String.format(context.getString(R.string.wp_login_saml_error_code), errorMessage, value);
    }
}
