package com.brivitra.patientengagement.core.compose.capturedworkflow

/**
 * Where a captured workflow stands: the zero-based index of the current step out of totalCount
 * steps, shown as a row of progress dots.
 */
data class ProgressDotDetails(
    val currentIndex: Int,
    val totalCount: Int,
)
