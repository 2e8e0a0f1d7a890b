/*
 * Loads one page of location search results from the API service and turns the response into
 * display items styled by the params. Params carries the raw search queries plus a display colour
 * and an item style. Each subtype derives two filter sets from them: a coordinate-free set that
 * the pagination model compares to decide on resets, and the set actually sent to the API.
 * CategoryParams differs from MainParams only in merging its category into both sets.
 * withNewSearchQuery lets the model swap the queries while keeping the other fields.
 */
package com.ixlato.lib.locations.ui.common.paging

import com.ixlato.lib.locations.api.LocationsApiService
import com.ixlato.lib.locations.api.responses.toDisplayList
import com.ixlato.lib.locations.ui.category.LocationCategoryParams
import com.ixlato.lib.locations.ui.category.toSearchParam
import com.ixlato.lib.locations.ui.common.LocationSearchItem
import com.ixlato.lib.milton.attemptLocationParamsParse
import com.ixlato.lib.milton.attemptToRemoveLocationCoordinates
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paging.RxPagingSource
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.updateParam
import io.reactivex.Single

class LocationsSearchPaginationSource<P : LocationsSearchPaginationSource.Params>(
    private val apiService: LocationsApiService
) : RxPagingSource<CommonLazyItem, P>() {

    sealed class Params(
        open val searchQueries: Set<FilterParamValue>,
        open val backgroundColor: CommonColor?,
        open val itemStyle: LocationSearchItem.LocationItemStyle?
    ) {

        /**
         * Search queries without the location coordinates. Compared with the last params to decide
         * whether the model has to be reset.
         */
        abstract val itemsForComparison: Set<FilterParamValue>

        /**
         * Implemented with data class copy, which reruns the property initializers, so both
         * derived sets are recomputed from the new queries.
         */
        abstract fun withNewSearchQuery(newSearchQuery: Set<FilterParamValue>): Params

        /**
         * These filters are sent to searchLocations for every page of this search.
         */
        abstract val paramsToSendToApi: Set<FilterParamValue>

        data class MainParams(
            override val searchQueries: Set<FilterParamValue>,
            override val backgroundColor: CommonColor?,
            override val itemStyle: LocationSearchItem.LocationItemStyle?
        ) : Params(searchQueries, backgroundColor, itemStyle) {
            // Computed once at construction, because searchQueries is immutable.
            override val itemsForComparison: Set<FilterParamValue> =
                searchQueries.attemptToRemoveLocationCoordinates()

            override val paramsToSendToApi: Set<FilterParamValue> =
                searchQueries.let { currentParams ->
                    val currentParsedParams = currentParams.attemptLocationParamsParse()
                    // Coordinates are dropped only when parsing succeeds and location sort is off.
                    // When sorting by location, or when the queries don't parse, the queries are
                    // sent as given.
                    if (currentParsedParams != null && !currentParsedParams.isLocationSortEnabled) {
                        currentParams.attemptToRemoveLocationCoordinates()
                    } else {
                        currentParams
                    }
                }

            override fun withNewSearchQuery(newSearchQuery: Set<FilterParamValue>): Params {
                return this.copy(searchQueries = newSearchQuery)
            }
        }

        data class CategoryParams(
            val categoryParams: LocationCategoryParams,
            override val searchQueries: Set<FilterParamValue>,
            override val backgroundColor: CommonColor?,
            override val itemStyle: LocationSearchItem.LocationItemStyle?
        ) : Params(searchQueries, backgroundColor, itemStyle) {
            /**
             * The category search param is applied after the coordinates are removed, so a change
             * of category counts as a different search while a coordinate change alone does not.
             */
            override val itemsForComparison: Set<FilterParamValue> =
                searchQueries.attemptToRemoveLocationCoordinates().updateParam(
                    categoryParams.toSearchParam()
                )

            override val paramsToSendToApi: Set<FilterParamValue> =
                searchQueries.updateParam(categoryParams.toSearchParam()).let { currentParams ->
                    val currentParsedParams = currentParams.attemptLocationParamsParse()
                    if (currentParsedParams != null && !currentParsedParams.isLocationSortEnabled) {
                        currentParams.attemptToRemoveLocationCoordinates()
                    } else {
                        currentParams
                    }
                }

            override fun withNewSearchQuery(newSearchQuery: Set<FilterParamValue>): Params {
                return this.copy(searchQueries = newSearchQuery)
            }
        }
    }

    override fun loadSingle(
        pageNum: Int,
        otherParams: P
    ): Single<RxPagingSource.LoadResult<CommonLazyItem, P>> {
        // Each page is a fresh request with the same derived filters; only pageNum changes between
        // calls.
        return apiService.searchLocations(
            pageNum,
            otherParams.paramsToSendToApi
        ).map {
            // A null data body gives an empty item list rather than an error. previousPage records
            // the page just loaded, hasNext comes from the response, and the same params are
            // returned for the next load.
            RxPagingSource.LoadResult(
                items = it.data?.toDisplayList(
                    backgroundColor = otherParams.backgroundColor,
                    style = otherParams.itemStyle
                ).orEmpty(),
                currentPage = pageNum,
                hasNext = it.hasNext,
                params = otherParams
            )
        }
    }
}
