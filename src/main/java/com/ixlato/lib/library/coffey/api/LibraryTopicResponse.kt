/*
 * Turns a topic response, read by Moshi from capitalized JSON keys, into one flat, ordered list of
 * lazy-list items for a topic screen. The order is the first topic's header, then the first
 * featured story, then a basics section header with every basic story, then a "more" section
 * header with every related story.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.R
import com.ixlato.lib.library.coffey.ui.topic.adapter.LibraryTopicSectionItem
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.squareup.moshi.Json

data class LibraryTopicResponse(
    @Json(name = "Topic")
    val topic: List<LibraryTopicDetail>? = null,
    @Json(name = "Featured")
    val featured: List<LibraryStory>? = null,
    @Json(name = "Basic")
    val basic: List<LibraryStory>? = null,
    @Json(name = "Related")
    val related: List<LibraryStory>? = null,
) {

    /**
     * Null or empty groups add nothing, and an all-null response gives an empty list. For example,
     * one topic, no featured, two basic and no related stories give the header (if one is
     * produced), one section item and two story items.
     */
    fun toTopicDetail(baseDomain: String): List<CommonLazyItem> = java.util.ArrayList<CommonLazyItem>().apply {
        topic?.firstOrNull()?.toTopicHeader(baseDomain)?.let { add(it) }
        featured?.firstOrNull()?.toTopicFeatured(baseDomain)?.let { add(it) }

        val basicList = basic
        if (basicList != null && basicList.isNotEmpty()) {
            add(
                LibraryTopicSectionItem(
                    R.string.health_library_coffey_topic_header_basics,
                    R.drawable.health_library_coffey_ic_topic_basics,
                )
            )
            addAll(basicList.map { it.toResultItem() })
        }

        val relatedList = related
        if (relatedList != null && relatedList.isNotEmpty()) {
            add(
                LibraryTopicSectionItem(
                    R.string.health_library_coffey_topic_header_more,
                    R.drawable.health_library_coffey_ic_topic_more,
                )
            )
            addAll(relatedList.map { it.toResultItem() })
        }
    }

}
