/*
 * Buffers analytics events in a local SQLDelight table and uploads them in batches. sendEvent only
 * inserts rows, and the table is the only state shared with the sync loop. startSyncingEvents
 * observes the table as a flow, waits until it stops changing for the debounce period, converts
 * the rows to posts and sends them. It deletes the sent rows only on HTTP 200. Nothing leaves the
 * device until startSyncingEvents is called, and each call launches another collector in the
 * scope.
 */
package com.ixlato.lib.milton.shared.common.analytics

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import co.touchlab.kermit.Logger
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

const val ANALYTICS_DATABASE_NAME = "shared-analytics-database.db"

class SharedAnalyticsService(
    private val api: SharedAnalyticsApi,
    private val db: SharedAnalyticsDatabase,
    private val logger: Logger = com.ixlato.lib.milton.shared.common.logger,
    private val coroutineScope: CoroutineScope = MainScope()
) {
    fun sendEvent(name: String, data: String?, timestampInSeconds: Long) {
        // Null data is stored as an empty string, which the sync loop treats as having no JSON
        // payload.
        db.commonAnalyticsQueries.insertItem(name = name, data_ = data ?: "", timestamp = timestampInSeconds)
    }

    fun startSyncingEvents(debounceTimeInSeconds: Long) {
        // Empty snapshots are dropped and identical consecutive lists are skipped. The debounce is
        // converted to milliseconds (5 becomes 5000), so a burst of inserts yields a single upload
        // of the settled list.
        db.commonAnalyticsQueries.selectAll()
            .asFlow()
            .mapToList(coroutineScope.coroutineContext)
            .filter { it.isNotEmpty() }
            .distinctUntilChanged()
            .debounce(debounceTimeInSeconds * 1000)
            .map { list ->
                try {
                    val batchEvents = list.map {
                        // Data that fails to parse is logged and sent as null, so the event itself
                        // is still uploaded.
                        val jsonElement = if (it.data_.isNotEmpty()) {
                            try {
                                Json.parseToJsonElement(it.data_)
                            } catch (e: Exception) {
                                logger.e("Error handling data json, defaulting to null", e, TAG)
                                null
                            }
                        } else {
                            null
                        }
                        SharedAnalyticEventPost(
                            name = it.name,
                            data = jsonElement,
                            timestampInSeconds = it.timestamp
                        )
                    }

                    // On any status other than OK the rows stay in the table and are sent again in
                    // the next snapshot, which comes when the table changes.
                    val statusCode = api.sendBatchAnalytics(batchEvents)
                    if (statusCode == HttpStatusCode.OK) {
                        // Only ids from the snapshot that was sent are deleted, so rows inserted
                        // during the request remain queued.
                        val ids = list.map { it.id }
                        if (ids.size > SQLITE_MAX_VARIABLE_NUMBER) {
                            // Delete in chunks to stay within SQLite's bound-variable limit
                            for (i in ids.indices step SQLITE_MAX_VARIABLE_NUMBER) {
                                // Example: 2500 ids are deleted as sublists [0,999), [999,1998)
                                // and [1998,2500), of sizes 999, 999 and 502.
                                val chunk = if (ids.size - i > SQLITE_MAX_VARIABLE_NUMBER) {
                                    ids.subList(i, i + SQLITE_MAX_VARIABLE_NUMBER)
                                } else {
                                    ids.subList(i, ids.size)
                                }
                                db.commonAnalyticsQueries.deleteIds(chunk)
                            }
                        } else {
                            db.commonAnalyticsQueries.deleteIds(ids)
                        }
                    }
                } catch (e: Exception) {
                    // The exception is caught inside map, so a failed upload does not cancel the
                    // collector.
                    logger.e("Error sending up analytics", e, TAG)
                }
            }.launchIn(coroutineScope)
    }

    companion object {
        private const val TAG = "Analytics"
        private const val SQLITE_MAX_VARIABLE_NUMBER = 999
    }
}
