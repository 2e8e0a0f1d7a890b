/*
 * Error callback that logs the throwable via Timber with a fixed history-saving message.
 */
package com.ixlato.lib.gozio.ui.main

import timber.log.Timber

private object GozioMainViewModelOnExternalMapSelectionHistoryError : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e, "Error saving history item")
    }
}
