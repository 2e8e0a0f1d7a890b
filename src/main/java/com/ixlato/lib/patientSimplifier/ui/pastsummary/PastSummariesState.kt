/*
 * Holds the past-summaries screen's list, which may be null and defaults to empty.
 */
package com.ixlato.lib.patientSimplifier.ui.pastsummary

import com.ixlato.lib.patientSimplifier.domain.model.Summary

internal data class PastSummariesState(
    val list: List<Summary>? = emptyList(),
)
