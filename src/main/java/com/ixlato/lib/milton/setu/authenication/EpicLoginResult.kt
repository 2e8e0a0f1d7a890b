/*
 * Models every login outcome as a closed set of cases, so a when over EpicLoginResult can be
 * exhaustive. Success and UserCanceledError carry a null message, while the error cases pass their
 * text up as message.
 */
package com.ixlato.lib.milton.setu.authenication

sealed class EpicLoginResult(val message: String?) {
    /**
     * User successfully authenticated
     */
    object Success : EpicLoginResult(null)

    /**
     * User failed to authenticate for unspecified reasons - show default error message
     */
    data class GeneralError(private val _message: String) : EpicLoginResult(_message)

    /**
     * User pressed cancel
     */
    object UserCanceledError : EpicLoginResult(null)

    /**
     * User used up all the password entry attempts
     */
    data class MaxAttemptsExceeded(
        private val _message: String,
        val canResetPassword: Boolean,
    ) : EpicLoginResult(_message)

    /**
     * Secondary login error
     */
    data class SecondaryLoginError(private val _message: String) : EpicLoginResult(_message)
}
