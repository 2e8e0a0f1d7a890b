/*
 * Reads and stores POIs of four kinds (site, building, onsite, landmark) through GozioPoiDao, and
 * visit history through GozioHistoryDao. Most queries load a whole kind list from the DAO and
 * filter it in memory by map-location ids, categories, or a regex over names and tags. The
 * Flow-returning methods re-emit whenever the underlying DAO flows emit.
 * deserializeAndSavePlacesJson is the import path that fills the DAO. The other queries, including
 * the search and navigation-text helpers, read what it stored.
 */
package com.ixlato.lib.shared.gozio

import com.ixlato.lib.milton.shared.common.SafeListSerializer
import com.ixlato.lib.milton.shared.common.sharedJson
import com.ixlato.lib.shared.gozio.db.GozioHistoryDao
import com.ixlato.lib.shared.gozio.db.GozioPoiDao
import com.ixlato.lib.shared.gozio.model.GozioIndoorData
import com.ixlato.lib.shared.gozio.model.GozioMapRegion
import com.ixlato.lib.shared.gozio.model.WayfindingStepInfo
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.ixlato.lib.shared.gozio.model.poi.categories
import com.ixlato.lib.shared.gozio.model.poi.displayAddress
import com.ixlato.lib.shared.gozio.model.poi.mapLocationSiteId
import com.ixlato.lib.shared.gozio.model.poi.parentId
import com.ixlato.lib.shared.gozio.model.search.GozioSearchItem
import com.ixlato.lib.shared.gozio.model.search.toSearchItem
import com.ixlato.lib.shared.gozio.model.search.toSearchItems
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class GozioSharedRepositoryImpl(
    private val gozioPoiDao: GozioPoiDao,
    private val gozioHistoryDao: GozioHistoryDao,
) : GozioSharedRepository {

    /**
     * Lists are joined in a fixed order: sites, then buildings, then onsite, then landmarks.
     * Search and category filtering build on this list, so their results keep that order.
     */
    override suspend fun getAllGozioPlaces(): List<GozioPoi> =
        mutableListOf<GozioPoi>().apply {
            addAll(gozioPoiDao.getAllGozioSitePois())
            addAll(gozioPoiDao.getAllGozioBuildingPois())
            addAll(gozioPoiDao.getAllGozioOnsitePois())
            addAll(gozioPoiDao.getAllGozioLandmarkPois())
        }

    /**
     * Only site POIs become regions. toMapRegions drops any site that lacks a map site id or a
     * complete geofence.
     */
    override suspend fun getGozioMapRegions(): List<GozioMapRegion> =
        gozioPoiDao.getAllGozioSitePois().toMapRegions()

    override fun getGozioMapRegionsFlow(): Flow<List<GozioMapRegion>> =
        gozioPoiDao.getAllGozioSitePoisFlow()
            .map { sitePois -> sitePois.toMapRegions() }

    /**
     * The decoded list is saved even when some entries failed. A false result therefore means a
     * partial import, not that nothing was stored. What gets stored is whatever SafeListSerializer
     * returns for the entries it could read.
     */
    override suspend fun deserializeAndSavePlacesJson(placesJson: String): Boolean {
        // Cleared by the serializer's error callback when any POI fails to deserialize
        var isSuccessful = true
        // Decoding runs synchronously inside this call, so the callback has finished changing
        // isSuccessful before the save and return.
        val poiList: List<GozioPoi> = sharedJson.decodeFromString(
            SafeListSerializer(GozioPoi.serializer()) { _ -> isSuccessful = false },
            placesJson
        )
        gozioPoiDao.saveGozioPoiList(poiList)
        return isSuccessful
    }

    /**
     * Scans every building linearly. If several buildings share the same site and building ids,
     * the first one in DAO order wins.
     */
    override suspend fun getGozioBuildingPoiByMapLocation(
        mapSiteId: Int,
        mapBuildingId: Int
    ): GozioBuildingPoi? =
        gozioPoiDao.getAllGozioBuildingPois()
            .firstOrNull {
                it.mapLocation !== null &&
                        it.mapLocation!!.mapSiteId == mapSiteId &&
                        it.mapLocation!!.mapBuildingId == mapBuildingId
            }

    /**
     * Matches on mapSiteId only. Site POIs themselves are never included. A null mapLocation never
     * matches, because a null Int? is not equal to any Int.
     */
    override suspend fun getGozioPoisWithMatchingMapLocationSiteId(mapLocationSiteId: Int): List<GozioPoi> {
        val buildingPoisWithMatchingMapSiteId =
            gozioPoiDao.getAllGozioBuildingPois().filter { it.mapLocation?.mapSiteId == mapLocationSiteId }
        val onsitePoisWithMatchingMapSiteId =
            gozioPoiDao.getAllGozioOnsitePois().filter { it.mapLocation?.mapSiteId == mapLocationSiteId }
        val landmarkPoisWithMatchingMapSiteId =
            gozioPoiDao.getAllGozioLandmarkPois().filter { it.mapLocation?.mapSiteId == mapLocationSiteId }

        // The result is ordered buildings, then onsite, then landmarks.
        val allMatchingPois = mutableListOf<GozioPoi>().apply {
            addAll(buildingPoisWithMatchingMapSiteId)
            addAll(onsitePoisWithMatchingMapSiteId)
            addAll(landmarkPoisWithMatchingMapSiteId)
        }

        return allMatchingPois
    }

    /**
     * Each site is first built with sentinel values (-1, Double.MIN_VALUE, 0f) in place of missing
     * data. takeIf then turns any region still holding a sentinel into null, and mapNotNull drops
     * it.
     */
    internal fun List<GozioSitePoi>.toMapRegions() = mapNotNull { sitePoi ->
        GozioMapRegion(
            placeId = sitePoi.id,
            mapSiteId = sitePoi.mapLocation?.mapSiteId ?: -1,
            latitude = sitePoi.geofence?.center?.lat ?: Double.MIN_VALUE,
            longitude = sitePoi.geofence?.center?.lon ?: Double.MIN_VALUE,
            radius = sitePoi.geofence?.radius?.toFloat() ?: 0f,
        )
            .takeIf {
                // The radius must be strictly positive. For example, a site with mapSiteId 3,
                // centre (40.0, -75.0) and a null geofence radius gets radius 0f and is dropped.
                it.mapSiteId != -1
                        && it.radius > 0
                        && it.latitude != Double.MIN_VALUE
                        && it.longitude != Double.MIN_VALUE
            }
    }

    /**
     * Returns null when no site has the given mapSiteId. The building and floor ids are not
     * checked; they are passed straight into SdkMapData as the selection.
     */
    override suspend fun getGozioIndoorData(
        selectedMapLocationSiteId: Int,
        selectedMapLocationBuildingId: Int,
        selectedMapLocationFloorId: Int
    ): GozioIndoorData? {
        val sitePoi =
            gozioPoiDao.getAllGozioSitePois()
                .firstOrNull { it.mapLocation?.mapSiteId == selectedMapLocationSiteId }
                ?: return null

        // Buildings listed on the site whose ids are unknown are skipped. A building is kept only
        // if mapEnabled is exactly true (null fails) and at least one of its floors is
        // map-enabled.
        val selectedMapBuildings =
            sitePoi.buildingPlaceIds.mapNotNull { gozioPoiDao.getGozioBuildingById(it) }
                .filter { it.mapFloors.any { mapFloor -> mapFloor.mapEnabled } && it.mapEnabled == true }
        // Applies the same enabled filter as above, but across every stored building, regardless
        // of which site it belongs to.
        val mapBuildings =
            gozioPoiDao.getAllGozioBuildingPois()
                .filter { it.mapFloors.any { mapFloor -> mapFloor.mapEnabled } && it.mapEnabled == true }

        return GozioIndoorData(
            site = sitePoi,
            buildingsInSite = selectedMapBuildings,
            buildingsInAllSites = mapBuildings,
            currentMapData = GozioIndoorData.SdkMapData(
                mapSiteId = selectedMapLocationSiteId,
                mapBuildingId = selectedMapLocationBuildingId,
                mapFloorId = selectedMapLocationFloorId,
            )
        )
    }

    /**
     * Picks a default selection in three steps: the site by its place id, its first building that
     * has any floors, and that building's default floor. The resulting map ids are then passed to
     * getGozioIndoorData. Any missing id becomes -1. A site without a mapLocation therefore only
     * resolves if some site actually has mapSiteId -1.
     */
    override suspend fun getGozioIndoorDataDefault(defaultSiteId: Int): GozioIndoorData? {
        val sitePoi: GozioSitePoi =
            gozioPoiDao.getGozioSiteById(defaultSiteId)
                ?: return null
        if (sitePoi.buildingPlaceIds.isEmpty()) return null
        val buildingPois =
            sitePoi.buildingPlaceIds.mapNotNull { gozioPoiDao.getGozioBuildingById(it) }
        // Requires floors to exist but does not require them to be map-enabled, unlike the filters
        // in getGozioIndoorData.
        val buildingPoi = buildingPois.firstOrNull { it.mapFloors.isNotEmpty() }
            ?: return null
        val mapSiteId = sitePoi.mapLocation?.mapSiteId ?: -1
        val mapBuildingId = buildingPoi.mapLocation?.mapBuildingId ?: -1
        val mapFloorId = buildingPoi.mapDefaultFloorId ?: -1
        return getGozioIndoorData(mapSiteId, mapBuildingId, mapFloorId)
    }

    /**
     * There are four cases. Both inputs empty gives no results. Only a query gives a regex search.
     * Only a category gives a case-insensitive category match. Both given gives the intersection,
     * which keeps the category order. Only POIs whose searchable value is Always survive into the
     * returned search items.
     */
    override suspend fun searchGozioPois(category: String?, searchQuery: String): List<GozioSearchItem> {
        val places = when {
            category.isNullOrEmpty() && searchQuery.isEmpty() -> listOf<GozioPoi>()
            category.isNullOrEmpty() -> searchGozioPoisWithQuery(searchQuery)
            searchQuery.isEmpty() -> getAllGozioPoisForCategory(category)
            else -> getAllGozioPoisForCategory(category).toSet()
                .intersect(searchGozioPoisWithQuery(searchQuery).toSet()).toList()
        }
        return places
            .filter { it.searchable == GozioPoi.Discoverability.Always }
            .toSearchItems(this)
    }

    /**
     * The query is turned into a pattern by replaceStringSpacesWithRegexMatcherOr. An empty query
     * returns before any pattern is built.
     */
    private suspend fun searchGozioPoisWithQuery(query: String): List<GozioPoi> {
        if (query.isEmpty()) return listOf()

        val regextColName = replaceStringSpacesWithRegexMatcherOr(query)
        return searchGozioPoisWithRegex(regextColName)
    }

    /**
     * getRegexSetup builds the Regex, and containsMatchIn accepts a match anywhere in the text.
     * Sites, buildings and onsite POIs are matched on name or any tag; landmarks on name alone.
     * Every call reloads all places from the DAO.
     */
    private suspend fun searchGozioPoisWithRegex(regexPattern: String): List<GozioPoi> {
        if (regexPattern.isEmpty()) return listOf()

        val regex = getRegexSetup(regexPattern)
        return getAllGozioPlaces().filter { place ->
            when (place) {
                is GozioSitePoi ->
                    regex.containsMatchIn(place.name)
                            || place.tags.any { tag -> regex.containsMatchIn(tag) }

                is GozioBuildingPoi ->
                    regex.containsMatchIn(place.name)
                            || place.tags.any { tag ->
                        regex.containsMatchIn(tag)
                    }

                is GozioOnsitePoi ->
                    regex.containsMatchIn(place.name)
                            || place.tags.any { tag -> regex.containsMatchIn(tag) }

                is GozioLandmarkPoi ->
                    regex.containsMatchIn(place.name)

                else -> false
            }
        }
    }

    /**
     * Tries the kinds in order, so if an id exists in more than one table, the site wins, then the
     * building, then the onsite POI.
     */
    override suspend fun getGozioPoiById(id: Int): GozioPoi? =
        gozioPoiDao.getGozioSiteById(id) ?: gozioPoiDao.getGozioBuildingById(id)
        ?: gozioPoiDao.getGozioOnsiteById(id) ?: gozioPoiDao.getGozioLandmarkById(id)

    /**
     * Which ids are present decides the kind searched. A null or negative building id searches
     * sites by site id. A null or negative floor id searches buildings. Otherwise onsite POIs are
     * searched, then landmarks, and these must match all four values including mapKey. For
     * example, (5, 2, -1, "x") returns the building at site 5, building 2, and ignores the key.
     */
    override suspend fun getGozioPoiByMapLocation(
        mapLocationSiteId: Int,
        mapLocationBuildingId: Int?,
        mapLocationFloorId: Int?,
        mapLocationKey: String?
    ): GozioPoi? {
        if (mapLocationBuildingId == null || mapLocationBuildingId < 0) {
            return gozioPoiDao.getAllGozioSitePois().find {
                it.mapLocationSiteId == mapLocationSiteId
            }
        }

        if (mapLocationFloorId == null || mapLocationFloorId < 0) {
            return getGozioBuildingPoiByMapLocation(mapLocationSiteId, mapLocationBuildingId)
        }

        return gozioPoiDao.getAllGozioOnsitePois()
            .find {
                // mapKey is compared with ==, so a null key only matches a POI whose mapKey is
                // also null.
                it.mapLocation !== null &&
                        it.mapLocation!!.mapSiteId == mapLocationSiteId &&
                        it.mapLocation!!.mapBuildingId == mapLocationBuildingId &&
                        it.mapLocation!!.mapFloorId == mapLocationFloorId &&
                        it.mapLocation!!.mapKey == mapLocationKey
            }
            ?: gozioPoiDao.getAllGozioLandmarkPois().find {
                it.mapLocation !== null &&
                        it.mapLocation!!.mapSiteId == mapLocationSiteId &&
                        it.mapLocation!!.mapBuildingId == mapLocationBuildingId &&
                        it.mapLocation!!.mapFloorId == mapLocationFloorId &&
                        it.mapLocation!!.mapKey == mapLocationKey
            }
    }

    override fun getHistory(limit: Int): Flow<List<GozioHistory>> =
        gozioHistoryDao.getHistory(limit)

    override suspend fun getGozioPlaceByMapLocationSiteId(mapLocationSiteId: Int): GozioSitePoi? =
        gozioPoiDao.getAllGozioSitePois()
            .firstOrNull { it.mapLocation?.mapSiteId == mapLocationSiteId }

    override suspend fun savePoiToHistory(id: Int, name: String, mapLocationKey: String?) {
        gozioHistoryDao.insertOrUpdateHistory(
            id = id,
            name = name,
            mapLocationKey = mapLocationKey
        )
    }

    /**
     * Only sites and buildings are returned, and those whose displayGeo is INVALID are excluded.
     */
    override suspend fun getMapPOIs(): List<GozioPoi> = mutableListOf<GozioPoi>().apply {
        addAll(
            gozioPoiDao
                .getAllGozioSitePois()
                .filter { it.displayGeo != GozioPoi.DisplayGeo.INVALID }
        )
        addAll(
            gozioPoiDao
                .getAllGozioBuildingPois()
                .filter { it.displayGeo != GozioPoi.DisplayGeo.INVALID }
        )
    }

    /**
     * Returns null if the starting id is unknown, or if a parent id along the chain is not stored.
     * With fallbackToParent false, it returns the POI's own address, which may be null.
     */
    override suspend fun getGozioPoiDisplayAddress(
        gozioPoiId: Int,
        fallbackToParent: Boolean
    ): GozioPoi.DisplayAddress? {
        var poi = getGozioPoiById(gozioPoiId) ?: return null
        // Walk up the parent chain until a POI with a display address is found
        while (poi.displayAddress == null && fallbackToParent && poi.parentId != null) {
            poi = getGozioPoiById(poi.parentId ?: -1) ?: return null
        }
        return poi.displayAddress
    }

    override suspend fun getSearchItemFromGozioPoi(gozioPoi: GozioPoi): GozioSearchItem? =
        gozioPoi.toSearchItem(this)

    /**
     * Fills placeholders in the step text. ROUTE_DIST is replaced first so the last step, which
     * has no nextStep, still gets a value. STEP_DIST is the current remaining distance minus the
     * next step's. For example, 120 and 45 give the toString of 75.
     */
    override suspend fun processNavStepInfoText(
        mapSiteId: Int,
        currentStep: WayfindingStepInfo,
        nextStep: WayfindingStepInfo?
    ): String {
        //Replace route dist outside the nextStep check, so we can still have a valid route distance on the last step sans nextStep
        var textString = currentStep.originalText.replace(
            "\${ROUTE_DIST}",
            currentStep.distanceToDest.toString()
        )
        nextStep ?: return textString

        textString = textString.replace(
            "\${STEP_DIST}",
            (currentStep.distanceToDest - nextStep.distanceToDest).toString()
        )

        // Looks up the POI where the next step begins, so its name can stand in for the
        // next-target placeholders.
        val nextGozioPoi = getGozioPoiByMapLocation(
            mapLocationSiteId = mapSiteId,
            mapLocationBuildingId = nextStep.startMapBuildingId,
            mapLocationFloorId = nextStep.startMapFloorId,
            mapLocationKey = nextStep.startMapKey
        )
        // Uses the name of the POI where the next step starts. If that lookup finds nothing or the
        // name is empty, the step's startMapKey is used instead.
        val replaceText = nextGozioPoi?.name.orEmpty().ifEmpty { nextStep.startMapKey }

        // All five next-target placeholders receive the same text, whatever kind of transition the
        // step is.
        return textString.replaceAllInstances(
            matchList = listOf(
                "\${NEXT_ELEV}",
                "\${NEXT_STAIRS}",
                "\${NEXT_ESCALATOR}",
                "\${NEXT_FLOOR}",
                "\${NEXT_BLDG}"
            ),
            replacement = replaceText
        )
    }

    /**
     * combine emits nothing until each of the four flows has emitted once; after that it re-emits
     * on any change. Categories are de-duplicated and sorted case-sensitively, so "Parking" and
     * "parking" both appear here.
     */
    override fun poiCategoryListFlow(): Flow<List<String>> {
        return combine(
            gozioPoiDao.getAllGozioSitePoisFlow(),
            gozioPoiDao.getAllGozioBuildingPoisFlow(),
            gozioPoiDao.getAllGozioOnsitePoisFlow(),
            gozioPoiDao.getAllGozioLandmarkPoisFlow(),
        ) { siteList, buildingList, onsiteList, landmarkList ->
            sequence<GozioPoi> {
                yieldAll(siteList)
                yieldAll(buildingList)
                yieldAll(onsiteList)
                yieldAll(landmarkList)
            }
        }
            .map { sequence ->
                sequence
                    .flatMap { it.categories }
                    .toSet()
                    .sorted()
                    .toList()
            }
    }

    /**
     * Compares in lowercase, so the category "PARKING" matches a POI tagged "parking". Every call
     * reloads all places.
     */
    private suspend fun getAllGozioPoisForCategory(category: String): List<GozioPoi> {
        if (category.isEmpty()) return listOf()
        return getAllGozioPlaces().filter { poi ->
            poi.categories.map { it.lowercase() }.contains(category.lowercase())
        }
    }

    override suspend fun categoryExistsInPois(category: String) =
        getAllGozioPoisForCategory(category).isNotEmpty()

    companion object {
        private const val TAG = "GozioSharedRepositoryImpl"

        // Builds a log message from the elements that failed to decode. Each element's "id" is
        // printed as JSON text, so a string id keeps its quotes. Elements that are not objects, or
        // that have no id, are listed raw. $size counts all failures, both with and without ids.
        internal fun List<Pair<JsonElement, SerializationException>>.poiDeserializationErrorMsg(): String {
            val poisWithNoId = mutableListOf<JsonElement>()
            val errorsWithId = mapNotNull { (element, exception) ->
                val id = (element as? JsonObject)?.get("id")?.toString()
                if (id != null) {
                    "\nID=$id -> ${exception.message}"
                } else {
                    poisWithNoId.add(element)
                    null
                }
            }
            val noIdMessage = "POIs with no ID = $poisWithNoId".takeIf { poisWithNoId.isNotEmpty() }
            return """
                Error reading $size POIs.
                Error POIs with IDs = $errorsWithId
                ${noIdMessage.orEmpty()}
            """.trimIndent()
        }
    }
}
