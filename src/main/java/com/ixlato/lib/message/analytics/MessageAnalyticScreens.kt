/*
 * Defines the message screens that can be tracked; each pairs a fixed screen name with a map of
 * string parameters, which is empty unless a subclass supplies one.
 */
package com.ixlato.lib.message.analytics

sealed class MessageAnalyticScreens(
    val analyticName: String,
    val analyticDataAsMap: Map<String, String> = emptyMap()
) {
    /**
     * Track the Message Main Page.
     */
    object MainView : MessageAnalyticScreens("message_main_view")

    /**
     * Track the Message Detail Page.
     */
    class DetailView(val id: String?, val subject: String?) : MessageAnalyticScreens(
        "message_detail_view", buildMap { id?.let { put("id", it) }; subject?.let { put("subject", it) } }
    )
}
