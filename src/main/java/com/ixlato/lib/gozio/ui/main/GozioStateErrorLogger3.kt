package com.ixlato.lib.gozio.ui.main

import timber.log.Timber

/**
 * Logs any state error through Timber with its stack trace and no message.
 */
private object GozioStateErrorLogger3 : (Throwable) -> Unit {
    override fun invoke(
        e: Throwable
    ) {
        Timber.e(e)
    }
}
