/*
 * Pairs a site and its buildings with the SDK's current map ids, and derives which site building
 * the map shows.
 */
package com.ixlato.lib.shared.gozio.model

import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi

/*
 * Combined indoor navigation entities and the currently loaded SDK map data.
 * The selected building is looked up once, on construction, as the first building in the site
 * whose map building id matches the current map data.
 */
data class GozioIndoorData(
  val site: GozioSitePoi,
  val buildingsInSite: List<GozioBuildingPoi>,
  val buildingsInAllSites: List<GozioBuildingPoi>,
  val currentMapData: SdkMapData,
) {
  val selectedBuilding: GozioBuildingPoi? =
    buildingsInSite.firstOrNull {
      // A building without mapLocation yields null, which never equals the Int id, so it is
      // skipped; with no match selectedBuilding is null.
      it.mapLocation?.mapBuildingId == currentMapData.mapBuildingId
    }

  data class SdkMapData(
    val mapSiteId: Int,
    val mapBuildingId: Int,
    val mapFloorId: Int,
  )
}
