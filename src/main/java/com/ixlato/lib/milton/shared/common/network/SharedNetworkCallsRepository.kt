/*
 * Holds the database file name and a map helper that compares keys as strings, so key 10 sorts
 * before key 9, and the repository that serves GET responses from the network and the cache
 * together.
 */
package com.ixlato.lib.milton.shared.common.network

import com.ixlato.lib.milton.shared.common.logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.isSuccess
import io.ktor.http.path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException

const val SHARED_NETWORK_CALLS_DATABASE_NAME = "shared-network-calls-database-2.db"

/**
 * Helper method that returns a Map ordered by the string form of its keys.
 */
fun <K, V> Map<K, V>.toSortedMap() = toList()
    .sortedBy { (it.first.toString()) }.toMap()

/**
 * Serves GET responses as flows that combine a fresh network fetch with a locally cached copy.
 * Each call derives a cache key from the endpoint, the auth flag and the sorted query parameters.
 * The network branch runs the request on cacheContext, stores a successful body under that key and
 * emits it, while the cache branch emits whatever the cache holds for the key. The two branches
 * are merged, so the cached value may arrive before or after the network result, and consecutive
 * equal values are dropped.
 
 */
class SharedNetworkCallsRepository(
    private val client: HttpClient,
    private val baseUrl: String,
    private val networkCallCache: NetworkCallCache,
) {
    private val TAG = "SharedNetworkCallsRepository"

    // Allow the caller to specify the context on which the network call is made
    var cacheContext: CoroutineContext = Dispatchers.Default

    /**
     * Joins with exactly one slash and no normalisation, so "base" and "v1/items" give
     * "base/v1/items".
     */
    private fun buildFullUrl(endPoint: String): String {
        val slash = "/"
        return baseUrl + slash + endPoint
    }

    private fun buildKey(
        endpoint: String,
        mychartAuthed: Boolean,
        queryParameters: Map<String, Any?> = mapOf()
    ) = URLBuilder().apply {
        path(endpoint)
        // The flag is only part of the key and is never sent with the request, so authed and
        // unauthed results are cached separately.
        parameters["myChartAuthed"] = mychartAuthed.toString()
        // Sorting makes {b=2, a=1} and {a=1, b=2} produce the same key.
        queryParameters.toSortedMap().forEach { (key, value) ->
            parameters.append(key, value.toString())
        }
    }.buildString()

    private suspend fun makeApiRequest(
        endPoint: String,
        queryParameters: Map<String, Any?> = mapOf()
    ) : HttpResponse {
        // Each query entry becomes a URL parameter, and body() here yields the HttpResponse
        // itself.
        return client.request {
            url(buildFullUrl(endPoint))
            queryParameters.forEach { (key, value) ->
                parameter(key, value)
            }
            method = HttpMethod.Get
        }.body()
    }

    // Function to fetch data from the network or cache
    fun getAndCacheNetworkCallByString(
        endPoint: String,
        mychartAuthed: Boolean = false,
        queryParameters: Map<String, Any?> = mapOf(),
    ): Flow<String> {
        val key = buildKey(endPoint, mychartAuthed, queryParameters)

        // This runs once per collector, when collection starts, so every collection makes its own
        // request; onEach caches a body before it is emitted downstream.
        val networkStream = callbackFlow {
            withContext(cacheContext) {
                val response = try {
                    makeApiRequest(endPoint, queryParameters)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    logger.e("Error getting network response for key=$key", e, TAG)
                    return@withContext
                }
                if (!response.status.isSuccess()) {
                    logger.e("Error getting network response for key=$key. HTTP response = $response", null, TAG)
                    // A failed status emits nothing, so the collector sees only cached data.
                    return@withContext
                }
                send(response.bodyAsText())
            }
            // This keeps the flow open until the collector cancels; callbackFlow throws if its
            // block returns without it.
            awaitClose()
        }.onEach { networkData ->
            networkCallCache.cacheString(key, networkData, mychartAuthed)
        }

        // Null cache entries are skipped.
        val cacheStream = networkCallCache.getCachedString(key).filterNotNull()

        // distinctUntilChanged suppresses a repeat when both branches yield the same string in a
        // row.
        return merge(networkStream, cacheStream).distinctUntilChanged()
    }

    // Function to fetch data from the network or cache
    fun getAndCacheNetworkCallByByteArray(
        endPoint: String,
        mychartAuthed: Boolean = false,
    ): Flow<ByteArray> {
        val key = buildKey(endPoint, mychartAuthed, mapOf())

        // This is the same pattern as the string variant, but the request carries no query
        // parameters.
        val networkStream = callbackFlow {
            withContext(cacheContext) {
                val response = try {
                    makeApiRequest(endPoint)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    logger.e("Error getting network response for key=$key", e, TAG)
                    return@withContext
                }
                if (!response.status.isSuccess()) {
                    logger.e("Error getting network response for key=$key. HTTP response = $response", null, TAG)
                    return@withContext
                }
                send(response.body<ByteArray>())
            }
            awaitClose()
        }.onEach { networkData ->
            networkCallCache.cacheByteArray(key, networkData, mychartAuthed)
        }

        val cacheStream = networkCallCache.getCachedByteArray(key).filterNotNull()

        // Arrays are compared by content, so equal bytes twice in a row are dropped.
        return merge(networkStream, cacheStream).distinctUntilChanged { old, new -> old.contentEquals(new) }
    }

    suspend fun deleteAll() {
        networkCallCache.clearCache()
    }
}
