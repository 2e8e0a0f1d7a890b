/*
 * One blog post as the blogs endpoints send it, and its mapping to the list's BlogDisplayItem: the
 * post date (ISO, date part first) is shown in the given display format.
 */
package com.ixlato.lib.blog.api.models

import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.squareup.moshi.Json
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

data class BlogItem(
    @Json(name = "id") val id: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "image_url") val imageUrl: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "date") val date: String? = null,
    @Json(name = "link") val link: String? = null,
)

fun BlogItem.toDisplay(
    displayDateFormat: SimpleDateFormat,
    style: BlogStyle.Screen.BlogItemStyle?,
): BlogDisplayItem = BlogDisplayItem(
    id = id.orEmpty(),
    _title = title,
    imageUrl = imageUrl,
    _description = description,
    date = date?.let { raw ->
        try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(raw.take(10))?.let(displayDateFormat::format)
        } catch (e: ParseException) {
            null
        }
    },
    link = link.orEmpty(),
    blogItemStyle = style,
)
