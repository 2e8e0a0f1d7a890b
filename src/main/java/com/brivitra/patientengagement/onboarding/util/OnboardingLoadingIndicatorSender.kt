/*
 * Sends the loading-indicator action through BroadcastManager in two forms: sendToggle sends the
 * bare action and sendShow attaches the state extra set to true. Both take their keys from the
 * receiver's companion, so renaming those constants changes both ends together.
 */
package com.brivitra.patientengagement.onboarding.util

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver.Companion.ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver.Companion.EXTRA_LOADING_INDICATOR_STATE

/**
 * Sends broadcasts that are received by [OnboardingLoadingIndicatorBroadcastReceiver]
 */
object OnboardingLoadingIndicatorSender {

    /**
     * Only the action is passed here, with no state extra set, and the receiver treats a missing
     * extra as false.
     */
    fun sendToggle(context: Context) {
        BroadcastManager.sendActionBroadcast(context, ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR)
    }

    fun sendShow(context: Context) {
        val intent = Intent(ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR)
        // True is the only value this object ever puts in the extra.
        intent.putExtra(EXTRA_LOADING_INDICATOR_STATE, true)
        BroadcastManager.sendIntentBroadcast(context, intent)
    }
}
