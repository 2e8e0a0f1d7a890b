/*
 * A stored analytics row: id, event name, data text and timestamp.
 */
package com.ixlato.lib.milton.shared.common.analytics

data class CommonAnalyticEvent (
    public val id: Long,
    public val name: String,
    public val data_: String,
    public val timestamp: Long,
)
