/*
 * User actions for the nutrition screen, currently just scanning a document.
 */
package com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier

sealed interface NutritionSimplifierAction {
    data object ScanDocument : NutritionSimplifierAction
}
