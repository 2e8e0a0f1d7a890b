/*
 * Closed set of destinations the main screen reports when tapped, one singleton object per choice.
 */
package com.ixlato.lib.patientSimplifier.ui.main

sealed interface PatientSimplifierAction {
    data object PastSummaries : PatientSimplifierAction
    data object DocumentSimplifier : PatientSimplifierAction
    data object NutritionSimplifier : PatientSimplifierAction
    data object Profile : PatientSimplifierAction
}
