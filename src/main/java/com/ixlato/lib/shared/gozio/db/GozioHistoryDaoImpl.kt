/*
 * Backs the history store with SQLDelight queries. Reads become a Flow that reruns the query
 * whenever it is notified of a change, and each write stamps the entry with the current access
 * time.
 */
package com.ixlato.lib.shared.gozio.db

import app.cash.sqldelight.coroutines.asFlow
import com.ixlato.lib.shared.gozio.GozioHistory
import com.ixlato.lib.shared.gozio.GozioHistoryDatabase
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GozioHistoryDaoImpl(
    private val gozioHistoryDatabase: GozioHistoryDatabase
) : GozioHistoryDao {

    /**
     * The Int limit is widened to Long for the generated query. Each emission calls executeAsList,
     * so every change yields a fresh full list rather than a difference.
     */
    override fun getHistory(limit: Int): Flow<List<GozioHistory>> {
        return gozioHistoryDatabase.gozioHistoryQueries
            .getHistory(limit.toLong())
            .asFlow()
            .map { it.executeAsList() }
    }

    /**
     * Integer division truncates, so 5_999 ms is stored as 5 s. A null mapLocationKey is passed
     * through unchanged.
     */
    override suspend fun insertOrUpdateHistory(
        id: Int,
        name: String,
        mapLocationKey: String?
    ) {
        // Access time is stored in seconds
        gozioHistoryDatabase.gozioHistoryQueries.insertOrUpdate(
            id = id,
            name = name,
            date = getTimeMillis() / 1000,
            mapLocationKey = mapLocationKey
        )
    }
}
