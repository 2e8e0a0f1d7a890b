/*
 * Contract for reading the stored past summaries and appending one more, both as suspending calls.
 */
package com.ixlato.lib.patientSimplifier.domain

import com.ixlato.lib.patientSimplifier.domain.model.PastSummaries
import com.ixlato.lib.patientSimplifier.domain.model.Summary

interface PastSummariesProvider {

    suspend fun getPastSummaries(): PastSummaries

    suspend fun savePastSummary(summary: Summary)
}
