/*
 * Defines the library's tap and search analytics as a sealed, parcelable event hierarchy. Each
 * subclass passes its event name to the base constructor and builds its payload as a Bundle in
 * getFirebaseData. getDuetName returns that name, and getDuetData turns the same Bundle into a
 * string, so both outputs come from one set of keys.
 */
package com.ixlato.lib.library.coffey.analytics

import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.library.coffey.ui.main.LibraryMainActions
import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryResultItem
import com.ixlato.lib.library.coffey.ui.topic.adapter.LibraryTopicFeaturedItem
import com.ixlato.lib.milton.getStringifiedMap
import kotlinx.parcelize.Parcelize

sealed class LibraryEventAnalytic(
    private val analyticName: String
) : DhTracker.Event(), Parcelable {

    override val duetName: String get() = analyticName

    /**
     * Derived from getFirebaseData, so a subclass defines its payload keys only once and both
     * outputs stay in step.
     */
    override val duetData: String? get() = firebaseData.getStringifiedMap()

    @Parcelize
    data class FeaturedItemTapped(
        val item: LibraryTopicFeaturedItem
    ) : LibraryEventAnalytic("coffey_topic_tap_featured") {
        // Sends the same name and id keys as TopicTapped; only the event name tells a featured tap
        // from a story tap.
        override val firebaseData: Bundle? get() =
            Bundle().apply {
                putString("name", item.name)
                putString("id", item.storyId)
            }
    }

    @Parcelize
    data class QuerySearched(
        private val query: String
    ) : LibraryEventAnalytic("coffey_search") {
        override val firebaseData: Bundle? get() =
            Bundle().apply {
                putString("query", query)
            }
    }

    @Parcelize
    data class TopicTapped(
        private val item: LibraryResultItem
    ) : LibraryEventAnalytic("coffey_topic_tap_story") {
        override val firebaseData: Bundle? get() =
            Bundle().apply {
                putString("name", item.name)
                putString("id", item.storyId)
            }
    }

    @Parcelize
    data class ContentUrlTapped(
        private val name: String,
        private val id: String,
        private val url: String
    ) : LibraryEventAnalytic("coffey_content_tap_link") {
        override val firebaseData: Bundle? get() =
            Bundle().apply {
                putString("name", name)
                putString("id", id)
                putString("url", url)
            }
    }

    /**
     * The event name is a constructor value rather than a constant, so one class can report
     * several names; the secondary constructors pick it from the action type.
     */
    @Parcelize
    data class ItemTapped(
        private val analyticName: String,
        private val actionName: String?,
        private val actionId: String?
    ) : LibraryEventAnalytic(analyticName) {

        constructor(item: LibraryMainActions.LibraryTopicAction) : this(
            analyticName = "coffey_tap_topic",
            actionName = item.actionName,
            actionId = item.actionId
        )

        /**
         * A story action with isBreakingNews set becomes "coffey_tap_breaking_news"; any other
         * story action becomes "coffey_tap_story".
         */
        constructor(item: LibraryMainActions.LibraryStoryAction) : this(
            analyticName = if (item.isBreakingNews) {
                "coffey_tap_breaking_news"
            } else {
                "coffey_tap_story"
            },
            actionName = item.actionName,
            actionId = item.actionId
        )

        /**
         * actionName and actionId may be null, and putString then stores the key with a null value
         * rather than leaving it out.
         */
        override val firebaseData: Bundle? get() =
            Bundle().apply {
                putString("name", actionName)
                putString("id", actionId)
            }
    }
}
