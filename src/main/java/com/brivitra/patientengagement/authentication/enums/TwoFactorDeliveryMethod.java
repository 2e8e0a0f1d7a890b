package com.brivitra.patientengagement.authentication.enums;

import androidx.annotation.Nullable;

/**
 * How a two-factor code reaches the user: by email, by text message, or from an authenticator
 * app (TOTP).
 */
public enum TwoFactorDeliveryMethod {
    Email,
    SMS,
    TOTP;

    /** @return the method the server names ("email", "sms", "totp", any case), or null for another value. */
    @Nullable
    public static TwoFactorDeliveryMethod fromValue(@Nullable String value) {
        if (value == null) {
            return null;
        }
        for (TwoFactorDeliveryMethod method : values()) {
            if (method.name().equalsIgnoreCase(value.trim())) {
                return method;
            }
        }
        return null;
    }
}
