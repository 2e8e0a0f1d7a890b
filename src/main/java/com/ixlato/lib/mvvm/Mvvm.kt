/*
 * Groups the contracts shared by view models and screens: parcelable state, loading toggles,
 * navigation flows, and an error handler turning a throwable into an alert or navigation result.
 */
package com.ixlato.lib.mvvm

import android.os.Parcelable

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.loading.LoadingType

interface Mvvm {

    interface State : Parcelable

    interface ErrorHandler {
        sealed class ErrorResult {
            class ErrorNavigation(val errorData: Mvvm.Flow) : ErrorResult()
            class ErrorAlert(val errorData: Alert<*>) : ErrorResult()
        }

        fun onErrorToResult(e: Throwable): ErrorResult
    }

    data class Loading(val type: LoadingType, val show: Boolean)

    interface Flow {
        object None : Mvvm.Flow
    }
}
