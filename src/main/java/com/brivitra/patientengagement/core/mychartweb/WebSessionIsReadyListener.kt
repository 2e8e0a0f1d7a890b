/*
 * Turns the web session event queue's completion into a coroutine resume. The stored continuation,
 * if there is one, is resumed with whether the session is ready.
 */
package com.brivitra.patientengagement.core.mychartweb

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class WebSessionIsReadyListener(continuation: Continuation<Boolean>) : IWebSessionEventListener {
    var continuation: Continuation<Boolean>? = null

    init {
        this.continuation = continuation
    }

    override fun onEventQueueComplete(sessionIsReady: Boolean) {
        this.continuation?.resume(sessionIsReady)
    }
}
