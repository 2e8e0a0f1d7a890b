/*
 * Ties alert display to an activity's start and stop. onStart creates a handler if needed and
 * attaches the given view, and onStop detaches and drops it, so errors reported while stopped are
 * ignored.
 */
package com.ixlato.lib.alert.delegate

import android.view.View

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.alert.AlertDisplayHandler
import com.ixlato.lib.alert.AlertDisplayHandlerImpl

class AlertHandlerDelegateActivityImpl : AlertHandlerDelegateActivity {

    private var alertHandler: AlertDisplayHandler? = null

    override fun onStart(viewForError: View) {
        if (alertHandler == null) {
            alertHandler = AlertDisplayHandlerImpl()
        }

        alertHandler?.attachView(viewForError)
    }

    override fun onStop() {
        alertHandler?.detachView()
        alertHandler = null
    }

    override fun displayError(alert: Alert<*>) {
        alertHandler?.displayAlert(alert)
    }
}
