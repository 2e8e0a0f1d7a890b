/*
 * Declares the data operations shared code needs over Gozio POIs, POI history, map regions,
 * categories, indoor map data, wayfinding step text and search. Streams such as history,
 * categories and regions are exposed as Flow. One-shot reads and writes are suspend functions.
 */
package com.ixlato.lib.shared.gozio

import com.ixlato.lib.shared.gozio.model.GozioIndoorData
import com.ixlato.lib.shared.gozio.model.GozioMapRegion
import com.ixlato.lib.shared.gozio.model.WayfindingStepInfo
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.ixlato.lib.shared.gozio.model.search.GozioSearchItem

import kotlinx.coroutines.flow.Flow

interface GozioSharedRepository {
  fun getHistory(limit: Int): Flow<List<GozioHistory>>

  /**
   * mapLocationKey defaults to null, so a POI can be saved without a key.
   */
  suspend fun savePoiToHistory(
    id: Int,
    name: String,
    mapLocationKey: String? = null,
  )

  fun poiCategoryListFlow(): Flow<List<String>>

  fun getGozioMapRegionsFlow(): Flow<List<GozioMapRegion>>

  suspend fun deserializeAndSavePlacesJson(placesJson: String): Boolean

  suspend fun getMapPOIs(): List<GozioPoi>

  suspend fun getSearchItemFromGozioPoi(gozioPoi: GozioPoi) : GozioSearchItem?

  suspend fun getAllGozioPlaces(): List<GozioPoi>

  suspend fun getGozioMapRegions(): List<GozioMapRegion>

  /**
   * The return type is non-null. The analytic manager passes -1 for a POI without a parent, and a
   * building's parentId to find its campus.
   */
  suspend fun getGozioPoiById(id: Int): GozioPoi?

  suspend fun getGozioPoiDisplayAddress(
    gozioPoiId: Int,
    fallbackToParent: Boolean
  ): GozioPoi.DisplayAddress?

  suspend fun getGozioPoisWithMatchingMapLocationSiteId(
    mapLocationSiteId: Int
  ): List<GozioPoi>

  /**
   * Returns null when no site POI is found.
   */
  suspend fun getGozioPlaceByMapLocationSiteId(
    mapLocationSiteId: Int
  ): GozioSitePoi?

  suspend fun getGozioIndoorData(
    selectedMapLocationSiteId: Int,
    selectedMapLocationBuildingId: Int,
    selectedMapLocationFloorId: Int,
  ): GozioIndoorData?

  suspend fun getGozioIndoorDataDefault(defaultSiteId: Int): GozioIndoorData?

  suspend fun getGozioBuildingPoiByMapLocation(
    mapSiteId: Int,
    mapBuildingId: Int
  ): GozioBuildingPoi?

  suspend fun categoryExistsInPois(category: String): Boolean

  /**
   * Unlike the analytic manager's own matching, building, floor and key may all be null here.
   */
  suspend fun getGozioPoiByMapLocation(
    mapLocationSiteId: Int,
    mapLocationBuildingId: Int?,
    mapLocationFloorId: Int?,
    mapLocationKey: String?
  ): GozioPoi?

  suspend fun processNavStepInfoText(
    mapSiteId: Int,
    currentStep: WayfindingStepInfo,
    nextStep: WayfindingStepInfo?,
  ): String?

  suspend fun searchGozioPois(category: String?, searchQuery: String): List<GozioSearchItem>
}
