/*
 * Maps topic details into a topic header item. The image name goes to buildImageUrl as it is, even
 * when null, and with only the base domain, so that call's defaults decide the localization flags
 * that story images pass explicitly.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.coffey.ui.topic.adapter.LibraryTopicHeaderItem
import com.squareup.moshi.Json

data class LibraryTopicDetail(
    @Json(name = "TopicID")
    val topicId: String? = null,

    @Json(name = "TopicName")
    val name: String? = null,

    @Json(name = "Teaser")
    val teaser: String? = null,

    @Json(name = "LargeAppImage")
    val image: String? = null
) {

    internal fun toTopicHeader(baseDomain: String) =
        LibraryTopicHeaderItem(
            imageUrl = LibraryApiUtils.buildImageUrl(
                image,
                baseDomain = baseDomain
            ),
            name = name.orEmpty(),
            teaser = teaser.orEmpty()
        )
}
