/*
 * Computes the distance from the user's location to an indoor POI and wraps the result in
 * DhOptional for the caller.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMPoiDistance

internal suspend fun GozioRepositoryImpl.loadIndoorPoiDistance(gozioPoi: GozioPoi, userLocation: GZMLocation?): DhOptional<GZMPoiDistance> {
    return DhOptional(this.getGzmPoiDistance(gozioPoi, userLocation))
}
