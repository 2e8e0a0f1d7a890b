/*
 * Error callback bound to one map POI that logs the throwable via Timber, with that POI's string
 * form in the message.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.db.model.GozioMapPOI
import timber.log.Timber

private class GozioMainViewModelOnExternalMapSelectionError(
    private val gozioMapPOI: GozioMapPOI
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e, "Error getting Gozio place info for $gozioMapPOI")
    }
}
