/*
 * Displays an alert on the screen the delegate is bound to.
 */
package com.ixlato.lib.alert.delegate

import com.ixlato.lib.alert.Alert

interface AlertHandlerDelegate {

    fun displayError(alert: Alert<*>)
}
