/*
 * Converts between IWPAlert and its EpicWPAlert wrapper in both directions. Unwrapping works only
 * for wrappers made here.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert
import epic.mychart.android.library.api.alerts.IWPAlert

internal fun IWPAlert.toBridge(): EpicWPAlert {
    return EpicWPAlertImpl(this)
}
internal fun List<IWPAlert>.toBridge(): List<EpicWPAlert> {
    return this.map(IWPAlert::toBridge)
}
@JvmName("toMyChartOf")
internal fun toMyChart(alert: EpicWPAlert): IWPAlert = alert.toMyChart()
internal fun EpicWPAlert.toMyChart(): IWPAlert {
    // Any other EpicWPAlert implementation has no IWPAlert to hand back, so it fails with
    // IllegalStateException.
    return (this as? EpicWPAlertImpl)?.wpAlert
        ?: throw IllegalStateException("Unknown implementation of ${EpicWPAlert::class.java.simpleName}")
}
