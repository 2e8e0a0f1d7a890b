/*
 * Defines the data operations the library screens use. Topic lists, story lists and search results
 * come back already mapped to display items, while single-topic and single-story lookups return
 * the raw API responses.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryContentCardItem
import com.ixlato.lib.milton.compose.CommonLazyItem
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

internal interface LibraryRepository {
    @CheckReturnValue
    fun getTopics(): Single<List<CommonLazyItem>>

    @CheckReturnValue
    fun getTopic(topicId: String): Single<LibraryTopicResponse>

    @CheckReturnValue
    fun getStories(): Single<List<LibraryContentCardItem>>

    @CheckReturnValue
    fun getStory(storyId: String): Single<LibraryStoryResponse>

    @CheckReturnValue
    fun searchStories(query: String): Single<List<CommonLazyItem>>
}
