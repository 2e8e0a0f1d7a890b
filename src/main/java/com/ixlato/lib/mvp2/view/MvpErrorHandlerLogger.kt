/*
 * Error handler that only logs: it sends the Throwable to Timber, adding the fixed message when
 * one was given, and returns an empty string rather than text taken from the error.
 */
package com.ixlato.lib.mvp2.view

import com.ixlato.lib.mvp2.Mvp
import timber.log.Timber

/**
 * Simple error handler to log the errors throw to the page using Timber
 * logger. This will separate out  the error message and the exception,
 * this is used as an example of logging exceptions
 */
class MvpErrorHandlerLogger(
    private val loggedErrorMessage: String = ""
) : Mvp.ErrorHandler {
    override fun onError(e: Throwable): String {
        if (loggedErrorMessage.isEmpty()) {
            Timber.e(e)
        } else {
            Timber.e(e, loggedErrorMessage)
        }
        return ""
    }
}
