/*
 * Shows alerts on an attached view, keeping at most one on screen; detaching removes it.
 */
package com.ixlato.lib.alert

import android.view.View

interface AlertDisplayHandler {

    fun attachView(view: View)

    fun detachView()

    fun displayAlert(alert: Alert<*>)
}
