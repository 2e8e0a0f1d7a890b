/*
 * Maps a topic into a search result whose title falls back to an empty string, while the id stays
 * nullable. notForMobile defaults to true when absent.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryResultItem
import com.squareup.moshi.Json

data class LibraryTopic(
    @Json(name = "TopicID")
    val id: String? = null,

    @Json(name = "TopicName")
    val name: String? = null,

    @Json(name = "NotForMobile")
    val notForMobile: Boolean = true
) {
    fun toResult() = LibraryResultItem(
        name = name.orEmpty(),
        topicId = id
    )
}
