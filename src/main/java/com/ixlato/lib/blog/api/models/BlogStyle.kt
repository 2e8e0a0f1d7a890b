/*
 * Describes blog screen styling as read from JSON by Moshi, with per-entry text and colour styles
 * nested inside the screen style. Every type is Parcelable, so the whole tree can travel in a
 * Bundle.
 */
package com.ixlato.lib.blog.api.models

import android.os.Parcelable
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Every property defaults to null, so a payload without a key still parses, and callers must
 * supply their own fallback.
 */
@Parcelize
data class BlogStyle(
    @Json(name = "screen")
    val screen: Screen? = null
) : Parcelable {
    /**
     * The JSON key blog_style maps to blogItemStyle, not to the outer BlogStyle. The keys
     * search_empty_state and empty_state are read separately.
     */
    @Parcelize
    data class Screen(
        @Json(name = "background_color")
        val backgroundColor: CommonColor? = null,
        @Json(name = "title")
        val title: String? = null,
        @Json(name = "search_empty_state")
        val searchEmptyState: CommonEmptyState? = null,
        @Json(name = "empty_state")
        val emptyState: CommonEmptyState? = null,
        @Json(name = "show_filter")
        val showFilter: Boolean? = null,
        @Json(name = "filter_count")
        val filterCount: CommonText? = null,
        @Json(name = "blog_style")
        val blogItemStyle: BlogItemStyle? = null
    ) : Parcelable {

        /**
         * Holds text styles for an entry's title, description and date, plus its background
         * colour. Any of these left null is for the consumer to resolve.
         */
        @Parcelize
        data class BlogItemStyle(
            @Json(name = "title")
            val title: CommonTextStyle? = null,
            @Json(name = "description")
            val description: CommonTextStyle? = null,
            @Json(name = "date")
            val date: CommonTextStyle? = null,
            @Json(name = "background_color")
            val backgroundColor: CommonColor? = null
        ) : Parcelable
    }
}
