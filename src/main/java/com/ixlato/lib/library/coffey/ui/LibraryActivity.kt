/*
 * Hosts the library screens and, on first creation, picks one fragment from intent extras. Those
 * extras are written only by the companion's intent builders. The nested Flow classes wrap the
 * same builders so a caller can start the main, story or topic screen through FlowActivity. When
 * the activity is recreated from saved state, no new fragment is added.
 */
package com.ixlato.lib.library.coffey.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.library.coffey.ui.main.LibraryMainFragment
import com.ixlato.lib.library.coffey.ui.story.LibraryStoryFragment
import com.ixlato.lib.library.coffey.ui.topic.LibraryTopicFragment
import com.ixlato.lib.mvvm.FlowActivity

class LibraryActivity : DhBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        // Skipping this block after recreation means a fragment is added only on first creation,
        // so a second copy is not stacked on top of the one already held by the fragment manager.
        if (savedInstanceState == null) {
            val storyId = intent.getStringExtra(EXTRA_STORY_ID)
            val storyName = intent.getStringExtra(EXTRA_STORY_NAME)
            val topicId = intent.getStringExtra(EXTRA_TOPIC_ID)
            val topicName = intent.getStringExtra(EXTRA_TOPIC_NAME)
            // A story id takes precedence over a topic id; with neither, the main screen is shown
            val fragment: DhBaseFragment = when {
                // isNullOrEmpty treats an empty id as absent. For example, storyId "" with topicId
                // "42" opens the topic screen.
                !storyId.isNullOrEmpty() -> {
                    LibraryStoryFragment.newInstance(storyId, storyName)
                }
                !topicId.isNullOrEmpty() -> {
                    LibraryTopicFragment.newInstance(topicId, topicName)
                }
                else -> {
                    LibraryMainFragment.newInstance()
                }
            }
            ActivityUtils.addFragment(supportFragmentManager, fragment, "", false, false)
        }
    }

    companion object {
        /**
         * The keys are private, so only the builders below can produce extras that onCreate reads.
         */
        private const val EXTRA_STORY_ID = "extra_story_id"
        private const val EXTRA_STORY_NAME = "extra_story_name"
        private const val EXTRA_TOPIC_ID = "extra_topic_id"
        private const val EXTRA_TOPIC_NAME = "extra_topic_name"

        /**
         * Carries no extras, so onCreate falls through to the main fragment.
         */
        fun getLaunchIntent(context: Context): Intent = Intent(context, LibraryActivity::class.java)

        fun getLaunchIntentStory(context: Context, storyId: String, storyName: String): Intent =
            getLaunchIntent(context)
                .putExtra(EXTRA_STORY_ID, storyId)
                .putExtra(EXTRA_STORY_NAME, storyName)

        /**
         * topicName may be null, and then the name extra reads back as null in onCreate.
         */
        fun getLaunchIntentTopic(context: Context, topicId: String, topicName: String?): Intent =
            getLaunchIntent(context)
                .putExtra(EXTRA_TOPIC_ID, topicId)
                .putExtra(EXTRA_TOPIC_NAME, topicName)
    }

    data class FlowMain(private val name: String? = null) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent = LibraryActivity.getLaunchIntent(context)
    }

    /**
     * Each Flow class keeps its arguments and builds the intent only when getLaunchIntent is
     * called.
     */
    data class FlowStory(private val storyId: String, private val storyName: String) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            LibraryActivity.getLaunchIntentStory(context, storyId, storyName)
    }

    data class FlowTopic(private val topicId: String, private val topicName: String) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            LibraryActivity.getLaunchIntentTopic(context, topicId, topicName)
    }
}
