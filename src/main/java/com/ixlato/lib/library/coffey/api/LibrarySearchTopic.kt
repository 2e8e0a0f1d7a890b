/*
 * Maps a search-result topic to a result row, with a missing name or ID replaced by an empty
 * string. The name is passed first, then the ID.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryResultItem
import com.squareup.moshi.Json

internal class LibrarySearchTopic(
    @Json(name = "TopicID") val topicId: String? = null,
    @Json(name = "TopicName") val topicName: String? = null
) {
    fun toResultItem(): LibraryResultItem {
        return LibraryResultItem(
            topicName.orEmpty(),
            topicId.orEmpty()
        )
    }
}
