/*
 * Logs a place-info failure with the place id captured at construction. A null id appears as
 * "null" in the message.
 */
package com.ixlato.lib.gozio.ui.main

import timber.log.Timber

/**
 * Logs [e].
 */
private class PlaceIdErrorLogger(
    private val placeId: Int?
) : (Throwable) -> Unit {
    override fun invoke(
        e: Throwable
    ) {
        Timber.e(e, "Error getting Gozio place info for $placeId")
    }
}
