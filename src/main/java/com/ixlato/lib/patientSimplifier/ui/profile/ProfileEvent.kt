/*
 * Outcomes come back as either `Success` or an `Error` holding a message string.
 */
package com.ixlato.lib.patientSimplifier.ui.profile

sealed interface ProfileEvent {
    data object Success : ProfileEvent
    data class Error(val error: String) : ProfileEvent
}
