/*
 * Error callback that logs the given throwable via Timber, without a message.
 */
package com.ixlato.lib.gozio.ui.main

import timber.log.Timber

private object GozioMainViewModelSaveHistoryItemError : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}
