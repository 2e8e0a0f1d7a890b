/*
 * Builds the library's in-app link strings and turns a parsed link back into a navigation flow.
 * topic and story produce "authority/type/id" strings with an optional name query. toFlow reads a
 * Uri through the Uri helpers in this package and picks a story, topic or main-screen flow. PUSH
 * yields a fragment flow and MODAL yields an activity flow.
 */
package com.ixlato.lib.library.coffey

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.library.coffey.ui.LibraryActivity
import com.ixlato.lib.library.coffey.ui.main.LibraryMainFragment
import com.ixlato.lib.library.coffey.ui.story.LibraryStoryFragment
import com.ixlato.lib.library.coffey.ui.topic.LibraryTopicFragment
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object HealthLibraryAppLink {

  const val AUTHORITY = "coffey_health_library"
  const val STORY = "story"
  const val TOPIC = "topic"
  const val NAME_PARAM = "name"

  fun topic(id: String, name: String? = null): String {
    // Example: topic("42", "Diet") gives "coffey_health_library/topic/42?name=Diet", and without a
    // name the query part is left off.
    return "$AUTHORITY/$TOPIC/$id${name?.let { "?$NAME_PARAM=${Uri.encode(it)}" } ?: ""}"
  }

  fun story(id: String, name: String? = null): String {
    return "$AUTHORITY/$STORY/$id${name?.let { "?$NAME_PARAM=${Uri.encode(it)}" } ?: ""}"
  }

  /**
   * The mapping runs only when the Single is subscribed. A Uri with a different authority makes
   * require throw inside map, so the Single emits an IllegalArgumentException instead of a flow.
   */
  @CheckReturnValue
  fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> =
    Single.just(uri)
      .map {
        require(it.isCoffey()) {
          "Error link: $it is not a coffey health library in-app link"
        }
        val coffeyId = uri.coffeyId
        // A name carried in the link's query takes precedence over the name argument.
        val coffeyName = uri.coffeyName ?: name
        // A story or topic needs exactly two path segments and a non-empty id. Anything else, such
        // as a bare authority or a one-segment path, falls through to the main screen.
        val flow = if (uri.isCoffeyStory() && coffeyId.isNotEmpty()) {
          when (navigation) {
            CommonActionInternalAppLink.Navigation.PUSH ->
              LibraryStoryFragment.Flow(
                storyId = coffeyId,
                storyName = coffeyName
              )
            CommonActionInternalAppLink.Navigation.MODAL ->
              LibraryActivity.FlowStory(
                storyId = coffeyId,
                storyName = coffeyName ?: ""
              )
          }
        } else if (uri.isCoffeyTopic() && coffeyId.isNotEmpty()) {
          when (navigation) {
            CommonActionInternalAppLink.Navigation.PUSH ->
              LibraryTopicFragment.Flow(
                topicId = coffeyId,
                topicName = coffeyName
              )
            CommonActionInternalAppLink.Navigation.MODAL ->
              LibraryActivity.FlowTopic(
                topicId = coffeyId,
                topicName = coffeyName ?: ""
              )
          }
        } else {
          when (navigation) {
            CommonActionInternalAppLink.Navigation.PUSH ->
              LibraryMainFragment.Flow(name = coffeyName)
            CommonActionInternalAppLink.Navigation.MODAL ->
              LibraryActivity.FlowMain(name = coffeyName)
          }
        }
        flow
      }
}
