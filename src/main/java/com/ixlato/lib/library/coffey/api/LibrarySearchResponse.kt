/*
 * Holds the four sections of a search response and flattens them into one display list of headers
 * and result rows.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.R
import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryHeaderItem
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.squareup.moshi.Json

internal data class LibrarySearchResponse(
    @Json(name = "Local") val local: List<LibraryStory>? = null,
    @Json(name = "TopicCenters") val topics: List<LibrarySearchTopic>? = null,
    @Json(name = "National") val national: List<LibraryStory>? = null,
    @Json(name = "Tools") val tools: List<LibraryStory>? = null,
) {

    fun toDisplayList(): List<CommonLazyItem> {
        val list = mutableListOf<CommonLazyItem>()

        // The sections always appear in a fixed order: topics, then news, then tools. A header is
        // added only when its section has items, so an all-null response yields an empty list.
        if (!topics.isNullOrEmpty()) {
            list.add(LibraryHeaderItem(R.string.health_library_coffey_header_health_topics))
            list += topics.map { it.toResultItem() }
        }

        // Local and national stories share one header, with local first. For example, no local and
        // two national stories give the header plus two rows.
        if (!local.isNullOrEmpty() || !national.isNullOrEmpty()) {
            list.add(LibraryHeaderItem(R.string.health_library_coffey_header_news_features))
            local?.let { list += it.map { story -> story.toResultItem() } }
            national?.let { list += it.map { story -> story.toResultItem() } }
        }

        if (!tools.isNullOrEmpty()) {
            list.add(LibraryHeaderItem(R.string.health_library_coffey_header_tools))
            list += tools.map { it.toResultItem() }
        }

        return list
    }
}
