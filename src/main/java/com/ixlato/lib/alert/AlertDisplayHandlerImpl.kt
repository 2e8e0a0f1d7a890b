/*
 * Keeps at most one alert on the attached view. Showing a new alert first removes the previous
 * one, and detaching removes the current alert and forgets the view.
 */
package com.ixlato.lib.alert

import android.view.View

class AlertDisplayHandlerImpl : AlertDisplayHandler {

    private var currentAlert: Alert<in Any>? = null
    private var currentDisplay: Any? = null

    private var view: View? = null

    override fun attachView(view: View) {
        this.view = view
    }

    override fun detachView() {
        this.currentAlert?.remove(currentDisplay)
        this.currentAlert = null
        this.currentDisplay = null
        this.view = null
    }

    override fun displayAlert(alert: Alert<*>) {
        currentAlert?.remove(currentDisplay)
        // With no view attached nothing is shown, though any earlier alert has already been
        // removed above.
        view?.let {
            @Suppress("UNCHECKED_CAST")
            this.currentAlert = alert as Alert<in Any>
            this.currentDisplay = alert.show(view = it)
        }
    }
}
