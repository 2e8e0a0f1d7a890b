/*
 * Pages location search results, deciding when a change of search parameters must restart paging
 * and, when it doesn't, carrying the previous load's location parameters into the next page
 * request. By default the paging source queries the given API service. The source and config are
 * passed to the PaginationModel base along with the scheduler. The reset rule compares the parsed
 * location data and the coordinate-free comparison sets of two Params. onLoadNext checks that rule
 * against lastParam before delegating to the base load.
 */
package com.ixlato.lib.locations.ui.common.paging

import com.ixlato.lib.locations.api.LocationsApiService
import com.ixlato.lib.milton.attemptLocationParamsParse
import com.ixlato.lib.milton.attemptToRemoveLocationParams
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.paging.RxPagingSource
import com.ixlato.lib.milton.paramvalue.updateParams
import io.reactivex.Scheduler
import io.reactivex.Single

class LocationsSearchPaginationModel(
    val apiService: LocationsApiService,
    pagerConfig: PaginationModel.PaginationConfig = DEFAULT_CONFIG,
    rxPagingSource: RxPagingSource<CommonLazyItem, LocationsSearchPaginationSource.Params> = LocationsSearchPaginationSource(
        apiService
    ),
    schedulerForLock: Scheduler
) : PaginationModel<CommonLazyItem, LocationsSearchPaginationSource.Params>(
    pagerConfig,
    rxPagingSource,
    schedulerForLock
) {

    companion object {
        private val DEFAULT_CONFIG =
            PaginationModel.PaginationConfig(50, 1)
    }

    /**
     * Returns true when paging must restart. The cases are checked in order, so a null current
     * wins over everything and a newly valid location wins over the comparison of filter sets.
     */
    override var conditionForResettingModel: (LocationsSearchPaginationSource.Params?, LocationsSearchPaginationSource.Params?) -> Boolean =
        { current, new ->
            val currentParamsToSendToApi = current?.paramsToSendToApi
            val newParamsToSendToApi = new?.paramsToSendToApi
            val currentSearchQueriesParsed =
                currentParamsToSendToApi?.let { it.attemptLocationParamsParse() }
            val newSearchQueriesParsed =
                newParamsToSendToApi?.let { it.attemptLocationParamsParse() }
            when {
                // With no previous params, a reset happens only if new ones arrive, so null
                // followed by null stays false.
                current == null -> {
                    // initial call, triggering a reset for init, but otherwise not important
                    (new != null)
                }
                // Once there were params, losing them always resets.
                new == null -> {
                    true
                }
                ((currentSearchQueriesParsed == null || !currentSearchQueriesParsed.isValidLocation) && (newSearchQueriesParsed != null && newSearchQueriesParsed.isValidLocation)) -> {
                    // a valid location has become available where there was none before
                    true
                }
                (current.itemsForComparison == new.itemsForComparison) -> {
                    // Equal coordinate-free filter sets mean only coordinates, colour or style
                    // changed, so the loaded pages are kept. For example, a moved position with
                    // the same filters does not reset.
                    false
                }
                else -> {
                    // Any other difference in the filters resets.
                    true
                }
            }
        }

    override fun onLoadNext(otherParams: LocationsSearchPaginationSource.Params): Single<List<CommonLazyItem>> {
        // Reuses the reset rule so that location parameters are only carried over while the same
        // search continues.
        val initialLoadNeeded = conditionForResettingModel(lastParam, otherParams)
        if (!initialLoadNeeded) {
            // Parsed from the previous raw searchQueries rather than paramsToSendToApi.
            val locationParams = lastParam?.searchQueries?.let { searchQueries ->
                searchQueries.attemptLocationParamsParse()
            }
            if (locationParams != null) {
                if (locationParams.isLocationSortEnabled) {
                    // Location params in the new queries are replaced by the previous parsed
                    // paramsForApi, so later pages keep the location the search started with even
                    // if the new queries carry other coordinates.
                    val newSearchQueries = otherParams.searchQueries.attemptToRemoveLocationParams()
                    return super.onLoadNext(
                        otherParams.withNewSearchQuery(
                            newSearchQueries.updateParams(locationParams.paramsForApi)
                        )
                    )
                }
            }
        }
        // On a reset, when the previous queries don't parse, or when location sort is off, the new
        // params pass through unchanged.
        return super.onLoadNext(otherParams)
    }
}
