package com.brivitra.patientengagement.onboarding.views

import android.util.Log

import androidx.compose.ui.graphics.asImageBitmap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the org logo off the main thread and logs the failure if it could not be loaded.
internal suspend fun OrgTermsConditionsView.runLoad() {
    try {
        // Without a URL no fetch is tried and orgLogo keeps its current value.
        if (orgLogoUrl.value != null) {
            // The network fetch runs on another dispatcher so the calling thread is not blocked.
            val loadedOrgLogo = withContext(Dispatchers.IO) { runFetch() }
            if (loadedOrgLogo != null) {
                orgLogo.value = loadedOrgLogo.asImageBitmap()
            }
        }
    } catch (exception: Exception) {
        Log.e("Org Terms and Conditions", "Could not find org logo.")
        Log.e("Org Terms and Conditions", "URL received was: ${orgLogoUrl.value}")
        Log.e("Org Terms and Conditions", "Exception message was: ${exception.message}")
    }
}
