/*
 * Builds the distance row of the detail sheet from a route distance, pairing styled text with a
 * walking or car icon; missing input or empty text yields null, so the row is left out.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.convertToDistanceString
import com.ixlato.lib.milton.common.theme.CommonText
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMPoiDistance

fun GZMLocation?.getDetailParamDistanceInfo(
    gzmPoiDistance: GZMPoiDistance?,
    gozioStyle: GozioStyle?
): GozioMainDetailParams.DistanceInfo? {
    // A null receiver returns null even when a distance is given.
    if (this == null) {
        return null
    }
    if (gzmPoiDistance == null) {
        return null
    }
    return gzmPoiDistance.convertToDistanceString()?.takeIf { it.isNotEmpty() }?.let { tText ->
        GozioMainDetailParams.DistanceInfo(
            distanceText = CommonText(
                value = tText,
                style = gozioStyle?.sharedStyles?.detailItemTextStyle
            ),
            // Walking icon only when the route is fully walkable and indoor positioning is valid
            distanceIcon =
            if (gzmPoiDistance.isFullyWalkable && validIPS) {
                gozioStyle?.detailIcons?.travelWalk
            } else {
                // A walkable route with invalid positioning also gets the car icon, which is null
                // when the style has no detail icons.
                gozioStyle?.detailIcons?.travelCar
            }
        )
    }?.let { distanceInfo ->
        distanceInfo.takeUnless { it.distanceText?.value?.isEmpty() == true }
    }
}
