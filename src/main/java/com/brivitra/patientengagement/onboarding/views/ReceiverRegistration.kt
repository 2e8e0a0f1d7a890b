/*
 * Removes a broadcast receiver through BroadcastManager when the Compose effect that returned this
 * object leaves composition; reading the Lazy value creates the receiver if it had not been
 * created yet.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

class ReceiverRegistration(
    private val context: Context,
    private val receiver: Lazy<BroadcastReceiver>
) : DisposableEffectResult {
    override fun dispose() {
        BroadcastManager.unregisterReceiver(context, receiver.value)
    }
}
