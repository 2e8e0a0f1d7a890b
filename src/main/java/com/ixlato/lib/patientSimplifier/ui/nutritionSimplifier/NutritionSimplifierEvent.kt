/*
 * One-shot outcomes for the nutrition screen: an error message, a scanned file Uri, or plain
 * success.
 */
package com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier

import android.net.Uri

sealed interface NutritionSimplifierEvent {
    data class Error(val error: String): NutritionSimplifierEvent
    data class ScanSuccess(val fileUri: Uri) : NutritionSimplifierEvent
    data object Success : NutritionSimplifierEvent
}
