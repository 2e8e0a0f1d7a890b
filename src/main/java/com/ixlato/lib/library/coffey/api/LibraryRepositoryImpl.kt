/*
 * Implements the repository on top of the Retrofit service. It converts list and search responses
 * into UI items inside each Single's map step and passes detail responses through untouched.
 * Nothing is cached, so every subscription sends a new request.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.coffey.HealthLibraryCoffeyProvider
import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryContentCardItem
import com.ixlato.lib.milton.compose.CommonLazyItem
import io.reactivex.Single

internal class LibraryRepositoryImpl(
    private val apiService: LibraryApiService,
    private val provider: HealthLibraryCoffeyProvider
) : LibraryRepository {
    override fun getTopics(): Single<List<CommonLazyItem>> {
        return apiService.getTopics()
            .map { it.map { topic -> topic.toResult() } }
    }

    override fun getTopic(topicId: String): Single<LibraryTopicResponse> {
        return apiService.getTopic(topicId)
    }

    override fun getStories(): Single<List<LibraryContentCardItem>> {
        return apiService.getStories()
            .map { it.map { story -> story.toCardItem(provider.baseDomain) } }
    }

    override fun getStory(storyId: String): Single<LibraryStoryResponse> {
        return apiService.getStory(storyId)
    }

    override fun searchStories(query: String): Single<List<CommonLazyItem>> {
        return apiService.searchStories(query)
            .map { it.toDisplayList() }
    }
}
