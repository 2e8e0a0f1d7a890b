package com.ixlato.lib.gozio.ui.main

import timber.log.Timber

/**
 * Logs a throwable through Timber with a fixed message about saving history.
 */
private object SaveHistoryErrorLogger5 : (Throwable) -> Unit {
    override fun invoke(
        e: Throwable
    ) = Timber.e(e, "Error saving history item")
}
