/*
 * Stores past summaries in a DataStore file that a custom serializer encodes. Reads return the
 * current snapshot, and saves append one entry. Both methods use the same Context extension
 * property, so they work on one file-backed store.
 */
package com.ixlato.lib.patientSimplifier.domain

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import com.ixlato.lib.patientSimplifier.domain.model.PastSummaries
import com.ixlato.lib.patientSimplifier.domain.model.PastSummariesSerializer
import com.ixlato.lib.patientSimplifier.domain.model.Summary
import kotlinx.coroutines.flow.first

class PastSummariesProviderImpl(private val context: Context): PastSummariesProvider {
    private val Context.dataStore: DataStore<PastSummaries> by dataStore(
        fileName = DATASTORE_NAME,
        serializer = PastSummariesSerializer
    )

    companion object {
        private const val DATASTORE_NAME = "past_summaries.json"
    }

    override suspend fun getPastSummaries(): PastSummaries {
        // first() takes the current stored value and stops collecting, so this returns one
        // snapshot and does not watch for later updates.
        return context.dataStore.data.first()
    }

    override suspend fun savePastSummary(summary: Summary) {
        // updateData runs this block as an atomic read-modify-write, so saves made at the same
        // time are applied one after another.
        context.dataStore.updateData {
            // The new summary is added at the end through a builder, duplicates included, and the
            // rebuilt list replaces the old one in a copy.
            val summariesBuilder = it.summaries.builder()
            summariesBuilder.add(summary)
            it.copy(summaries = summariesBuilder.build())
        }
    }
}
