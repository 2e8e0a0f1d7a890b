/*
 * Wraps a list of SharedAnalyticEventPost, which is serialized under the batch_analytics key.
 */
package com.ixlato.lib.milton.shared.common.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SharedAnalyticEventContainer(
    @SerialName("batch_analytics")
    val batchAnalytics: List<SharedAnalyticEventPost>
)
