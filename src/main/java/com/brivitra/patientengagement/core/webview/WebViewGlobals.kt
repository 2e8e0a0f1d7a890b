package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.webkit.ValueCallback
import android.widget.Toast
import com.brivitra.patientengagement.core.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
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
     * Runs getValueFromWebFunctionCallback in a launched child coroutine and returns its Job.
     *
     * Must be executed on the main thread.
     */
    @JvmStatic
    suspend fun getValueFromWebFunctionCallbackAsync(
        functionWithCallback: (ValueCallback<Any?>) -> Unit
    ) = coroutineScope {
        // coroutineScope waits for this child, so this returns only after the callback fires. The
        // Job is then already complete and the value is discarded.
        launch {
            getValueFromWebFunctionCallback(functionWithCallback)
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
