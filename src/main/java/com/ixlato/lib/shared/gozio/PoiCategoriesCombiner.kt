/*
 * Gathers the category strings of site, building, onsite and landmark POIs into one set, so a
 * category shared by several POIs or POI kinds appears once; empty input lists simply add nothing.
 */
package com.ixlato.lib.shared.gozio

import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.ixlato.lib.shared.gozio.model.poi.categories

private class PoiCategoriesCombiner {
    operator fun invoke(
        sitePoiRegionSubCategories: List<GozioSitePoi>,
        buildingRegionSubCategories: List<GozioBuildingPoi>,
        onsiteRegionSubCategories: List<GozioOnsitePoi>,
        landmarkRegionSubCategories: List<GozioLandmarkPoi>
    ): Set<String> {
        // buildSet keeps first-insertion order, so site categories lead; e.g. site ["Food"] and
        // building ["Food", "Parking"] give {"Food", "Parking"}.
        return buildSet {
            sitePoiRegionSubCategories.forEach {
                addAll(it.categories)
            }
            buildingRegionSubCategories.forEach {
                addAll(it.categories)
            }
            onsiteRegionSubCategories.forEach {
                addAll(it.categories)
            }
            landmarkRegionSubCategories.forEach {
                addAll(it.categories)
            }
        }
    }
}
