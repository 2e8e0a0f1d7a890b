/*
 * Logs a failed place-info lookup through Timber, with the message naming the place id from the
 * captured navigation click action.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.GozioActions

import timber.log.Timber

/**
 * Logs [e].
 */
private class PlaceInfoErrorLogger(
    private val action: GozioActions.GozioMainDetailNavigationClick
) : (Throwable) -> Unit {
    override fun invoke(
        e: Throwable
    ) {
        Timber.e(e, "Error getting Gozio place info for ${action.gozioPlaceId}")
    }
}
