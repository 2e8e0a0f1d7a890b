/*
 * Actions the summary screen can send: save the summary, or go back.
 */
package com.ixlato.lib.patientSimplifier.ui.summary

sealed interface SummaryAction {
    data object SaveSummary : SummaryAction

    data object OnBack : SummaryAction
}
