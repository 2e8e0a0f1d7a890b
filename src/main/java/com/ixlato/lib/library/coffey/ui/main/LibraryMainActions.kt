/*
 * Parcelable actions that open a library story or topic. Each subclass hands its id, its name and
 * an internal app link push built from both to the sealed base, so callers read actionId,
 * actionName and action the same way for either case.
 */
package com.ixlato.lib.library.coffey.ui.main

import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.library.coffey.HealthLibraryAppLink
import kotlinx.parcelize.Parcelize

sealed class LibraryMainActions(
    internal val actionId: String,
    internal val actionName: String,
    internal val action: CommonAction
) : CommonAction {

    /**
     * isBreakingNews is kept on the story but not passed to the base, so the pushed link depends
     * only on storyId and name.
     */
    @Parcelize
    data class LibraryStoryAction(
        internal val storyId: String,
        internal val name: String,
        internal val isBreakingNews: Boolean
    ) : LibraryMainActions(
        storyId,
        name,
        CommonActionInternalAppLink.push(HealthLibraryAppLink.story(storyId, name))
    ), Parcelable

    @Parcelize
    data class LibraryTopicAction(
        internal val topicId: String,
        internal val name: String
    ) : LibraryMainActions(
        topicId,
        name,
        CommonActionInternalAppLink.push(HealthLibraryAppLink.topic(topicId, name))
    ), Parcelable
}
