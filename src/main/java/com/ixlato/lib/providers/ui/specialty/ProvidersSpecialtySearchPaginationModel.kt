/*
 * Pages provider search results for a specialty screen and decides when a change of search
 * parameters must restart paging. The private paging source calls searchProviders with the page
 * number and the parameters' API set, wraps each returned provider in a ProviderSearchItem, and
 * passes hasNext through unchanged. SearchParams builds two sets when it is constructed: one sent
 * to the API and one used only to compare two searches.
 */
package com.ixlato.lib.providers.ui.specialty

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

/**
 * When no paging source is passed, the default one is built from the same apiService this model
 * exposes.
 */
class ProvidersSpecialtySearchPaginationModel(
    val apiService: ProvidersApiService,
    pagerConfig: PaginationModel.PaginationConfig = DEFAULT_CONFIG,
    rxPagingSource: RxPagingSource<CommonLazyItem, SearchParams> = ProviderSpecialtyPagingSource(
        apiService = apiService
    ),
    schedulerForLock: Scheduler
) : PaginationModel<CommonLazyItem, ProvidersSpecialtySearchPaginationModel.SearchParams>(
    paginationConfig = pagerConfig,
    rxPagingSource = rxPagingSource,
    schedulerForLock = schedulerForLock
) {

    private class ProviderSpecialtyPagingSource(private val apiService: ProvidersApiService) : RxPagingSource<CommonLazyItem, SearchParams>() {
        override fun loadSingle(pageNum: Int, otherParams: SearchParams): Single<LoadResult<CommonLazyItem, SearchParams>> {
            return apiService.searchProviders(
                page = pageNum,
                query = otherParams.paramsForApi
            )
                .map { pageResponse ->
                    LoadResult(
                        items = toDisplayItems(pageResponse, otherParams),
                        currentPage = pageNum,
                        hasNext = pageResponse.hasNext,
                        params = otherParams
                    )
                }
        }

        private fun toDisplayItems(pageResponse: ProvidersPageResponse, otherParams: SearchParams): List<CommonLazyItem> {
            // A response with null data gives an empty page, but hasNext is still taken from the
            // response.
            return pageResponse.data?.map {
                ProviderSearchItem(it, otherParams.analyticNameForAddressSearch, otherParams.itemStyle)
            } ?: listOf()
        }
    }

    /**
     * Resets whenever either side is null. Otherwise it resets only when the comparison sets
     * differ. So a new search whose coordinates moved but stayed valid, with the same query,
     * filters and sort value, keeps the loaded pages.
     */
    override var conditionForResettingModel: (SearchParams?, SearchParams?) -> Boolean
        = { previous, other ->
            when {
                previous == null -> true
                other == null -> true
                else -> {
                    val previousComparable = previous.itemsForComparison
                    val otherComparable = other.itemsForComparison
                    previousComparable != otherComparable
                }
            }
        }

    data class SearchParams(
        val specialtyParams: ProviderSpecialtyParams,
        val searchQuery: Set<FilterParamValue>,
        val filters: CommonFilterResult?,
        val itemStyle: ProvidersMainStyle.ProviderMainScreen.ProviderStyle?
    ) {
        companion object {
            /**
             * Key of a synthetic flag that only goes into the comparison set and is never sent to
             * the API.
             */
            private const val KEY_HAVE_COORDS = "key_have_location_coords"
        }

        /*
        location coordinates are left out here; only whether they are valid and the sort param are compared
         */
        val itemsForComparison: Set<FilterParamValue> = mutableSetOf<FilterParamValue>().apply {
            addAll(searchQuery.attemptToRemoveLocationCoordinates())
            val allFilters = filters?.selectedFilters ?: setOf()
            addAll(allFilters)
            // A query whose location cannot be parsed counts the same as one with invalid
            // coordinates: false.
            val hasLocationCoords = searchQuery.attemptLocationParamsParse()?.isValidLocation ?: false
            add(FilterParamBoolean(KEY_HAVE_COORDS, hasLocationCoords))
            // The receiver here is the set being built by apply. At this point it holds the query
            // without coordinates, the selected filters and the flag, so the sort value is derived
            // from that set rather than from searchQuery.
            val sortByLocOrDefault = getSortByLocationParamOrDefault()
            add(sortByLocOrDefault)
        }

        /**
         * Unlike the comparison set, this keeps the full query with its coordinates and adds the
         * specialty value.
         */
        val paramsForApi: Set<FilterParamValue> = mutableSetOf<FilterParamValue>().apply {
            addAll(searchQuery)
            // specialty param
            add(specialtyParams.toApiParamValue())
            filters?.selectedFilters?.let {
                addAll(it)
            }
        }

        /**
         * The same name is passed to every item this search creates.
         */
        val analyticNameForAddressSearch = "provider_specialty_item_action_tap"
    }

    companion object {
        /**
         * Used when the caller supplies no config: 20 items per page from page 1.
         */
        private val DEFAULT_CONFIG = PaginationModel.PaginationConfig(
            pageSize = 20
        )
    }
}
