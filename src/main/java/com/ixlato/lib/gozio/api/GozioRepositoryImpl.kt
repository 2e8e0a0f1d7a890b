/*
 * Implements GozioRepository by combining a remote API, a manifest service, a shared local POI
 * store and SharedPreferences. Most reads call suspend functions of the shared repository and
 * expose them as RxJava Singles through rxSingle, wrapping nullable results in DhOptional because
 * a Single cannot emit null. Data refresh compares remote last-updated timestamps against values
 * kept in SharedPreferences, so a download runs only when it is forced, has never run, or the
 * timestamp changed. Distances for search results and detail screens try a POI's default
 * destination first, then the POI itself, then its parent, and the detail action chooses between
 * launching wayfinding and showing an address. The mapping helpers at the end of the file turn POI,
 * search and indoor data into list rows, sorted results and map identifiers.
 */
package com.ixlato.lib.gozio.api

import android.content.SharedPreferences
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMPlaceMapId
import com.goziohealth.map.GZMPoiDistance
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.toAction
import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.GozioActions
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.api.response.GozioWayfindingStyle
import com.ixlato.lib.gozio.db.model.GozioMapPOI
import com.ixlato.lib.gozio.db.model.GozioSearchResultItem
import com.ixlato.lib.gozio.db.model.toGozioPlaceEntry
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.ixlato.lib.gozio.ui.floors.toMapBuilding
import com.ixlato.lib.gozio.ui.indoor.IndoorMapPoi
import com.ixlato.lib.gozio.ui.main.GozioMainDetailParams
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel
import com.ixlato.lib.gozio.ui.main.getDetailParamDistanceInfo
import com.ixlato.lib.gozio.ui.toMapPoi
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingParams
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.common.list.ListItemIconTextContent
import com.ixlato.lib.milton.common.list.ListItemTextContent
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.shared.gozio.GozioHistory
import com.ixlato.lib.shared.gozio.GozioSharedRepository
import com.ixlato.lib.shared.gozio.model.GozioIndoorData
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.ixlato.lib.shared.gozio.model.poi.actionLinkList
import com.ixlato.lib.shared.gozio.model.poi.defaultDestinationPlaceId
import com.ixlato.lib.shared.gozio.model.poi.detailImageUrl
import com.ixlato.lib.shared.gozio.model.poi.displayAddress
import com.ixlato.lib.shared.gozio.model.poi.displayGeo
import com.ixlato.lib.shared.gozio.model.poi.formattedDisplayAddress
import com.ixlato.lib.shared.gozio.model.poi.mapLocationBuildingId
import com.ixlato.lib.shared.gozio.model.poi.mapLocationFloorId
import com.ixlato.lib.shared.gozio.model.poi.mapLocationKey
import com.ixlato.lib.shared.gozio.model.poi.mapLocationSiteId
import com.ixlato.lib.shared.gozio.model.poi.parentId
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Holds no mutable state of its own; the only persisted state is the last-updated timestamps
 * written to sharedPreferences by checkAndUpdate.
 */
class GozioRepositoryImpl(
    private val apiService: GozioApiService,
    internal val gozioManifestService: GozioManifestService,
    internal val gozioSharedRepository: GozioSharedRepository,
    private val sharedPreferences: SharedPreferences,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val moshi: Moshi,
) : GozioRepository {

    companion object {
        /**
         * Emitted by getIndoorPoiDetails when the requested place id has no POI, so subscribers
         * always get a value rather than an error.
         */
        private val FALLBACK_MAIN_DETAIL_PARAMS = GozioMainDetailParams.EMPTY

        // Last updated timestamps for data request
        private const val KEY_DATA_LAST_UPDATED = "key_data_last_updated"
        private const val KEY_PLACES_LAST_UPDATED = "key_places_last_updated"
        private const val KEY_ASSETS_LAST_UPDATED = "key_assets_last_updated"
        private const val KEY_NAV_LAST_UPDATED = "key_nav_last_updated"
        private const val KEY_NAV_VOICE_LAST_UPDATED = "key_nav_voice_last_updated"

        /**
         * Maximum number of history entries requested from the shared repository by
         * getSearchHistory.
         */
        private const val HISTORY_LIMIT = 7
    }

    /**
     * Location fields resolved for an indoor POI, possibly taken from its default destination
     * place instead of the POI itself.
     */
    internal data class IndoorPoiIntermediary(
        val originalPlace: GozioPoi,
        val siteId: Int?,
        val buildingId: Int?,
        val floorId: Int?,
        val mapKey: String?
    ) {
        /**
         * Each field falls back separately: with a destination whose siteId is 3 but floorId is
         * null, siteId becomes 3 while floorId comes from originalPlace, so the result can mix the
         * two POIs. With no destination, every field comes from originalPlace.
         */
        constructor(originalPlace: GozioPoi, defaultDestPlaceForOther: GozioPoi?) : this(
            originalPlace,
            siteId = defaultDestPlaceForOther?.mapLocationSiteId ?: originalPlace.mapLocationSiteId,
            buildingId = defaultDestPlaceForOther?.mapLocationBuildingId ?: originalPlace.mapLocationBuildingId,
            floorId = defaultDestPlaceForOther?.mapLocationFloorId ?: originalPlace.mapLocationFloorId,
            mapKey = defaultDestPlaceForOther?.mapLocationKey ?: originalPlace.mapLocationKey
        )
    }

    /**
     * The local POI list is read first because toForceUpdateFlag turns it into the flag that
     * handleGozioData uses to force a places refresh; only after that is the remote data request
     * made.
     */
    override fun updateIfNeeded(scheduler: Scheduler): Single<GozioRepository.GozioResult> {
        return rxSingle { gozioSharedRepository.getAllGozioPlaces() }
            .map { it.isEmpty() }
            .flatMap { needToForceUpdateGozioPlaces ->
                apiService.getGozioData()
                    .flatMap(UpdateIfNeededMapper(this, needToForceUpdateGozioPlaces, scheduler))
            }
    }

    /**
     * Returns false when inputs are invalid or the download or action fails, and true when no
     * update is needed or the action succeeded. The timestamp is written to sharedPreferences only
     * through doOnSuccess, after the download chain completes.
     */
    internal fun checkAndUpdate(
        lastUpdated: Long?,
        sourceUrl: String?,
        keyPrefsLastUpdated: String,
        forceUpdate: Boolean = false,
        action: (rawData: ResponseBody) -> Single<Boolean>
    ): Single<Boolean> {
        // A null or negative timestamp, or a null or empty URL, skips the download and yields
        // false.
        if (timestampIsValid(lastUpdated)
            && sourceUrl?.isNotEmpty() == true) {
            // Update if forced, or if not previously updated, or the stored timestamp differs
            // from the new one
            if (forceUpdate || sharedPreferences.getLong(keyPrefsLastUpdated, -1) < 0
                    || lastUpdated != sharedPreferences.getLong(keyPrefsLastUpdated, -1)) {
                // Example: stored value 150 and lastUpdated 200 differ, so the file is downloaded,
                // passed to action, and 200 is stored. A missing key reads as -1, which also
                // triggers the download.
                return apiService.downloadFileRx(sourceUrl)
                    .flatMap { response -> response.body()?.let { action(it) } ?: Single.just(false) }
                    .onErrorReturn {
                        // Download or action errors are logged and turned into false, so the
                        // returned Single does not fail.
                        Timber.e(it)
                        false
                    }
                    .doOnSuccess {
                    // lastUpdated is non-null here because timestampIsValid passed, so the -1
                    // fallback does not apply on this path.
                    if (it) sharedPreferences.edit().putLong(keyPrefsLastUpdated, lastUpdated ?: -1).apply()
                }
            } else {
                // Timestamp matches the stored one and no force was requested; control falls
                // through to return true.
                Timber.d("No need to update data for $sourceUrl")
            }
        } else {
            Timber.d("Invalid inputs for gozio data")
            return Single.just(false)
        }

        return Single.just(true)
    }

    /**
     * Zero counts as valid; only null or negative values are rejected, and each rejection is
     * logged.
     */
    private fun timestampIsValid(timestamp: Long?): Boolean {
        return (timestamp != null && timestamp >= 0).also {
            if (!it) Timber.d("Invalid last updated time of $timestamp")
        }
    }

    /**
     * Skips the network entirely when the manifest service reports the pcap as already downloaded.
     */
    override suspend fun downloadDebugPcap(debugPcap: DebugPcapData): Boolean {
        return if (gozioManifestService.pcapAlreadyDownloaded())
            true
        else
            withContext(Dispatchers.IO) {
                // The Rx chain is run with blockingGet on the IO dispatcher so the suspend caller
                // does not block the main thread; a failure in download, conversion or save is
                // thrown to the caller.
                apiService.downloadFileRx(debugPcap.filePath)
                        .flatMap { response ->
                            response.body()?.let {
                                gozioManifestService.copyResponseBodyToInternalStorage(it, "debug_pcap.pcap", isPcap = true)
                            } ?: Single.just(false)
                        }
                        .blockingGet()
            }
    }

    override  fun getGozioStyle(): Single<GozioStyle> = apiService.getGozioStyle()

    override  fun getGozioFilters():Observable<CommonFilter?> {
        // The filter JSON comes from a cached network call by path and is parsed with Moshi into
        // CommonFilter on each emission.
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString("layout_settings/gozio_wayfinding/filter")
            .map { moshi.adapter(CommonFilter::class.java).fromJson(it) }
    }

    override fun getSearchHistory(): Flow<List<GozioHistory>> {
        return gozioSharedRepository.getHistory(HISTORY_LIMIT)
    }

    /**
     * Only the first search query value is used as the text, an empty string when there is none,
     * together with the selected suggested search category if any.
     */
    override fun searchGozioPlaces(
        searchParams: GozioMainViewModel.SearchParams,
        style: GozioStyle?,
        userLocation: GZMLocation?
    ): Single<List<GozioSearchResultItem>> {
        return rxSingle {
            val suggestedSearch = searchParams.selectedSuggestedSearch
            val category = suggestedSearch?.category
            val searchText : FilterParamValue? = searchParams.searchQuery.firstOrNull()

            gozioSharedRepository.searchGozioPois(
                category,
                searchText?.value?.toString() ?: ""
            ).map { searchItem ->
                val distance = gozioSharedRepository.getGozioPoiById(searchItem.id)?.let {
                    getGzmPoiDistance(it, userLocation)
                }
                // Result entries are built with the optional style parts, and then sorted
                // according to searchParams.
                searchItem.toGozioPlaceEntry(
                    userLocation,
                    distance,
                    style?.sharedStyles?.searchItemInfoStyle,
                    style?.sharedStyles?.searchItemDistanceStyle,
                    style?.detailIcons?.travelCar,
                    style?.detailIcons?.travelWalk
                )
            }.sort(searchParams)
        }
    }

    override fun getMapPOIs(gozioStyle: GozioStyle?): Single<List<GozioMapPOI>> {
        return rxSingle {
            // Places lacking either latitude or longitude are dropped, so every emitted map POI
            // has real coordinates.
            gozioSharedRepository.getMapPOIs().map { place ->
                if (place.displayGeo?.lat != null && place.displayGeo?.lon != null) {
                    GozioMapPOI(place.id, place.name, place.displayGeo?.lat ?: 0.0, place.displayGeo?.lon ?: 0.0)
                } else {
                    null
                }
            }.filterNotNull()
        }
    }

    /**
     * The save result is discarded; only completion or failure is reported.
     */
    override fun updateHistory(id: Int, name: String, mapLocationKey: String?): Completable {
        return rxSingle {
            gozioSharedRepository.savePoiToHistory(id, name, mapLocationKey)
        }.ignoreElement()
    }

    override fun getGozioSitePlaceByMapSiteId(mapSiteId: Int): Single<DhOptional<GozioPoi>> {
        return rxSingle {
            DhOptional(gozioSharedRepository.getGozioPlaceByMapLocationSiteId(mapSiteId))
        }
    }

    /**
     * Uses the location's site, building and floor with no selected map key and marks the data as
     * not default.
     */
    override fun getGozioIndoorData(userLocation: GZMLocation): Single<DhOptional<GozioMainViewModel.State.IndoorData>> {
        return getGozioIndoorData(
            userLocation.siteId,
            userLocation.buildingId,
            userLocation.floorId,
            null,
            usingDefaultData = false
        )
    }

    override fun getGozioIndoorData(
        selectedMapLocationSiteId: Int,
        selectedMapLocationBuildingId: Int?,
        selectedMapLocationFloorId: Int?,
        selectedMapPoiKey: String?,
        usingDefaultData: Boolean
    ): Single<DhOptional<GozioMainViewModel.State.IndoorData>> {
        // Null building or floor ids are passed down as -1; a missing result becomes an empty
        // DhOptional.
        return rxSingle {
            DhOptional(
                gozioSharedRepository.getGozioIndoorData(
                    selectedMapLocationSiteId,
                    selectedMapLocationBuildingId ?: -1,
                    selectedMapLocationFloorId ?: -1
                )?.let {
                    // Map POIs are loaded for the mapSiteId of the returned current map data, not
                    // for the requested site id.
                    it.toInternalIndoorData(
                        getInternalMapPoisByMapLocationSiteId(it.currentMapData.mapSiteId),
                        usingDefaultIndoorData = usingDefaultData
                    )
                }
            )
        }
    }

    override fun getDefaultGozioIndoorData(style: GozioStyle?): Single<DhOptional<GozioMainViewModel.State.IndoorData>> {
        return rxSingle { loadDefaultGozioIndoorData(style) }
    }

    override fun getWayfindingStyle(): Single<GozioWayfindingStyle> {
        return apiService.getWayfindingStyle()
    }

    private fun getIndoorIntermediary(gozioPoi: GozioPoi): Single<IndoorPoiIntermediary> {
        return rxSingle {
            loadIndoorIntermediary(gozioPoi)
        }
    }

    override fun getIndoorPoiDetails(
        userLocation: GZMLocation?,
        gozioPlaceId: Int,
        gozioStyle: GozioStyle?
    ): Single<GozioMainDetailParams> {
        // The POI lookup is wrapped in DhOptional so a missing POI can be handled inside flatMap
        // instead of failing the Single.
        return rxSingle { DhOptional(gozioSharedRepository.getGozioPoiById(gozioPlaceId)) }
            .flatMap { gozioPoiOptional ->
                gozioPoiOptional.item?.let { gozioPoi ->
                    val intermediarySource = getIndoorIntermediary(gozioPoi)
                    // Both sources start when the zip is subscribed; the zip emits once both
                    // succeed and fails if either fails.
                    val details = rxSingle { loadIndoorPoiDistance(gozioPoi, userLocation) }
                    Single.zip(
                        intermediarySource,
                        details
                    ) { intermediary, indoorDetails ->
                        IndoorPoiDetailParamsMapper(
                            gozioStyle,
                            userLocation,
                            gozioPlaceId,
                            gozioPoi
                        )(intermediary, indoorDetails)
                    }

                } ?: Single.just(FALLBACK_MAIN_DETAIL_PARAMS)
            }
    }

    override fun getGozioPoiByMapLocationRx(
        mapSiteId: Int,
        mapBuildingId: Int,
        mapFloorId: Int,
        mapKey: String
    ): Single<DhOptional<GozioPoi>> {
        return rxSingle { DhOptional(getGozioPoiByMapLocation(mapSiteId, mapBuildingId, mapFloorId, mapKey)) }
    }

    override suspend fun getGozioPoiByMapLocation(
        mapSiteId: Int,
        mapBuildingId: Int,
        mapFloorId: Int,
        mapKey: String
    ): GozioPoi? {
        return gozioSharedRepository.getGozioPoiByMapLocation(mapSiteId, mapBuildingId, mapFloorId, mapKey)
    }

    // Travel info from the user's location to the POI's place map id, or to its display
    // coordinates when no route to the place map id is found.
    private fun getTravelDistance(
        gozioPoi: GozioPoi,
        userLocation: GZMLocation?
    ): GZMPoiDistance? {
        return GozioRouteWrapper.getTravelInfo(
            userLocation,
            gozioPoi.gzmPlaceMapId()
        ) ?:
        // No route to the place map id, therefore the POI's coordinates will be used
        GozioRouteWrapper.getTravelInfo(
            userLocation,
            gozioPoi.displayGeo?.lat,
            gozioPoi.displayGeo?.lon
        )
    }

    /**
     * Order of attempts: the POI's default destination place, then the POI itself, then its
     * parent. An absent destination or parent id is looked up as -1, and null is returned when
     * every attempt yields null.
     */
    internal suspend fun getGzmPoiDistance(
        gozioPoi: GozioPoi,
        userLocation: GZMLocation?
    ): GZMPoiDistance? {
        val destinationPlaceId = gozioPoi.defaultDestinationPlaceId
        val maybeDestinationPlace = gozioSharedRepository.getGozioPoiById(destinationPlaceId ?: -1)

        // Try to get a good route to an explicit destination point if tagged in this POI
        return if (maybeDestinationPlace != null) {
            getTravelDistance(maybeDestinationPlace, userLocation) ?:
            getTravelDistance(gozioPoi, userLocation)
        } else {
            getTravelDistance(gozioPoi, userLocation)
        } ?:
        // Attempt at this point is to look up the parent site of an indoor POI that might not have
        // an explicitly-tagged destination point
        gozioSharedRepository.getGozioPoiById(gozioPoi.parentId ?: -1)
            ?.let { getTravelDistance(it, userLocation) }
    }

    override fun getOutdoorPoiDetails(
        userLocation: GZMLocation?,
        gozioPlaceId: Int,
        gozioStyle: GozioStyle?
    ): Single<GozioMainDetailParams> {
        return rxSingle {
            // An unknown place id yields GozioMainDetailParams.EMPTY instead of an error.
            gozioSharedRepository.getGozioPoiById(gozioPlaceId)?.let { gozioPoi ->
                // Travel distance prefers the default destination POI, then this POI itself,
                // then its parent site
                val distance = getGzmPoiDistance(gozioPoi, userLocation)

                val header = gozioPoi.getHeader(gozioStyle?.sharedStyles?.searchItemHeaderStyle)
                val details = gozioPoi.getDetails(
                    gozioStyle,
                    "gozio_detail_action_tap_outdoor",
                    gozioPlaceId.toString(),
                    gozioPoi.name
                )
                // Distance info is null whenever the user location is unknown, even if a distance
                // was found.
                val distanceInfo = userLocation?.getDetailParamDistanceInfo(
                    distance, gozioStyle
                )
                // lastRefresh records the build time in milliseconds, so each call produces a
                // fresh value.
                GozioMainDetailParams(
                    poiId = gozioPlaceId,
                    header = header,
                    content = details,
                    distanceInfo = distanceInfo,
                    bottomButton = gozioStyle?.outdoor?.bottomButton?.copy(
                        action = GozioActions.GozioMainDetailNavigationClick(gozioPlaceId)
                    ),
                    sheetBackgroundColor = gozioStyle?.bottomSheetBackground,
                    detailImageUrl = gozioPoi.detailImageUrl,
                    timestamp = System.currentTimeMillis()
                )
            } ?: GozioMainDetailParams.EMPTY
        }
    }

    /**
     * Returns a wayfinding launch action when possible, otherwise the address action, which can
     * itself be null when no formatted address exists.
     */
    override suspend fun getGozioDetailAction(
        userLocation: GZMLocation?,
        placeId: Int,
        analyticName: String?,
        analyticId: String?,
        analyticEventDataName: String?
    ): CommonAction? {
        val maybePoi = gozioSharedRepository.getGozioPoiById(placeId)

        // Prefer the POI's default destination place when one exists
        val destinationPlaceId = maybePoi?.defaultDestinationPlaceId
        // When there is no default destination, or it cannot be found, the original POI is used.
        val poi = gozioSharedRepository.getGozioPoiById(destinationPlaceId ?: -1)
            ?: maybePoi

        val formatted = gozioSharedRepository.getGozioPoiDisplayAddress(poi?.id ?: -1, true)
        val address = formatted?.toDhAddressFormatter()?.toAction(
            analyticName = analyticName,
            analyticId = analyticId,
            analyticEventDataName = analyticEventDataName
        )

        // Without a user location, a resolved POI or a valid indoor position, only the address
        // action is offered.
        if (userLocation == null ||
            poi == null ||
            !userLocation.validIPS) {

            return address
        }
        val defaultDestinationPoi = poi
        // User has valid location info; launch wayfinding only if the route is fully walkable
        return GozioRouteWrapper.getTravelInfo(
            userLocation,
            defaultDestinationPoi.gzmPlaceMapId()
        )?.takeIf { it.isFullyWalkable() }?.let {
            // Missing site, building or floor ids become -1 so the following check can reject
            // them.
            GozioActions.LaunchWayfinding(
                GozioWayfindingParams.WayfindingEnd(
                    defaultDestinationPoi.id,
                    defaultDestinationPoi.mapLocationSiteId ?: -1,
                    defaultDestinationPoi.mapLocationBuildingId ?: -1,
                    defaultDestinationPoi.mapLocationFloorId ?: -1,
                    defaultDestinationPoi.mapLocationKey
                )
            ).takeIf {
                // Example: a destination with a null floor id gives toFloorId -1, so wayfinding is
                // dropped and the address action is returned; the same happens when the route is
                // not fully walkable.
                it.paramsWayfindingEnd.toSiteId != -1
                        && it.paramsWayfindingEnd.toBuildingId != -1
                        && it.paramsWayfindingEnd.toFloorId != -1
            } ?: address
        } ?: address
    }

    override fun getLocationByPlaceId(placeId: Int): Single<DhOptional<GozioPoi>> {

        return rxSingle {
            DhOptional(gozioSharedRepository.getGozioPoiById(placeId))
        }
    }

    override fun getLocationsByMapSiteId(mapSiteId: Int): Single<List<GozioPoi>> {
        return rxSingle {
            gozioSharedRepository.getGozioPoisWithMatchingMapLocationSiteId(mapSiteId)
        }
    }

    override fun getGozioPlaceSiteById(id: Int): Single<DhOptional<GozioPoi>> {
        return rxSingle {
            // A null result gives an empty DhOptional.
            DhOptional(gozioSharedRepository.getGozioPlaceByMapLocationSiteId(id))
        }
    }

    /**
     * Climbs at most two parent links: the loop checks the POI and its parent, and the check after
     * the loop handles the grandparent. Example: POI 10 with an empty address and parent 5 with a
     * non-empty address returns the parent's address in the second pass. A missing POI or no
     * address anywhere yields an empty string.
     */
    override fun parseWayfindingAddress(wayfindingPoiId: Int): Single<String> {
        return rxSingle {
            var poi: GozioPoi? = gozioSharedRepository.getGozioPoiById(wayfindingPoiId)
            for (i in 0..1) {
                if (poi != null) {
                    poi.formattedDisplayAddress?.let { address ->
                         if (address.isNotEmpty()) {
                             return@rxSingle address
                         }
                    }
                    // A POI with no parent id is looked up as -1.
                    poi = gozioSharedRepository.getGozioPoiById((poi.parentId ?: -1))
                }
            }
            poi?.formattedDisplayAddress?.let { address ->
                if (address.isNotEmpty())
                return@rxSingle address
            }
            ""
        }
    }

    /**
     * The argument is looked up as a POI id and must resolve to a GozioSitePoi; its mapLocation's
     * mapSiteId, or -1 when absent, selects the map POIs. Anything else yields an empty list.
     */
    override suspend fun getInternalMapPoisBySiteId(mapSiteId: Int): List<IndoorMapPoi> {
        return gozioSharedRepository.getGozioPoiById(mapSiteId)?.let { site ->
            (site as? GozioSitePoi)
        }?.let { sitePoi ->
            getInternalMapPoisByMapLocationSiteId(sitePoi.mapLocation?.mapSiteId ?: -1)
        } ?: emptyList()
    }

    /**
     * Places whose toMapPoi conversion returns null are left out of the result.
     */
    override suspend fun getInternalMapPoisByMapLocationSiteId(mapLocationSiteId: Int): List<IndoorMapPoi> {
        return gozioSharedRepository.getGozioPoisWithMatchingMapLocationSiteId(mapLocationSiteId)
            .mapNotNull { place ->
                place.toMapPoi()
            }
    }
}

internal fun GozioPoi.getHeader(
    headerTextStyle: CommonTextStyle?,
    overrideHeaderText: String? = null
): CommonLazyItem? {
    // Returns null whenever the POI name is empty, even if overrideHeaderText is given; otherwise
    // a non-null override replaces the name as the shown text.
    return ListItemTextContent(
        content = CommonText(
            value = overrideHeaderText ?: this.name,
            style = headerTextStyle
        )
    ).takeIf {
        this.name.isNotEmpty()
    }
}

internal fun GozioPoi.getDetails(
    style: GozioStyle?,
    analyticName: String?,
    analyticId: String?,
    analyticEventDataName: String?,
): List<CommonLazyItem> {
    val items = mutableListOf<CommonLazyItem>()

    // The address row needs both a DisplayAddress and a non-empty formattedDisplayAddress. The
    // formatter only feeds the tap action (with lat/lon when present), while the visible text is
    // the preformatted string.
    val address = this.displayAddress?.toDhAddressFormatter()?.takeIf {
        !this.formattedDisplayAddress.isNullOrEmpty()
    }
    if (address != null) {
        items.add(ListItemIconTextContent(
            content = CommonText(
                value = this.formattedDisplayAddress,
                style = style?.sharedStyles?.detailItemTextStyleAction
            ),
            action = address.toAction(
                latitude = this.displayGeo?.lat?.toString(),
                longitude = this.displayGeo?.lon?.toString(),
                analyticName = analyticName,
                analyticId = analyticId,
                analyticEventDataName = analyticEventDataName
            ),
            icon = style?.detailIcons?.address
        ))
    }

    // Call-link rows go between the address row and the description row, so this call's position
    // sets the on-screen order.
    items.addAll(this.actionLinkList.parseActionItems(style))

    // The description row is built first and then kept only if the description is non-null and
    // non-empty.
    val description = ListItemTextContent(
        content = CommonText(
            value = this.description,
            style = style?.sharedStyles?.detailItemTextStyle
        )
    ).takeIf {
        !this.description.isNullOrEmpty()
    }

    if (description != null) {
        items.add(description)
    }

    return items
}

private fun List<GozioPoi.ActionLink>.parseActionItems(
    style: GozioStyle?
): List<CommonLazyItem> {
    // A link is kept only if it yields an action and has a non-empty label. Because parseOutAction
    // returns null for anything that is not a call item, only labelled call links become rows.
    return this.mapNotNull { actionLink ->
        ListItemIconTextContent(
            "icon_text_content",
            content = CommonText(
                value = actionLink.label,
                style = style?.sharedStyles?.detailItemTextStyleAction
            ),
            action = actionLink.parseOutAction(),
            icon = actionLink.getDetailIcon(style)
        ).takeIf {
            it.action != null && it.content?.value.isNullOrEmpty().not()
        }
    }
}

/**
 * GozioSortOrder.parseFromFilter receives the first filter keyed "order", or null if there is
 * none.
 */
fun List<GozioSearchResultItem>.sort(params: GozioMainViewModel.SearchParams): List<GozioSearchResultItem> {
    val filter = params.selectedFilters.firstOrNull { it.key == "order" }

    return when (GozioSortOrder.parseFromFilter(filter)) {
        GozioSortOrder.DISTANCE -> {
            // Items with a known distance come first (walkable before non-walkable), then the rest by name
            val walkableWithDistance =
                this.filter { it.distanceFromUserInFeet != null }
                    .sortedBy { it.distanceFromUserInFeet }

            // Kotlin's filter keeps the order it is given, and sortedBy is stable, so each group
            // stays sorted by distance. For example, A 300 ft walkable, B 100 ft not walkable, C
            // 200 ft walkable and D with no distance come out as C, A, B, D.
            walkableWithDistance.filter { it.isFullyWalkable } +
                walkableWithDistance.filter { it.isFullyWalkable.not() } +
                this.filter { it.distanceFromUserInFeet == null }.sortedBy { it.name?.value }
        }
        GozioSortOrder.ALPHABETICAL -> {
            // sortedBy treats a null name as smallest, so unnamed items come first.
            this.sortedBy { it.name?.value }
        }
    }
}

fun GozioPoi.DisplayAddress.toDhAddressFormatter(): DhAddressFormatter {
    return DhAddressFormatter(
        street = street,
        city = city,
        state = state,
        zip = zipcode
    )
}

/**
 * Only call items produce an action, and the link's url is used as the phone number. Every other
 * link gives null, which parseActionItems then drops.
 */
fun GozioPoi.ActionLink.parseOutAction(): CommonAction? =
    takeIf { it.isCallItem }?.let {
        DhPhoneFormatter(inputNumber = url).toAction()
    }

fun GozioPoi.ActionLink.getDetailIcon(style: GozioStyle?): CommonImage? {
    // The phone icon is used only for call items when a style is present; every other case gives
    // no icon.
    return if (isCallItem && style != null) {
        style.detailIcons?.phone
    } else {
        null
    }
}

/**
 * Each POI kind fills only the ids it carries. A site sets only the site id. A building adds the
 * building id. Onsite and landmark POIs add the floor id and mapKey. Missing values, and any other
 * POI type, become -1 or null.
 */
private fun GozioPoi.gzmPlaceMapId(): GZMPlaceMapId =
    when (this) {
        is GozioSitePoi -> GZMPlaceMapId(
            mapLocation?.mapSiteId ?: -1, -1, -1, null
        )
        is GozioBuildingPoi -> GZMPlaceMapId(
            mapLocation?.mapSiteId ?: -1,
            mapLocation?.mapBuildingId ?: -1, -1, null
        )
        is GozioOnsitePoi -> GZMPlaceMapId(
            mapLocation?.mapSiteId ?: -1,
            mapLocation?.mapBuildingId ?: -1,
            mapLocation?.mapFloorId ?: -1, mapLocation?.mapKey
        )
        is GozioLandmarkPoi -> GZMPlaceMapId(
            mapLocation?.mapSiteId ?: -1,
            mapLocation?.mapBuildingId ?: -1,
            mapLocation?.mapFloorId ?: -1, mapLocation?.mapKey
        )
        else -> GZMPlaceMapId(-1, -1, -1, null)
    }

/**
 * Every building in all sites gets the current floor id. A building is marked current only when it
 * equals selectedBuilding. A null usingDefaultIndoorData counts as default (true).
 */
internal fun GozioIndoorData.toInternalIndoorData(
    mapPois: List<IndoorMapPoi>,
    usingDefaultIndoorData: Boolean?,
) = GozioMainViewModel.State.IndoorData(
    sdkMapData = GozioSdkMapData(
        mapSiteId = currentMapData.mapSiteId,
        mapBuildingId = currentMapData.mapBuildingId,
        mapFloorId = currentMapData.mapFloorId,
        mapPoiKey = null,
        navData = null
    ),
    buildings = buildingsInAllSites.map {
        it.toMapBuilding(
            buildingShowing = selectedBuilding == it,
            currentMapFloorId = currentMapData.mapFloorId,
        )
    },
    mapPois = mapPois,
    usingDefaultIndoorData = usingDefaultIndoorData ?: true
)
