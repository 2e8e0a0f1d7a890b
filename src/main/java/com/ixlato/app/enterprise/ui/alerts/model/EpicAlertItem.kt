/*
 * Wraps a bridge alert with its section style and derives the action a tap on it triggers.
 */
package com.ixlato.app.enterprise.ui.alerts.model

import com.ixlato.app.enterprise.ui.alerts.AlertSectionStyle
import com.ixlato.app.enterprise.ui.alerts.MyChartAlertAction
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.setu.alerts.BridgeAlert

data class EpicAlertItem(val alert: BridgeAlert, val style: AlertSectionStyle.AlertStyle) {
    /**
     * The style's action wins; otherwise a MyChartAlertAction only when alert.alerts is non-empty;
     * otherwise null.
     */
    val action: CommonAction? = if (style.action != null) {
        style.action
    } else if (alert.alerts.isNotEmpty()) {
        MyChartAlertAction(alert)
    } else {
        null
    }
}
