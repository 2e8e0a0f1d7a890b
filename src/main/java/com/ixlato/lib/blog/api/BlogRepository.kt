/*
 * Defines the blog operations the UI layer uses, each taking an optional feed id; the
 * implementation treats a null or empty id as the single blog and any other id as a named feed.
 */
package com.ixlato.lib.blog.api

import com.ixlato.lib.blog.api.models.BlogStyle
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface BlogRepository {
  @CheckReturnValue
  fun getBlogStyle(id: String?): Observable<BlogStyle>

  @CheckReturnValue
  fun getItems(id: String?, style: BlogStyle.Screen.BlogItemStyle?): Single<List<BlogDisplayItem>>

  @CheckReturnValue
  fun getBlogFeedCardsItems(
    limit: Int,
    id: String,
  ): Single<List<BlogDisplayItem>>

  @CheckReturnValue
  fun getFilterOptions(id: String?): Observable<CommonFilter>

  @CheckReturnValue
  fun getCurrentFilters(id: String?): Single<List<FilterParamValue>>

  @CheckReturnValue
  fun updateSelectedFilters(id: String?, selectedFilters: Set<FilterParamValue>): Completable

  /**
   * Returns at most limit items, and the implementation may serve them from items an earlier
   * getItems call already loaded.
   */
  @CheckReturnValue
  fun getTopBlogItems(id: String?, limit: Int): Single<List<BlogDisplayItem>>
}
