/*
 * Holds one analytics event in the JSON shape posted to the backend.
 */
package com.ixlato.lib.milton.shared.common.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * event_data may be null, and timestamp counts seconds, not milliseconds.
 */
@Serializable
data class SharedAnalyticEventPost(
    @SerialName("event_name")
    val name: String,
    @SerialName("event_data")
    val data: JsonElement?,
    @SerialName("timestamp")
    val timestampInSeconds: Long,
)
