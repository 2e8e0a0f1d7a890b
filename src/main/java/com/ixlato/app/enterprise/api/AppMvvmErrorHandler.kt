/*
 * Turns any error raised in the Mvvm layer into an alert for the UI, logging it first. Network
 * timeouts and unresolved hosts get a dialog whose button opens the MyChart login screen; all
 * other errors become snackbars.
 */
package com.ixlato.app.enterprise.api

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.ixlato.app.enterprise.R
import com.ixlato.app.enterprise.ui.mychart.MyChartNativeLoginActivity
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.Mvvm.ErrorHandler.ErrorResult

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import timber.log.Timber

class AppMvvmErrorHandler(
    private val context: Context
) : Mvvm.ErrorHandler {

    override fun onErrorToResult(e: Throwable): ErrorResult {
        Timber.e(e, "Error in Mvvm")
        val alert = when (e) {
            is SocketTimeoutException,
            is UnknownHostException -> {
                // The message resource is formatted with the exception itself as its argument.
                Alert.DialogMessage(
                    title = Alert.Text(textResId = R.string.authentication_error_dialog_title),
                    message = Alert.Text(
                        textResId = R.string.app_default_api_error,
                        args = arrayOf(e)
                    ),
                    positiveAction = Alert.Action(
                        label = Alert.Text(textResId = R.string.authentication_error_dialog_btn_settings),
                        listener = {
                            // open the MyChart login screen (a new task: the context is the application)
                            ContextCompat.startActivity(
                                context,
                                Intent(MyChartNativeLoginActivity.Flow("").getLaunchIntent(context))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                null
                            )
                        }
                    )
                )
            }

            else -> {
                // This is a plain substring test on the message. An error reading "HTTP 401
                // Unauthorized" gets the fixed login text, while a null message or any other text
                // gets the default API error string.
                if (e.message?.contains(other = "401") == true) {
                    Alert.SnackbarMessage(message = "Login Failed or Invalid")
                } else {
                    Alert.SnackbarMessage(message = context.getString(R.string.app_default_api_error))
                }
            }
        }
        return ErrorResult.ErrorAlert(alert)
    }
}
