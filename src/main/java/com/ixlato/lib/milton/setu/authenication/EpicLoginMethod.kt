/*
 * Lists the ways a login can be attempted, each carrying its own credentials and the message
 * logged when that attempt fails.
 */
package com.ixlato.lib.milton.setu.authenication

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Sealed, so a when over the subtypes must cover all five to be exhaustive.
 */
sealed class EpicLoginMethod(
    internal val internalErrorLogMessage: String
) : Parcelable {

    @Parcelize
    object Biometric : EpicLoginMethod("Error logging in via biometric")

    @Parcelize
    object Fallback : EpicLoginMethod("Error logging in")

    @Parcelize
    data class Passcode(val passcode: String) : EpicLoginMethod("Error logging in via passcode")

    @Parcelize
    data class UsernameAndPassword(
        val username: String,
        val password: String
    ) : EpicLoginMethod("Error logging in via username and password")

    @Parcelize
    data class UsernameAndToken(
        val username: String,
        val token: String
    ) : EpicLoginMethod("Error logging in via username and token")
}
