package com.brivitra.patientengagement.onboarding.views

import android.content.BroadcastReceiver
import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Returned from a DisposableEffect so the receiver registered when the effect started is
 * unregistered on dispose. It keeps the same Lazy, so dispose reads the instance that was
 * registered rather than building another.
 */
class ReceiverDisposable : DisposableEffectResult {
    val context: Context
    val receiverState: Lazy<BroadcastReceiver>

    constructor(
        context: Context,
        receiverState: Lazy<BroadcastReceiver>
    ) {
        this.context = context
        this.receiverState = receiverState
    }

    /**
     * Disposes of the ReceiverDisposable.
     *
     * This function is called when the ReceiverDisposable is no longer needed. It unregisters
     * the BroadcastReceiver to ensure that the composable does not continue to receive broadcasts
     * after it has been removed from the UI.
     */
    override fun dispose() {
        // Reading the Lazy value here returns the receiver already created at registration,
        // because the effect body forced it first.
        BroadcastManager.unregisterReceiver(context, receiverState.value)
    }
}
