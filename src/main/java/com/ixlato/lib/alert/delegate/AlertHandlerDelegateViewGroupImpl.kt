/*
 * Ties alert display to a view's window attachment, using the view's root view as the alert target
 * and falling back to the view itself. Once the view is detached from the window, displayError
 * does nothing because the handler is null.
 */
package com.ixlato.lib.alert.delegate

import android.view.View

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.alert.AlertDisplayHandler
import com.ixlato.lib.alert.AlertDisplayHandlerImpl

class AlertHandlerDelegateViewGroupImpl : AlertHandlerDelegateViewGroup {

    override fun onAttachedToWindow(view: View) {
        if (alertHandler == null) {
            alertHandler = AlertDisplayHandlerImpl()
        }
        alertHandler?.attachView(view.rootView ?: view)
    }

    override fun onDetachedFromWindow() {
        alertHandler?.detachView()
        alertHandler = null
    }

    private var alertHandler: AlertDisplayHandler? = null

    override fun displayError(alert: Alert<*>) {
        alertHandler?.displayAlert(alert)
    }
}
