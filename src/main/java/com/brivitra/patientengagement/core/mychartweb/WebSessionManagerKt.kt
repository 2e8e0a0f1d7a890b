/*
 * Starts coroutines in the process-wide lifecycle scope, so the launched work is tied to the app
 * process rather than to any activity or fragment.
 */
package com.brivitra.patientengagement.core.mychartweb

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun launchInWebSessionScope(block: suspend CoroutineScope.() -> Unit): Job {
    return launchCoroutine(block)
}

private fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job {
    val scope = ProcessLifecycleOwner.get().lifecycleScope
    return scope.launch(block = block)
}
