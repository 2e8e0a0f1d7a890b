/*
 * Defines the blog analytics events sent through DhTracker, each with a fixed event name and, for
 * two of them, a Firebase parameter bundle. getDuetData stringifies that same bundle, so the Duet
 * payload always mirrors the Firebase parameters. Events without an override send whatever the
 * base getFirebaseData returns.
 */
package com.ixlato.lib.blog.analytics

import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import kotlinx.parcelize.Parcelize

sealed class BlogEventAnalytic(
    private val analyticName: String
) : DhTracker.Event(), Parcelable {

    override val duetName: String get() = analyticName

    override val duetData: String? get() = firebaseData.getStringifiedMap()

    @Suppress("EXPERIMENTAL_API_USAGE")
    @Parcelize
    data class ItemTapped(
        private val item : BlogDisplayItem
    ) : BlogEventAnalytic("blog_item_tap") {
        // Double quotes are escaped with a backslash before storing, so He said "hi" becomes He
        // said \"hi\".
        override val firebaseData: Bundle get() = Bundle().also {
            it.putString("title", item.title.replace("\"", "\\\""))
            it.putString("id", item.id.replace("\"", "\\\""))
            it.putString("url", item.link.replace("\"", "\\\""))
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    @Parcelize
    data class Search(
        val filters: Set<FilterParamValue>
    ) : BlogEventAnalytic("blog_search") {
        override val firebaseData: Bundle get() = Bundle().also { data ->
            filters.forEach {
                // There is one bundle entry per filter key, so two filters sharing a key leave
                // only the last one iterated.
                data.putString(it.key, it.value.toString())
            }
        }
    }

    @Parcelize
    object ApplyFiltersTapped : BlogEventAnalytic("blog_filter_apply_tap")

    @Parcelize
    object ClearFiltersTapped : BlogEventAnalytic("blog_filter_clear_tap")

    @Parcelize
    object EmptyClearFiltersTapped : BlogEventAnalytic("blog_empty_clear_tap")

}
