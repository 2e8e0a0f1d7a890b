/*
 * Logs a throwable through Timber under a fixed message about navigating with an item.
 */
package com.ixlato.lib.gozio.ui.main

import timber.log.Timber

private object NavigateWithItemErrorLogger : (Throwable) -> Unit {
    override fun invoke(
        e: Throwable
    ) {
        Timber.e(e, "Error navigating with item")
    }
}
