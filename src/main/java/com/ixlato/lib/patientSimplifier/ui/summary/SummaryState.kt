/*
 * Summary screen state, where savedSummary turns true once a save starts.
 */
package com.ixlato.lib.patientSimplifier.ui.summary

data class SummaryState(
    val savedSummary: Boolean = false
)
