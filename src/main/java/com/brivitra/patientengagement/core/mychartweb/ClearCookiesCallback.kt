/*
 * Turns the WebView cookie-clearing callback into a coroutine resume. The Boolean result is
 * ignored, and the stored continuation, if there is one, is resumed with Unit.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class ClearCookiesCallback(continuation: Continuation<Unit?>?) : ValueCallback<Boolean?> {
    var continuation: Continuation<Unit?>? = null

    init {
        this.continuation = continuation
    }

    fun onCookiesCleared(value: Boolean?) {
        this.continuation?.resume(Unit)
    }

    override fun onReceiveValue(value: Boolean?) {
        this.onCookiesCleared(value)
    }
}
