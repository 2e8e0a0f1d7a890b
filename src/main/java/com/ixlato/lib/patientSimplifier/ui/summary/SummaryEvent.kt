/*
 * One-shot outcomes reported to the summary screen: success, or an error message.
 */
package com.ixlato.lib.patientSimplifier.ui.summary

sealed interface SummaryEvent {
    data object Success : SummaryEvent

    data class Error(val error: String) : SummaryEvent
}
