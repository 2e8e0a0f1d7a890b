/*
 * Supplies paged provider search results: a paging source calls the API with a page number and the
 * merged query and filter params, then wraps each returned provider as a display item carrying the
 * style and analytics name from the params. SearchParams derives two sets from the same input, one
 * sent to the API and one used only to decide whether the pager must restart. The base model gets
 * conditionForResettingModel so that changed coordinate values alone do not reset paging.
 */
package com.ixlato.lib.providers.ui.main

import com.ixlato.lib.milton.LocationParams
import com.ixlato.lib.milton.attemptLocationParamsParse
import com.ixlato.lib.milton.attemptToRemoveLocationCoordinates
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.paging.RxPagingSource
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamBoolean
import com.ixlato.lib.providers.api.ProvidersApiService
import com.ixlato.lib.providers.api.responses.ProvidersPageResponse
import com.ixlato.lib.providers.api.style.ProvidersMainStyle
import com.ixlato.lib.providers.ui.shared.ProviderSearchItem

import io.reactivex.Scheduler
import io.reactivex.Single

class ProvidersMainSearchPaginationModel(
    val apiService: ProvidersApiService,
    pagerConfig: PaginationConfig = DEFAULT_CONFIG,
    rxPagingSource: RxPagingSource<CommonLazyItem, SearchParams> =
        ProviderMainPagingSource(apiService),
    schedulerForLock: Scheduler,
) : PaginationModel<CommonLazyItem, ProvidersMainSearchPaginationModel.SearchParams>(
    pagerConfig,
    rxPagingSource,
    schedulerForLock,
) {

    /**
     * Resets whenever either side is null; otherwise only when the comparison sets differ, so two
     * searches that differ only in coordinate values, both valid or both invalid, keep the loaded
     * pages.
     */
    override var conditionForResettingModel: (SearchParams?, SearchParams?) -> Boolean = { old, another ->
        old == null || another == null || (old.itemsForComparison != another.itemsForComparison)
    }

    private class ProviderMainPagingSource(
        private val apiService: ProvidersApiService
    ) : RxPagingSource<CommonLazyItem, SearchParams>() {
        override fun loadSingle(
            pageNum: Int,
            otherParams: SearchParams
        ): Single<LoadResult<CommonLazyItem, SearchParams>> {
            return apiService
                .searchProviders(pageNum, otherParams.paramsForApi)
                .map {
                    // hasNext comes from the response, so the server decides when paging ends, not
                    // the page size.
                    LoadResult(
                        items = toDisplayItems(it, otherParams),
                        currentPage = pageNum,
                        hasNext = it.hasNext,
                        params = otherParams
                    )
                }
        }

        private fun toDisplayItems(
            response: ProvidersPageResponse,
            otherParams: SearchParams,
        ) : List<CommonLazyItem> {
            // A null data list gives an empty page while hasNext is still read from the response.
            return response.data?.map {
                ProviderSearchItem(
                    apiItem = it,
                    analyticNameForAddressSearch = otherParams.analyticNameForAddressSearch,
                    itemStyles = otherParams.itemStyle,
                )
            } ?: emptyList()
        }
    }

    data class SearchParams(
        val searchQuery: Set<FilterParamValue>,
        val filters: CommonFilterResult?,
        val itemStyle: ProvidersMainStyle.ProviderMainScreen.ProviderStyle?,
    ) {
        val analyticNameForAddressSearch = "provider_main_search_item_action_tap"

        /**
         * Being a set, duplicates between the query and the selected filters collapse to one
         * entry.
         */
        val itemsForComparison: Set<FilterParamValue> =
            buildSet {
                //geo-coords do not participate in comparison,
                //only whether a valid location is present
                addAll(
                    elements = searchQuery.attemptToRemoveLocationCoordinates()
                )
                addAll(
                    elements = filters?.selectedFilters ?: emptySet()
                )
                // If the parsed coordinates are valid the value is true; if nothing parses or they
                // are invalid it is false, so only crossing that boundary changes the comparison.
                val haveGeoCoordsParam = FilterParamBoolean(
                    KEY_HAVE_COORDS,
                    searchQuery.attemptLocationParamsParse()?.isValidLocation ?: false
                )
                add(haveGeoCoordsParam)
                add(getSortByLocationParamOrDefault())
            }

        val paramsForApi: Set<FilterParamValue> =
            buildSet {
                addAll(searchQuery)
                // When filters is null, return@buildSet ends the builder early, leaving only the
                // query params.
                addAll(elements = filters?.selectedFilters ?: return@buildSet)
            }

        companion object {
            private const val KEY_HAVE_COORDS = "key_have_location_coords"
        }
    }

    companion object {
        private val DEFAULT_CONFIG = PaginationConfig(
            pageSize = 20,
            initialPage = 1,
        )
    }
}

/**
 * Falls back to a LocationParams built with nulls and false when none parse, strips coordinates
 * from its API params and takes the first remaining one; first() throws NoSuchElementException if
 * nothing remains.
 */
private fun Set<FilterParamValue>.getSortByLocationParamOrDefault(): FilterParamValue {
    return (this.attemptLocationParamsParse() ?: LocationParams(null, null, false))
        .paramsForApi
        .attemptToRemoveLocationCoordinates()
        .first()
}
