/*
 * Declares the Retrofit endpoints as relative paths, and each call returns a Single that makes one
 * HTTP request when it is subscribed. The list endpoints return bare arrays, while a single topic,
 * a single story and a search come back as wrapper response objects.
 */
package com.ixlato.lib.library.coffey.api

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface LibraryApiService {

    @GET("GetTopics")
    fun getTopics(): Single<List<LibraryTopic>>

    @CheckReturnValue
    @GET("GetStoriesForTopic/{topicId}")
    fun getTopic(@Path("topicId") topicId: String): Single<LibraryTopicResponse>

    @GET("GetStories")
    fun getStories(): Single<List<LibraryStory>>

    @CheckReturnValue
    @GET("GetStory/{storyId}")
    fun getStory(@Path("storyId") storyId: String): Single<LibraryStoryResponse>

    @CheckReturnValue
    @GET("GetSearchStories")
    fun searchStories(@Query("searchText") query: String): Single<LibrarySearchResponse>
}
