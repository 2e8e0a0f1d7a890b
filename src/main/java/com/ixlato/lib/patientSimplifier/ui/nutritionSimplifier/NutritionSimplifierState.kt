/*
 * Nutrition screen UI state; the defaults describe an idle screen with no file, the text Ready and
 * no summary.
 */
package com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier

import android.net.Uri

import com.ixlato.lib.patientSimplifier.domain.model.Summary

data class NutritionSimplifierState(
    val fileUri: Uri? = null,
    val loadingString: String = "Ready",
    val isLoading: Boolean = false,
    val response: Summary? = null
)
