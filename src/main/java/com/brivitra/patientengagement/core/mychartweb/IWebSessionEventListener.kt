/*
 * Callback contract through which a web session event reports a boolean outcome.
 */
package com.brivitra.patientengagement.core.mychartweb

/**
 * Receives whether a web session event succeeded
 */
interface IWebSessionEventListener {
    fun onEventQueueComplete(success: Boolean)
}
