package com.brivitra.patientengagement.onboarding.views

import android.util.Log

import androidx.compose.ui.graphics.o0

import kotlinx.coroutines.a1
import kotlinx.coroutines.withContext

// Fetches the org logo off the main thread and logs the failure if it could not be loaded.
internal suspend fun OrgTermsConditionsView.runLoad() {
    try {
        // Without a URL no fetch is tried and orgLogo keeps its current value.
        if (orgLogoUrl.value != null) {
            // The network fetch runs on another dispatcher so the calling thread is not blocked.
            val loadedOrgLogo = withContext(a1.b()) { runFetch() }
            if (loadedOrgLogo != null) {
                orgLogo.value = o0.c(loadedOrgLogo)
            }
        }
    } catch (exception: Exception) {
        Log.e("Org Terms and Conditions", "Could not find org logo.")
        Log.e("Org Terms and Conditions", "URL received was: ${orgLogoUrl.value}")
        Log.e("Org Terms and Conditions", "Exception message was: ${exception.message}")
    }
}
