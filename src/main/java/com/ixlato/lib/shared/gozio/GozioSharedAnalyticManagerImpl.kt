/*
 * Turns a map location (site, building, floor and key) into indoor-selection analytics data. It
 * searches the onsite POIs first and then the landmark POIs, taking the first POI whose map
 * location matches all four values. For that POI it climbs the parent chain through the repository
 * to find a building and a campus. It then reads the floor name from the building's floors,
 * fetched through the DAO. Any part it cannot find is reported as -1 or an empty string.
 */
package com.ixlato.lib.shared.gozio

import com.ixlato.lib.shared.gozio.db.GozioPoiDao
import com.ixlato.lib.shared.gozio.model.analytic.PoiIndoorSelection
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.ixlato.lib.shared.gozio.model.poi.mapLocationFloorId
import com.ixlato.lib.shared.gozio.model.poi.parentId

class GozioSharedAnalyticManagerImpl(
  private val gozioPoiDao: GozioPoiDao,
  private val gozioSharedRepository: GozioSharedRepository,
) : GozioSharedAnalyticManager {

  override suspend fun getPoiIndoorSelectionAnalytic (
    mapLocationSiteId: Int,
    mapLocationBuildingId: Int,
    mapLocationFloorId: Int,
    mapLocationKey: String?
  ): PoiIndoorSelection? {
    val poiResult = getPoiWithMatchingMapLocation(
      gozioPoiDao.getAllGozioOnsitePois(),
      mapLocationSiteId,
      mapLocationBuildingId,
      mapLocationFloorId,
      mapLocationKey
    )

    if(poiResult != null){
      // getIndoorSelection never returns null, so a matching onsite POI always ends the search
      // here. The landmark list is queried only when no onsite POI matched.
      getIndoorSelection(poiResult)?.let { return it }
    }

    val landmarkResult = getLandmarkPoiWithMatchingMapLocation(
      gozioPoiDao.getAllGozioLandmarkPois(),
      mapLocationSiteId,
      mapLocationBuildingId,
      mapLocationFloorId,
      mapLocationKey
    )

    if(landmarkResult != null){
      getIndoorSelection(landmarkResult)?.let { return it }
    }

    return null
  }

  private fun getPoiWithMatchingMapLocation(
    pois: List<GozioOnsitePoi>,
    mapLocationSiteId: Int,
    mapLocationBuildingId: Int,
    mapLocationFloorId: Int,
    mapLocationKey: String?
  ) : GozioOnsitePoi?{
    pois.forEach { poi ->
      poi.mapLocation?.let {
        // The key is compared with ==, so a null key matches only POIs whose mapKey is also null.
        // POIs without a mapLocation are skipped, and the first match in list order wins.
        if(it.mapSiteId == mapLocationSiteId && it.mapBuildingId == mapLocationBuildingId && it.mapFloorId == mapLocationFloorId && it.mapKey == mapLocationKey){
          return poi
        }
      }
    }
    return null
  }

  private fun getLandmarkPoiWithMatchingMapLocation(
    pois: List<GozioLandmarkPoi>,
    mapLocationSiteId: Int,
    mapLocationBuildingId: Int,
    mapLocationFloorId: Int,
    mapLocationKey: String?
  ) : GozioLandmarkPoi?{
    pois.forEach { poi ->
      poi.mapLocation?.let {
        if(it.mapSiteId == mapLocationSiteId && it.mapBuildingId == mapLocationBuildingId && it.mapFloorId == mapLocationFloorId && it.mapKey == mapLocationKey){
          return poi
        }
      }
    }
    return null
  }

  private suspend fun getIndoorSelection(
    poi: GozioPoi
  ): PoiIndoorSelection {
    // A POI with no parentId is looked up as id -1.
    val parent = gozioSharedRepository.getGozioPoiById(poi.parentId ?: -1)
    var indoorBuilding: GozioPoi? = null
    var indoorCampus: GozioPoi? = null
    var indoorFloorName: String? = null

    // A site parent becomes the campus and leaves the building null. A building parent becomes the
    // building, and its own parent becomes the campus. Any other parent type leaves both null.
    when (parent) {
      is GozioSitePoi -> {
        indoorCampus = parent
      }

      is GozioBuildingPoi -> {
        indoorBuilding = parent
        indoorCampus = gozioSharedRepository.getGozioPoiById(parent.parentId)
      }

      else -> {}
    }

    indoorBuilding?.let {
      // The building is fetched again from the DAO to get its mapFloors list.
      val indoorBuildingPoi = gozioPoiDao.getGozioBuildingById(it.id)

      // First floor whose id matches the poi's floor
      var mapFloor: GozioBuildingPoi.MapFloor? = null
      indoorBuildingPoi?.mapFloors?.forEach { floor ->
        if(mapFloor == null && poi.mapLocationFloorId != null && floor.mapFloorId == poi.mapLocationFloorId) {
          mapFloor = floor
          return@forEach
        }
      }

      indoorFloorName = mapFloor?.name
    }


    // Example: a POI with id 40 and name "Lab" under building 12, whose parent is campus 3, on
    // floor "Level 2", gives id 40, buildingId 12, siteId 3, floorName "Level 2" and name
    // "Lab".
    val indoorSelection = PoiIndoorSelection(
      id = poi.id,
      buildingId = indoorBuilding?.id ?: -1,
      siteId = indoorCampus?.id ?: -1,
      floorName = indoorFloorName ?: "",
      name = poi.name,
    )
    return indoorSelection
  }
}
