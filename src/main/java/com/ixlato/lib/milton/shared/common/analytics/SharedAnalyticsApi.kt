/*
 * Posts a batch of analytics events as JSON to the analytics endpoint and returns only the HTTP
 * status, so callers decide what counts as success.
 */
package com.ixlato.lib.milton.shared.common.analytics

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class SharedAnalyticsApi(
    private val client: HttpClient,
    private val baseUrl: String,
) {

    /**
     * Send batch of analytics to backend.
     */
    suspend fun sendBatchAnalytics(events: List<SharedAnalyticEventPost>): HttpStatusCode =
        client.post("$baseUrl/analytics") {
            contentType(ContentType.Application.Json)
            // Events are sent wrapped in a container, not as a bare array.
            setBody(SharedAnalyticEventContainer(events))
        }.status
}
