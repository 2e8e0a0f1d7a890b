/*
 * Bridges Kermit logging to Timber. Each log call maps the Kermit severity to the matching
 * android.util.Log priority and forwards the tag, throwable and message.
 */
package com.ixlato.lib.milton.shared.common

import android.util.Log
import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import timber.log.Timber

class TimberLogger: LogWriter() {
    private fun getSeverity(severity: Severity): Int {
        return when (severity) {
            Severity.Verbose -> Log.VERBOSE
            Severity.Debug -> Log.DEBUG
            Severity.Info -> Log.INFO
            Severity.Warn -> Log.WARN
            Severity.Error -> Log.ERROR
            Severity.Assert -> Log.ASSERT
        }
    }

    /**
     * Timber.tag applies only to the next log call, so the tag is set again on every call.
     */
    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        Timber.tag(tag).log(getSeverity(severity), throwable, message)
    }
}
