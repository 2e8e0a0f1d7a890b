/*
 * Defines the contract for a Gozio map data repository: refreshing SDK data, reading POIs, indoor
 * state, styles and search results, and keeping search history. Most queries return RxJava
 * `Single`, `Observable` or `Completable` values marked `@CheckReturnValue`, so no work starts
 * until a caller subscribes. A few members are suspend functions, and some of these get Rx
 * wrappers built with `rxSingle`. Lookups that may find nothing wrap their result in `DhOptional`.
 * `GozioResult` condenses the outcome of `updateIfNeeded` into one value.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.api.response.GozioWayfindingStyle
import com.ixlato.lib.gozio.db.model.GozioMapPOI
import com.ixlato.lib.gozio.db.model.GozioSearchResultItem
import com.ixlato.lib.gozio.ui.indoor.IndoorMapPoi
import com.ixlato.lib.gozio.ui.main.GozioMainDetailParams
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.shared.gozio.GozioHistory
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.goziohealth.ips.GZMLocation

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx2.rxSingle

interface GozioRepository {
    /**
     * Sealed with exactly two subtypes, `Error` and `Success`, so a `when` over a `GozioResult`
     * can be exhaustive without an `else` branch.
     */
    sealed class GozioResult {
        companion object {
            /**
             * Builds a [GozioResult] from the provided results: [Success] when every step succeeded, otherwise an
             * [Error] holding an [ErrorType] for each failed step.
             */
            fun buildGozioResult(
                dataSuccess: Boolean,
                assetsSuccess: Boolean,
                navSuccess: Boolean,
                navVoiceSuccess: Boolean,
                poiSuccess: Boolean
            ): GozioResult {
                // Failures are appended in a fixed order (Data, Assets, NavInstructions,
                // NavInstructionsVoice, Pois), whatever order the steps actually ran in; for
                // example, dataSuccess=false and poiSuccess=false gives Error([Data, Pois]).
                val errorTypes = mutableListOf<ErrorType>()

                if (!dataSuccess) errorTypes += ErrorType.Data
                if (!assetsSuccess) errorTypes += ErrorType.Assets
                if (!navSuccess) errorTypes += ErrorType.NavInstructions
                if (!navVoiceSuccess) errorTypes += ErrorType.NavInstructionsVoice
                if (!poiSuccess) errorTypes += ErrorType.Pois

                // The list is empty only when all five flags are true, so this function never
                // builds an `Error` with no error types.
                return if (errorTypes.isEmpty()) Success else Error(errorTypes)
            }
        }

        data class Error(val errorTypes: List<ErrorType>) : GozioResult() {
            /**
             * Computed once at construction. A single error yields its message unchanged. With
             * several errors, the list is reversed and each message is prefixed with a newline, so
             * the text starts with "\n"; for example, [Data, Pois] gives "\nError updating the
             * POIs. \nError updating the Gozio data files for the SDK map".
             */
            val cumulativeErrorMessage: String = if (errorTypes.size == 1) {
                errorTypes.first().errorMessage
            } else {
                errorTypes.asReversed().joinToString("") { "\n${it.errorMessage}" }
            }
        }

        /**
         * A singleton, so every success is the same instance and can be matched with `is` or
         * compared by identity.
         */
        object Success : GozioResult()

        /**
         * Each `errorMessage` is placed verbatim into `cumulativeErrorMessage`, including the
         * trailing ". " on `Pois`.
         */
        enum class ErrorType(val errorMessage: String) {
            Data("Error updating the Gozio data files for the SDK map"),
            Assets("Error updating the Gozio assets (tree.png, etc)"),
            NavInstructions("Error updating the nav instructions"),
            NavInstructionsVoice("Error updating the nav voice instructions"),
            Pois("Error updating the POIs. "),
        }
    }

    /**
     * Checks to see if Gozio has a new version of data + assets and updates if newer data is available
     * @param scheduler The scheduler the work will be run on
     */
    @CheckReturnValue
    fun updateIfNeeded(scheduler: Scheduler): Single<GozioResult>

    /**
     * Returns Gozio filters
     */
    @CheckReturnValue
    fun getGozioFilters(): Observable<CommonFilter?>

    /**
     * Returns a list of Gozio POIs
     * @param gozioStyle Current Gozio style
     */
    @CheckReturnValue
    fun getMapPOIs(gozioStyle: GozioStyle?): Single<List<GozioMapPOI>>

    /**
     * Returns a Gozio POI given its map site, building, floor and key
     */
    @CheckReturnValue
    fun getGozioPoiByMapLocationRx(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String): Single<DhOptional<GozioPoi>>

    /**
     * Returns a Gozio site POI
     */
    @CheckReturnValue
    fun getGozioSitePlaceByMapSiteId(mapSiteId: Int): Single<DhOptional<GozioPoi>>

    /**
     * Gets the Gozio Indoor data for the current userLocation
     */
    @CheckReturnValue
    fun getGozioIndoorData(userLocation: GZMLocation): Single<DhOptional<GozioMainViewModel.State.IndoorData>>

    /**
     * Gets the data needed to properly render Gozio Indoor
     * @param selectedMapLocationSiteId mapLocationSiteId from within Favorites or a Search Result item
     * @param usingDefaultData True if the intent of calling [getGozioIndoorData] is to retrieve the initial indoor state.
     * False if it is to handle desired [selectedMapPoiKey] states within Gozio Indoor
     */
    @CheckReturnValue
    fun getGozioIndoorData(
        selectedMapLocationSiteId: Int,
        selectedMapLocationBuildingId: Int?,
        selectedMapLocationFloorId: Int?,
        selectedMapPoiKey: String?,
        usingDefaultData: Boolean = false
    ): Single<DhOptional<GozioMainViewModel.State.IndoorData>>

    /**
     * Gets the initial Gozio data need to properly render Gozio Indoor, prior to user selecting a search item
     */
    @CheckReturnValue
    fun getDefaultGozioIndoorData(style: GozioStyle?): Single<DhOptional<GozioMainViewModel.State.IndoorData>>

    /**
     * Supplies a `GozioStyle` of the kind that `getMapPOIs`, `getDefaultGozioIndoorData`,
     * `searchGozioPlaces` and the detail methods take as an argument.
     */
    @CheckReturnValue
    fun getGozioStyle(): Single<GozioStyle>

    @CheckReturnValue
    fun getWayfindingStyle(): Single<GozioWayfindingStyle>

    @CheckReturnValue
    fun parseWayfindingAddress(wayfindingPoiId: Int): Single<String>

    /**
     * Returns a list of locations matching a mapSiteId
     */
    @CheckReturnValue
    fun getLocationsByMapSiteId(mapSiteId: Int): Single<List<GozioPoi>>

    /**
     * Returns a location matching a PlaceId
     */
    @CheckReturnValue
    fun getLocationByPlaceId(placeId: Int): Single<DhOptional<GozioPoi>>

    /**
     * Returns a Gozio Place given a GozioPlaceId
     */
    @CheckReturnValue
    fun getGozioPlaceSiteById(id: Int): Single<DhOptional<GozioPoi>>

    @CheckReturnValue
    fun searchGozioPlaces(searchParams: GozioMainViewModel.SearchParams, style: GozioStyle?, userLocation: GZMLocation?): Single<List<GozioSearchResultItem>>

    /**
     * Returns a list of Gozio Indoor POIs for a mapLocationSiteId
     */
    suspend fun getInternalMapPoisByMapLocationSiteId(mapLocationSiteId: Int): List<IndoorMapPoi>
    /**
     * Default bridge, so implementers only need the suspend version. `rxSingle` with no context
     * runs the coroutine on `Dispatchers.Default` when subscribed, turns a thrown exception into
     * `onError`, and cancels the coroutine on disposal.
     */
    fun getInternalMapPoisByMapLocationSiteIdRx(mapLocationSiteId: Int): Single<List<IndoorMapPoi>> = rxSingle { getInternalMapPoisByMapLocationSiteId(mapLocationSiteId) }

    /**
     * Returns a list of Gozio Indoor POIs for a mapSiteId
     */
    suspend fun getInternalMapPoisBySiteId(mapSiteId: Int): List<IndoorMapPoi>
    /**
     * Same bridge as the map-location-site variant: it starts on subscription and runs on
     * `Dispatchers.Default`.
     */
    fun getInternalMapPoisBySiteIdRx(mapSiteId: Int): Single<List<IndoorMapPoi>> = rxSingle { getInternalMapPoisBySiteId(mapSiteId) }

    /**
     * Unlike the other queries, history is exposed as a cold `Flow`, so it must be collected from
     * a coroutine and does nothing until collected.
     */
    @CheckReturnValue
    fun getSearchHistory(): Flow<List<GozioHistory>>

    /**
     * A caller that omits `mapLocationKey` passes null. Overrides inherit this default and cannot
     * declare their own.
     */
    @CheckReturnValue
    fun updateHistory(id: Int, name: String, mapLocationKey: String? = null): Completable

    /**
     * Shares its signature with `getOutdoorPoiDetails`; the caller picks which one to call, and
     * both produce `GozioMainDetailParams`.
     */
    @CheckReturnValue
    fun getIndoorPoiDetails(userLocation: GZMLocation?, gozioPlaceId: Int, gozioStyle: GozioStyle?): Single<GozioMainDetailParams>

    @CheckReturnValue
    fun getOutdoorPoiDetails(userLocation: GZMLocation?, gozioPlaceId: Int, gozioStyle: GozioStyle?): Single<GozioMainDetailParams>

    /**
     * Suspend counterpart of `getGozioPoiByMapLocationRx`, but it returns `GozioPoi` directly
     * rather than a `DhOptional`.
     */
    suspend fun getGozioPoiByMapLocation(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String): GozioPoi?

    /**
     * The three analytic strings are passed alongside the place id and user location when building
     * the `CommonAction`.
     */
    suspend fun getGozioDetailAction(
        userLocation: GZMLocation?,
        placeId: Int,
        analyticName: String?,
        analyticId: String?,
        analyticEventDataName: String?
    ): CommonAction?

    /**
     * Reports the outcome of downloading the given debug capture as a `Boolean`.
     */
    suspend fun downloadDebugPcap(debugPcap: DebugPcapData): Boolean
}
