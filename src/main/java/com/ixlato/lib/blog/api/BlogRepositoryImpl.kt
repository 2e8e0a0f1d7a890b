/*
 * Implements BlogRepository by sending each call to the single-blog or feed endpoint, depending on
 * whether the id is null or empty. Layout style and filter options come as raw strings from
 * SharedNetworkCallsRxWrapper and are parsed with Moshi. Item lists, current filters and filter
 * updates go through BlogApiService. Each successful getItems stores its mapped first page in
 * cachedBlogItems, which getTopBlogItems checks first, so an earlier getItems spares it a request.
 */
package com.ixlato.lib.blog.api

import com.ixlato.lib.blog.api.BlogApiService.Companion.API_BLOG_LAYOUT_ENDPOINT
import com.ixlato.lib.blog.api.BlogApiService.Companion.API_BLOG_LAYOUT_FILTERS_ENDPOINT
import com.ixlato.lib.blog.api.models.BlogFiltersPutBody
import com.ixlato.lib.blog.api.models.BlogStyle
import com.ixlato.lib.blog.api.models.toDisplay
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.text.SimpleDateFormat
import java.util.Locale

internal class BlogRepositoryImpl(
  private val blogApiService: BlogApiService,
  private val blogDisplayDateFormat: SimpleDateFormat = getDisplayDateFormat(),
  private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
  private val moshi: Moshi,
) : BlogRepository {

  /**
   * Keyed by feed id, with null stored under the empty string, so null and "" share one entry;
   * each successful getItems replaces that entry.
   */
  private var cachedBlogItems = mutableMapOf<String, List<BlogDisplayItem>>()

  override fun getBlogStyle(id: String?): Observable<BlogStyle> {
    val endpoint = if (id.isNullOrEmpty()) API_BLOG_LAYOUT_ENDPOINT else getMultiBlogLayoutEndpoint(id)
    return sharedNetworkCallsRxWrapper
      .getAndCacheNetworkCallRxString(endpoint)
      .map { moshi.adapter(BlogStyle::class.java).fromJson(it)!! }
  }

  /**
   * Loads only page 1, converts each item with toDisplay using the shared date format and the
   * given style, and treats a missing data list as empty.
   */
  override fun getItems(id: String?, style: BlogStyle.Screen.BlogItemStyle?) =
    blogApiService.run {
      if (id.isNullOrEmpty()) {
        getItems(page = 1)
      } else {
        getBlogFeedItems(id, page = 1)
      }
    }
      .map { response ->
        response.data?.map { it.toDisplay(blogDisplayDateFormat, style) }.orEmpty()
      }
      .doOnSuccess { blogItems ->
        cachedBlogItems[id ?: ""] = blogItems
      }

  override fun getBlogFeedCardsItems(
    limit: Int,
    id: String,
  ): Single<List<BlogDisplayItem>> {
    // Passes a null style and trims with take(limit), which returns fewer items when the page is
    // shorter, for example limit 5 on 3 items gives 3.
    return getItems(id, null).map { blogItems ->
      blogItems.take(limit)
    }
  }

  override fun getFilterOptions(id: String?): Observable<CommonFilter> {
    val endpoint =
      if (id.isNullOrEmpty()) API_BLOG_LAYOUT_FILTERS_ENDPOINT else getMultiBlogFiltersLayoutEndpoint(id)
    return sharedNetworkCallsRxWrapper
      .getAndCacheNetworkCallRxString(endpoint)
      .map { moshi.adapter(CommonFilter::class.java).fromJson(it)!! }
  }

  override fun getCurrentFilters(id: String?): Single<List<FilterParamValue>> {
    return if (id.isNullOrEmpty()) blogApiService.getCurrentFilters() else blogApiService.getCurrentBlogFeedFilters(id)
  }

  override fun updateSelectedFilters(
    id: String?,
    selectedFilters: Set<FilterParamValue>,
  ): Completable {
    return if (id.isNullOrEmpty()) {
      blogApiService.updateSelectedFilters(
        selectedFilters = BlogFiltersPutBody(
          filters = selectedFilters.toList(),
        ),
      )
    } else {
      blogApiService.updateSelectedBlogFeedFilters(
        id = id,
        selectedFilters = BlogFiltersPutBody(
          filters = selectedFilters.toList(),
        ),
      )
    }
  }

  override fun getTopBlogItems(id: String?, limit: Int): Single<List<BlogDisplayItem>> {
    // An empty cached list counts as a miss, so a feed whose last load returned no items is
    // requested again.
    val cachedBlogItems = cachedBlogItems[id ?: ""].orEmpty()
    return if (cachedBlogItems.isNotEmpty()) {
      return Single.just(cachedBlogItems.take(limit))
    } else {
      getItems(id, null).map { blogItems ->
        blogItems.take(limit)
      }
    }
  }

  companion object {
    /**
     * Formats dates as full month name, two-digit day and four-digit year, for example "March 05,
     * 2021" in an English locale.
     */
    fun getDisplayDateFormat(locale: Locale = Locale.getDefault()) =
      SimpleDateFormat("MMMM dd, yyyy", locale)

    fun getMultiBlogLayoutEndpoint(feedId: String) = "layout_settings/multi_blogs/$feedId"
    fun getMultiBlogFiltersLayoutEndpoint(feedId: String) = "layout_settings/multi_blogs/$feedId/filters"
  }
}
