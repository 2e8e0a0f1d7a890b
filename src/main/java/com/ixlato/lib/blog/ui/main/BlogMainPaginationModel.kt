/*
 * Supplies paged blog content to the shared pagination model. A private paging source fetches each
 * page, either from one feed when an id is given or from the general item list otherwise. It then
 * maps the response into display items, using a shared date format and an optional item style. The
 * model class itself only passes the page config, the source and the lock scheduler to
 * PaginationModel.
 */
package com.ixlato.lib.blog.ui.main

import com.ixlato.lib.blog.api.BlogApiService
import com.ixlato.lib.blog.api.models.BlogPageResponse
import com.ixlato.lib.blog.api.models.BlogStyle
import com.ixlato.lib.blog.api.models.toDisplay
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.paging.RxPagingSource
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Scheduler
import io.reactivex.Single
import java.text.SimpleDateFormat
import java.util.Locale

class BlogMainPaginationModel(
    private val apiService: BlogApiService,
    pagerConfig: PaginationModel.PaginationConfig = DEFAULT_CONFIG,
    rxPagingSource: RxPagingSource<CommonLazyItem, Params> = BlogMainPagingSource(apiService),
    schedulerForLock: Scheduler
) :
    PaginationModel<CommonLazyItem, BlogMainPaginationModel.Params>(pagerConfig, rxPagingSource, schedulerForLock) {

    companion object {
        private val DEFAULT_CONFIG = PaginationModel.PaginationConfig(20, 1)
    }

    /**
     * These are the extra load arguments: id chooses the endpoint and style styles each mapped
     * item, and the same instance is returned in every LoadResult.
     */
    data class Params(
        val filters: Set<FilterParamValue>,
        val style: BlogStyle.Screen.BlogItemStyle?,
        val id: String?
    )

    private class BlogMainPagingSource(
        private val apiService: BlogApiService,
        private val blogDisplayDateFormat: SimpleDateFormat = getDisplayDateFormat()
    ) : RxPagingSource<CommonLazyItem, Params>() {

        companion object {
            /**
             * The pattern gives the full month name, a two-digit day and a four-digit year, in the
             * default locale unless another is passed.
             */
            fun getDisplayDateFormat(locale: Locale = Locale.getDefault()) =
                SimpleDateFormat("MMMM dd, yyyy", locale)
        }

        override fun loadSingle(pageNum: Int, otherParams: Params): Single<LoadResult<CommonLazyItem, Params>> {
            // A non-null id sends the request to the feed endpoint; both branches build the result
            // from the same page number and the response's hasNext.
            if (otherParams.id != null) {
                return apiService.getBlogFeedItems(otherParams.id, pageNum).map {
                    LoadResult(
                        it.toDisplayItems(otherParams.style),
                        pageNum,
                        hasNext = it.hasNext,
                        params = otherParams
                    )
                }
            }
            return apiService.getItems(pageNum).map {
                LoadResult(
                    it.toDisplayItems(otherParams.style),
                    pageNum,
                    hasNext = it.hasNext,
                    params = otherParams
                )
            }
        }

        private fun BlogPageResponse.toDisplayItems(blogItemStyle: BlogStyle.Screen.BlogItemStyle?): List<CommonLazyItem> {
            // A null data list gives an empty page rather than an error.
            return data?.map { it.toDisplay(blogDisplayDateFormat, blogItemStyle) } ?: listOf()
        }
    }
}
