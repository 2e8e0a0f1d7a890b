package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/**
 * Denotes the status of the 2FA request.
 *
 * @property value Status code.
 */
enum class TwoFactorAuthenticationStatus(val value: Int)
{
    /**
     * Unknown.
     */
    @SerializedName("0") Unknown(0),

    /**
     * Code is sent.
     */
    @SerializedName("1") CodeSent(1),

    /**
     * Not required.
     */
    @SerializedName("2") NotRequired(2),

    /**
     * No destinations.
     */
    @SerializedName("3") NoDestinations(3),

    /**
     * Invalid destination.
     */
    @SerializedName("4") InvalidDestination(4),

    /**
     * Disabled.
     */
    @SerializedName("5") Disabled(5),

    /**
     * Must choose destination.
     */
    @SerializedName("6") MustChooseDestination(6),

    /**
     * Could not obtain lock.
     */
    @SerializedName("7") CouldNotObtainLock(7),

    /**
     * Enrollment required.
     */
    @SerializedName("8") EnrollmentRequired(8),

    /**
     * Obtain TOTP.
     */
    @SerializedName("9") ObtainTOTP(9);

    /**
     * SerializedName maps the JSON string form of each status; getEnum covers raw integers. Any
     * value with no matching entry, such as 10 or -1, falls back to Unknown rather than throwing,
     * so new server statuses degrade to Unknown.
     */
    companion object
    {
        /**
         * Get two factor authentication status for a given status value.
         *
         * @param value Status value.
         * @return Two factor autentication status.
         */
        fun getEnum(value: Int): TwoFactorAuthenticationStatus = entries.firstOrNull { it.value == value } ?: Unknown
    }
}
