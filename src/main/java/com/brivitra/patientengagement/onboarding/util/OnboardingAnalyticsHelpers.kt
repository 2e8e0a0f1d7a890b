// Usage logging for the onboarding push-notification step: notes the permission prompt and its outcome.
package com.brivitra.patientengagement.onboarding.util

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationManagerCompat

object OnboardingAnalyticsHelpers {
    private const val TAG = "OnboardingAnalytics"

    fun onNotificationPermissionRequest(context: Context) {
        Log.i(TAG, "notification permission requested")
    }

    fun onNotificationPermissionResult(context: Context) {
        Log.i(TAG, "notification permission result: enabled=" + NotificationManagerCompat.from(context).areNotificationsEnabled())
    }
}
