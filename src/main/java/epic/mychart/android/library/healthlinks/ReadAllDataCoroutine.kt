/*
 * Starts one async job per supported Health Connect data type in the receiver scope, then waits
 * for all of them. Each job reads incremental changes when the type has a non-blank page token, or
 * otherwise reads the last daysOfData days. Types with an aggregate metric are then reduced to
 * per-day aggregates. Converted results go into the caller's aggregatedData under the type key.
 * The stored last reading and notification flag are updated only when new results exist. All jobs
 * write into the same shared map.
 */
package epic.mychart.android.library.healthlinks

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import epic.mychart.android.library.utilities.SystemPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Builds and awaits a list of async coroutines, one per health data type, that read data from
 * Health Connect
 */
internal suspend fun CoroutineScope.readAllData(
    dataTypes: IntArray,
    nextPageTokensMap: Map<Int, String?>,
    userFhirId: String,
    asyncRequestList: ArrayList<Deferred<Unit>>,
    healthConnectClient: HealthConnectClient,
    requestedDataTypesAllowedInBackground: HashMap<Int, String?>,
    daysOfData: Int,
    context: Context,
    tag: String,
    lastSyncTokenMap: Map<Int, String?>,
    aggregatedData: MutableMap<Int, ArrayList<Any?>>,
): List<Unit> {
    // Types with no record class get no job.
    for (dataType in dataTypes) {
        // A missing key yields null, which is treated like a blank token and leads to a full read.
        val nextPageToken = nextPageTokensMap[dataType]
        val recordClass = HealthConnectMapper.getRecordClass(dataType)
        if (recordClass == null) {
            continue
        }

        // This is read before the job launches, so the conversion compares against the value
        // stored at launch time.
        val lastReading = LastReadingStore.getLastReading(userFhirId, dataType)
        // Each type has its own list, which the conversion calls fill; it is never shared between
        // jobs.
        val newResults = ArrayList<Any?>()

        // A non-null aggregate metric selects the per-day aggregate path; a null metric reads raw
        // records.
        when (val aggregateMetric = HealthConnectMapper.getAggregateMetric(dataType)) {
            null -> {
                asyncRequestList.add(
                        async {
                            val records = try {
                                // A token of "" or only spaces falls back to readRecordsSince.
                                if (!nextPageToken.isNullOrBlank()) {
                                    HealthConnectUtils.readChangesSinceFor(
                                        recordClass,
                                        dataType,
                                        healthConnectClient,
                                        nextPageToken,
                                        requestedDataTypesAllowedInBackground
                                    )
                                } else {
                                    HealthConnectUtils.readRecordsSince(
                                        daysOfData,
                                        recordClass,
                                        dataType,
                                        healthConnectClient,
                                        requestedDataTypesAllowedInBackground
                                    )
                                }
                            } catch (e: Exception) {
                                // Cancellation is rethrown so that cancelling the scope stops the
                                // job rather than going to the error handler. Kotlin's
                                // CancellationException is this same type.
                                if (e is CancellationException) throw e

                                // Whatever the handler returns becomes the records to convert.
                                HealthConnectUtils.handleRecordReadErrorFor(
                                    context,
                                    e,
                                    tag,
                                    dataType,
                                    userFhirId
                                )
                            }
                            // The error handler may provide no fallback records
                            if (records == null) return@async
                            // Appends converted entries to newResults and returns the reading to
                            // remember, using this type's last sync token.
                            val newReading = HealthConnectUtils.convertRecordsFor(
                                records,
                                dataType,
                                lastSyncTokenMap[dataType],
                                newResults,
                                lastReading
                            )
                            // An empty result leaves the stored last reading and the notification
                            // flag untouched.
                            if (newResults.isNotEmpty()) {
                                aggregatedData[dataType] = newResults
                                LastReadingStore.setLastReading(userFhirId, dataType, newReading)
                                // Clears the notification flag for this user and type once new
                                // data arrives.
                                SystemPreferences.putBoolean(HealthConnectUtils.buildNotificationTag(userFhirId, dataType), false)
                            }
                        }
                )
            }
            else -> {
                asyncRequestList.add(
                        async {
                            val aggregateResponse = try {
                                when {
                                    // With a token, the changed records are read first, then
                                    // turned into per-day values by readStepsByDayFor, whatever
                                    // the aggregate type.
                                    !nextPageToken.isNullOrBlank() -> {
                                        val records = HealthConnectUtils.readChangesSinceFor(
                                            recordClass,
                                            dataType,
                                            healthConnectClient,
                                            nextPageToken,
                                            requestedDataTypesAllowedInBackground
                                        )
                                        HealthConnectUtils.readStepsByDayFor(records, aggregateMetric, healthConnectClient)
                                    }
                                    else -> {
                                        // Without a token, the aggregate is computed directly over
                                        // the last daysOfData days.
                                        HealthConnectUtils.readAggregateByDayFor(
                                            aggregateMetric,
                                            recordClass,
                                            dataType,
                                            daysOfData,
                                            healthConnectClient,
                                            requestedDataTypesAllowedInBackground
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                if (e is CancellationException) throw e

                                // The aggregate path uses the sync error handler instead of the
                                // record-read handler.
                                HealthConnectUtils.handleSyncErrorFor(
                                    context,
                                    e,
                                    tag,
                                    dataType,
                                    userFhirId
                                )
                            }
                            // The error handler may provide no fallback records
                            if (aggregateResponse == null) return@async

                            // Follows the same contract as the record conversion: it fills
                            // newResults and returns the new last reading.
                            val newReading = HealthConnectUtils.convertAggregatesFor(
                                aggregateResponse,
                                aggregateMetric,
                                recordClass,
                                dataType,
                                lastSyncTokenMap[dataType],
                                newResults,
                                lastReading
                            )
                            // The store updates happen only for non-empty results, as on the
                            // record path.
                            if (newResults.isNotEmpty()) {
                                aggregatedData[dataType] = newResults
                                LastReadingStore.setLastReading(userFhirId, dataType, newReading)
                                SystemPreferences.putBoolean(HealthConnectUtils.buildNotificationTag(userFhirId, dataType), false)
                            }
                        }
                )
            }
        }
    }
    // Waits for every Deferred in the list, including any the caller added earlier. If any job
    // fails, awaitAll rethrows that failure.
    return asyncRequestList.awaitAll()
}
