/*
 * Declares a suspending lookup of indoor-selection analytics for a map location, returning null
 * when none is produced.
 */
package com.ixlato.lib.shared.gozio

import com.ixlato.lib.shared.gozio.model.analytic.PoiIndoorSelection

interface GozioSharedAnalyticManager {
    suspend fun getPoiIndoorSelectionAnalytic(
        siteMapId: Int,
        buildingMapId: Int,
        floorMapId: Int,
        mapKey: String?
    ): PoiIndoorSelection?
}
