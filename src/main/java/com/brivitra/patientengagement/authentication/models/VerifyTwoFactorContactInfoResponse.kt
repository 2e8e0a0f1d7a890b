package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.google.gson.annotations.SerializedName

/**
 * The server's answer when the user confirms the contact information (and password) for two-factor
 * authentication.
 */
class VerifyTwoFactorContactInfoResponse {
    /** What went wrong, as the server reports it. */
    enum class Status {
        @SerializedName("1") Success,
        @SerializedName("2") IncorrectPassword,
        @SerializedName("3") InvalidContactInfo,
        @SerializedName("4") TooManyAttempts,
        @SerializedName("5") UnknownError
    }

    @SerializedName("Status")
    private val status: Status? = null

    fun wasSuccessful(): Boolean = status == Status.Success

    /** Too many wrong passwords end the session: the user must log in again. */
    fun mustLogout(): Boolean = status == Status.TooManyAttempts

    fun getTitleForErrorMessage(context: Context?): String =
        context?.getString(R.string.wp_two_factor_error_title) ?: ""

    fun getErrorMessage(context: Context?, workflow: TwoFactorWorkflow?): String {
        context ?: return ""
        return context.getString(
            when (status) {
                Status.IncorrectPassword -> R.string.wp_two_factor_error_incorrect_password
                Status.InvalidContactInfo -> R.string.wp_two_factor_error_invalid_contact_info
                Status.TooManyAttempts -> R.string.wp_two_factor_error_too_many_attempts
                else -> R.string.wp_two_factor_error_unknown
            }
        )
    }
}
