/*
 * Forwards Koin's log messages to Timber.
 */
package com.ixlato.lib.component.di

import org.koin.core.logger.Level
import org.koin.core.logger.Logger
import timber.log.Timber

class DhKoinLogger(
    private val debug: Boolean
) : Logger() {
    override fun display(level: Level, msg: String) {
        // The Koin level is ignored. The debug flag alone chooses debug or error priority.
        if (debug) {
            Timber.d(msg)
        } else {
            Timber.e(msg)
        }
    }
}
