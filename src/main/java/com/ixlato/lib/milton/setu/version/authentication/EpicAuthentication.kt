/*
 * Translates a login outcome reported by the Epic MyChart library into the app's own
 * EpicLoginResult, so callers outside this package never handle the library's enum values. Every
 * branch except success and user cancel carries the library's message for the given context, with
 * a fixed English fallback when that message is null.
 */
package com.ixlato.lib.milton.setu.version.authentication

import android.content.Context
import com.ixlato.lib.milton.setu.authenication.EpicLoginResult
import epic.mychart.android.library.api.enums.WPAPILoginResult

fun WPAPILoginResult.toRepoLoginResult(context: Context): EpicLoginResult = when (this) {
    WPAPILoginResult.SUCCESS -> EpicLoginResult.Success
    // The five secondary-login failures (password changed, biometric or passcode problems, invalid
    // auth token) collapse into one SecondaryLoginError.
    WPAPILoginResult.SECONDARY_LOGIN_PASSWORD_CHANGED,
    WPAPILoginResult.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED,
    WPAPILoginResult.SECONDARY_LOGIN_INCORRECT_PASSCODE,
    WPAPILoginResult.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED,
    WPAPILoginResult.SECONDARY_LOGIN_INVALID_AUTH_TOKEN -> EpicLoginResult.SecondaryLoginError(this.getErrorMessage(context) ?: "Unknown secondary error")
    // All three max-attempt outcomes become MaxAttemptsExceeded with the same true flag and differ
    // only in their fallback text.
    WPAPILoginResult.MAX_ATTEMPTS_EXCEEDED -> EpicLoginResult.MaxAttemptsExceeded(
      this.getErrorMessage(context) ?: "Max attempts exceeded",
      true
    )
    WPAPILoginResult.MAX_PASSWORD_EXCEEDED_CAN_RESET -> EpicLoginResult.MaxAttemptsExceeded(
      this.getErrorMessage(context) ?: "Max attempts exceeded can reset",
      true
    )
    WPAPILoginResult.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET -> EpicLoginResult.MaxAttemptsExceeded(
      this.getErrorMessage(context) ?: "Max attempts exceeded cannot reset",
      true
    )
    WPAPILoginResult.USER_CANCELED -> EpicLoginResult.UserCanceledError

    else -> EpicLoginResult.GeneralError(this.getErrorMessage(context) ?: "Unknown error")
  }
