/*
 * Groups the MVP contracts: a view that shows errors, alerts and loading, a presenter attached to
 * such a view that can save and restore its state, and an error handler turning a throwable into
 * a message.
 */
package com.ixlato.lib.mvp2

import android.os.Bundle
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.loading.LoadingType

interface Mvp {

    interface View {
        fun displayError(error: String)

        fun displayAlert(alert: Alert<*>)

        fun showProgress(show: Boolean)

        fun showLoading(loadingType: LoadingType, show: Boolean)
    }

    interface Presenter<V : View> {
        fun attachView(view: V)

        fun detachView()

        fun getView(): V

        fun getNullableView(): V?

        fun restoreState(savedState: Bundle)

        fun saveState(outState: Bundle)
    }

    interface ErrorHandler {
        fun onError(e: Throwable): String
    }
}
