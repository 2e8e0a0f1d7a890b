// Input checks shared by the SDK and the portal library (email addresses).
package com.brivitra.patientengagement.core.utilities;

import android.util.Patterns;

import androidx.annotation.Nullable;

public final class ValidationUtil {

    private ValidationUtil() {}

    /**
     * @return whether the text, trimmed, is a well-formed email address
     */
    public static boolean isValidEmail(@Nullable String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
