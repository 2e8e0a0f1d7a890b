/*
 * Maps domain search items to display items and draws their optional travel line.
 * toGozioPlaceEntry picks the GozioSearchResultItem subtype that matches the GozioSearchItem
 * subtype and passes location, distance, styles and both travel icons through unchanged.
 * SearchItemTravelRow later draws the travel icon and text exposed by such an item.
 */
package com.ixlato.lib.gozio.db.model

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.shared.gozio.model.search.GozioSearchItem
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMPoiDistance
import com.ixlato.lib.milton.common.theme.CommonImage

@Composable
fun SearchItemTravelRow(searchItem: GozioSearchResultItem) {
    val travelText = searchItem.travelText
    // When the travel text is null or its value is empty, nothing is emitted at all, so the row
    // leaves no empty spacing in the column.
    if (travelText?.value?.isNotEmpty() == true) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonSize.default)
        ) {
            // The icon is optional. Without it, the text starts at the row's leading edge.
            searchItem.travelIcon?.let {
                it.toCompose(
                    modifier = Modifier.size(GozioSearchResultItemDefaults.travelIconHeight)
                )
            }

            // weight(1f) gives the text whatever width remains after the fixed-size icon.
            searchItem.travelText?.toCompose(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Wraps a string with an optional style in CommonText. The function is visible only inside this
 * module.
 */
internal fun String.toCommonText(style: CommonTextStyle?) = CommonText(this, style)

fun GozioSearchItem.toGozioPlaceEntry(
    userLocation: GZMLocation?,
    gzmPoiDistance: GZMPoiDistance?,
    searchItemInfoStyle: CommonTextStyle?,
    searchItemDistanceStyle: CommonTextStyle?,
    travelIconCar: CommonImage?,
    travelIconWalk: CommonImage?
): GozioSearchResultItem {
    // This when is used as an expression with no else branch, so a new GozioSearchItem subtype
    // fails to compile here until a matching branch is added.
    return when (this) {
        is GozioSearchItem.Building -> GozioSearchResultItem.Building(
            userLocation = userLocation,
            gozioSearch = this,
            gzmPoiDistance = gzmPoiDistance,
            searchItemInfoStyle = searchItemInfoStyle,
            searchItemDistanceStyle = searchItemDistanceStyle,
            travelIconCar = travelIconCar,
            travelIconWalk = travelIconWalk
        )
        is GozioSearchItem.OnSite -> GozioSearchResultItem.OnSite(
            gozioSearch = this,
            userLocation = userLocation,
            gzmPoiDistance = gzmPoiDistance,
            searchItemInfoStyle = searchItemInfoStyle,
            searchItemDistanceStyle = searchItemDistanceStyle,
            travelIconCar = travelIconCar,
            travelIconWalk = travelIconWalk
        )
    }
}
