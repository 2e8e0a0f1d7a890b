/*
 * Stores network responses in a SQLDelight database keyed by a string and returns them as flows.
 * Both write methods use the same insertItem query. Each fills either the text column or the
 * binary column, sets the other to null, and stamps the row with the current time in whole
 * seconds. The read methods re-run selectByKey whenever the query reports a change, so subscribers
 * see later writes without polling.
 */
package com.ixlato.lib.milton.shared.common.network

import app.cash.sqldelight.coroutines.asFlow
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class NetworkCallCacheImpl(private val db: SharedNetworkCallsDatabase) :
    NetworkCallCache {
    override fun cacheString(
        key: String,
        value: String?,
        myChartAuthed: Boolean
    ) {
        db.commonNetworkCallsQueries.insertItem(
            api_call = key,
            raw_json = value,
            value_binary = null,
            time_stamp = (getTimeMillis() / 1000).toString(),
            mychart_auth = myChartAuthed
        )
    }

    override fun cacheByteArray(key: String, value: ByteArray, myChartAuthed: Boolean) {
        db.commonNetworkCallsQueries.insertItem(
            api_call = key,
            raw_json = null,
            value_binary = value,
            time_stamp = (getTimeMillis() / 1000).toString(),
            mychart_auth = myChartAuthed
        )
    }

    override fun getCachedString(key: String): Flow<String?> {
        return db.commonNetworkCallsQueries.selectByKey(key)
            .asFlow()
            .map { it.executeAsOneOrNull() }
            .map { it?.raw_json }
            .distinctUntilChanged()
    }

    override fun getCachedByteArray(key: String): Flow<ByteArray?> {
        return db.commonNetworkCallsQueries.selectByKey(key)
            .asFlow()
            .map { it.executeAsOneOrNull() }
            .map { it?.value_binary }
            .distinctUntilChanged()
    }

    override fun clearCache() {
        db.commonNetworkCallsQueries.deleteAll()
    }
}
