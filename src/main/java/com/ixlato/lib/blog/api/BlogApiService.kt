/*
 * Declares the Retrofit endpoints for blog data, with plain calls under "blogs" and feed-scoped
 * calls under "multi_blogs/{blog_feed_id}". Each returns an Rx Single or Completable that sends
 * its request only when subscribed. The repository chooses the plain or feed variant depending on
 * whether it has a feed id. The companion constants are layout paths that the repository fetches
 * through a separate cached string wrapper, not through this interface.
 */
package com.ixlato.lib.blog.api

import com.ixlato.lib.blog.api.models.BlogFiltersPutBody
import com.ixlato.lib.blog.api.models.BlogItem
import com.ixlato.lib.blog.api.models.BlogPageResponse
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface BlogApiService {

  /**
   * Only the page index is required, and Kotlin callers get itemsPerPage 20 unless they pass
   * another value.
   */
  @CheckReturnValue
  @GET("blogs")
  fun getItems(
    @Query("page") page: Int,
    @Query("itemsPerPage") itemsPerPage: Int = 20,
  ): Single<BlogPageResponse>

  @CheckReturnValue
  @GET("blogs/{id}")
  fun getItem(
    @Path("id") id: String,
  ): Single<BlogItem>

  @CheckReturnValue
  @GET("multi_blogs/{blog_feed_id}")
  fun getBlogFeedItems(
    @Path("blog_feed_id") id: String,
    @Query("page") page: Int,
  ): Single<BlogPageResponse>

  @CheckReturnValue
  @GET("blogs/filters")
  fun getCurrentFilters(): Single<List<FilterParamValue>>

  @CheckReturnValue
  @GET("multi_blogs/{blog_feed_id}/filters")
  fun getCurrentBlogFeedFilters(
    @Path("blog_feed_id") id: String,
  ): Single<List<FilterParamValue>>

  /**
   * Completes without a value on success, and the chosen filters travel in the request body
   * wrapped in BlogFiltersPutBody.
   */
  @CheckReturnValue
  @PUT("blogs/filters")
  fun updateSelectedFilters(
    @Body selectedFilters: BlogFiltersPutBody,
  ): Completable

  @CheckReturnValue
  @PUT("multi_blogs/{blog_feed_id}/filters")
  fun updateSelectedBlogFeedFilters(
    @Path("blog_feed_id") id: String,
    @Body selectedFilters: BlogFiltersPutBody,
  ): Completable

  companion object {
    const val API_BLOG_LAYOUT_ENDPOINT = "layout_settings/blogs"
    const val API_BLOG_LAYOUT_FILTERS_ENDPOINT = "layout_settings/blogs/filters"
  }
}
