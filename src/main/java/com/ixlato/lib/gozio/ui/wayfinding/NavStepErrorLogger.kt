/*
 * Logs a failed place-info lookup through Timber and includes the destination POI id, which prints
 * as null when there is no navData.
 */
package com.ixlato.lib.gozio.ui.wayfinding

import com.ixlato.lib.gozio.ui.GozioSdkMapData
import timber.log.Timber

internal class NavStepErrorLogger(private val sdkMapData: GozioSdkMapData) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.e(error, "Error getting Gozio place info for ${sdkMapData.navData?.destinationPoiId}")
    }
}
