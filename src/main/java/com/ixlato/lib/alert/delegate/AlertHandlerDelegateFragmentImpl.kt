/*
 * Ties alert display to a fragment's start and stop. onStart attaches the fragment's view through
 * requireView, which throws if the fragment has no view yet. After onStop, displayError does
 * nothing until the next onStart.
 */
package com.ixlato.lib.alert.delegate

import androidx.fragment.app.Fragment

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.alert.AlertDisplayHandler
import com.ixlato.lib.alert.AlertDisplayHandlerImpl

class AlertHandlerDelegateFragmentImpl : AlertHandlerDelegateFragment {

    private var alertHandler: AlertDisplayHandler? = null

    override fun onStart(fragment: Fragment) {
        if (alertHandler == null) {
            alertHandler = AlertDisplayHandlerImpl()
        }

        alertHandler?.attachView(fragment.requireView())
    }

    override fun onStop() {
        alertHandler?.detachView()
        alertHandler = null
    }

    override fun displayError(alert: Alert<*>) {
        alertHandler?.displayAlert(alert)
    }
}
