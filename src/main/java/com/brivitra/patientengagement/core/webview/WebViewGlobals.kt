package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.webkit.ValueCallback
import android.widget.Toast
import com.brivitra.patientengagement.core.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object WebViewGlobals {

    /**
     * Waits for the anonymous ValueCallback object to be called
     * and then returns the value it was called with.
     *
     * Must be executed on the main thread.
     */
    @JvmStatic
    suspend fun getValueFromWebFunctionCallback(
        functionWithCallback: (ValueCallback<Any?>) -> Unit
    ) = suspendCoroutine<Any?> { continuation ->
        functionWithCallback(object : ValueCallback<Any?> {
            override fun onReceiveValue(value: Any?) {
                // A continuation resumes only once, so a callback that fires twice throws. A
                // callback that never fires leaves the caller suspended.
                continuation.resume(value)
            }
        })
    }

    /**
     * Runs getValueFromWebFunctionCallback in a child coroutine and returns its result as a
     * Deferred that is true when the callback was called with true.
     *
     * Must be executed on the main thread.
     */
    @JvmStatic
    suspend fun getValueFromWebFunctionCallbackAsync(
        functionWithCallback: (ValueCallback<Any?>) -> Unit
    ): Deferred<Boolean> = coroutineScope {
        // coroutineScope waits for this child, so the Deferred returned is already complete.
        async {
            getValueFromWebFunctionCallback(functionWithCallback) == true
        }
    }

    @JvmStatic
    fun showGenericCrashToast(context: Context) {
        Toast.makeText(
            context,
            R.string.wp_web_view_generic_crash_message,
            Toast.LENGTH_LONG
        ).show()
    }
}
