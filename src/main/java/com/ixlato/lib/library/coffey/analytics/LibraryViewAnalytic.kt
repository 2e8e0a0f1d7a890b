/*
 * Holds one singleton screen-view event per library fragment. Each event is tied to its fragment
 * class through DhTracker.Screen and reports a fixed name from getDuetName.
 */
package com.ixlato.lib.library.coffey.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.library.coffey.ui.main.LibraryMainFragment
import com.ixlato.lib.library.coffey.ui.story.LibraryStoryFragment
import com.ixlato.lib.library.coffey.ui.topic.LibraryTopicFragment

object LibraryViewAnalytic {

    object LibraryViewed : DhTracker.Screen<LibraryMainFragment>(LibraryMainFragment::class.java) {
        override val duetName: String get() = "coffey_view"
    }

    internal object TopicViewed : DhTracker.Screen<LibraryTopicFragment>(LibraryTopicFragment::class.java) {
        override val duetName: String get() = "coffey_topic_view"
    }

    /**
     * The story fragment reports under a content name, matching the "coffey_content_" prefix of
     * ContentUrlTapped.
     */
    internal object ContentViewed : DhTracker.Screen<LibraryStoryFragment>(LibraryStoryFragment::class.java) {
        override val duetName: String get() = "coffey_content_view"
    }
}
