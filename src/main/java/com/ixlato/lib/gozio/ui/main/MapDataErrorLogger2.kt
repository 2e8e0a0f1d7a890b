package com.ixlato.lib.gozio.ui.main

import timber.log.Timber

/**
 * Logs a thrown error through Timber, with its stack trace and no message.
 */
internal object MapDataErrorLogger2 : (Throwable) -> Unit {
    override fun invoke(
        e: Throwable
    ) = Timber.e(e)
}
