/*
 * Defines valet main-screen tap events; each reports its fixed analyticName to the tracker as
 * duetName.
 */
package com.ixlato.lib.valet.analytics

import com.ixlato.lib.analytics.tracker.DhTracker

sealed class ValetMainAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {

    override val duetName
        get() = analyticName

    object TapRequest : ValetMainAnalyticEvent("flash_valet_request_tap")
    object TapScanBarcodeIcon : ValetMainAnalyticEvent("flash_valet_scan_barcode_tap")
}
