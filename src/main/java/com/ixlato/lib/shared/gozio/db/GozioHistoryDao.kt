/*
 * Declares the history store: a size-limited, observable list of GozioHistory entries and a
 * suspend write that records one entry by id and name.
 */
package com.ixlato.lib.shared.gozio.db

import com.ixlato.lib.shared.gozio.GozioHistory
import kotlinx.coroutines.flow.Flow

interface GozioHistoryDao {
    fun getHistory(limit: Int): Flow<List<GozioHistory>>
    suspend fun insertOrUpdateHistory(
        id: Int,
        name: String,
        mapLocationKey: String? = null,
    )
}
