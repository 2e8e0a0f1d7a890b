/*
 * Turns a broadcast into Compose state: onReceive reads a Boolean extra and writes it into the
 * MutableState passed in at construction, so any composable reading that state recomposes. The
 * companion holds the action and extra keys that senders must use, and getIntentFilter builds a
 * filter for that single action to register this receiver with.
 */
package com.brivitra.patientengagement.onboarding.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.utilities.broadcast.createIntentFilter

/**
 * Receives a broadcast and sets a Compose-state Boolean that drives a loading overlay.
 */
class OnboardingLoadingIndicatorBroadcastReceiver(
    private val showLoadingIcon: MutableState<Boolean>
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent and an intent without the extra both give false, so any such broadcast
        // hides the overlay.
        val loadingIndicatorState =
            intent?.getBooleanExtra(EXTRA_LOADING_INDICATOR_STATE, false) ?: false
        showLoadingIcon.value = loadingIndicatorState
    }

    companion object {
        const val ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR =
            "com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver#ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR"
        const val EXTRA_LOADING_INDICATOR_STATE =
            "OnboardingLoadingIndicatorBroadcastReceiver#EXTRA_LOADING_INDICATOR_STATE"

        fun getIntentFilter(): IntentFilter =
            createIntentFilter(listOf(ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR))
    }
}
