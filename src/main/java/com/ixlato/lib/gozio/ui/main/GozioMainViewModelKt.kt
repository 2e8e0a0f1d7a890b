/*
 * Helpers that turn main-map view-model state, locations and style data into parameters and icon
 * models. The wayfinding builder checks its inputs and throws rather than return partial
 * parameters. The location checks decide whether the centre-on-me icons are enabled. The style
 * mappers accept a missing style and then leave the icon and text null.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.GozioActions
import com.ixlato.lib.gozio.api.GozioSortOrder
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.ui.filters.GozioFilterParams
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIcon
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIconType
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingParams
import com.goziohealth.ips.GZMLocation

/**
 * The location is checked before the map data, so a missing location is reported first; the later
 * null check lets sdkMapData be passed on as non-null.
 */
internal fun GozioMainViewModel.State.getWayfindingParamResult(lastUserGZMLocation: GZMLocation?, launchWayfindingAction: GozioActions.LaunchWayfinding): GozioWayfindingParams {
    if (lastUserGZMLocation == null) {
        throw IllegalStateException("Error launching wayfinding -- User's last location was null")
    } else if (indoorData?.sdkMapData == null) {
        throw IllegalStateException("Error launching wayfinding -- Gozio SDK map data is null")
    }

    return GozioWayfindingParams(
        mapData = indoorData.sdkMapData,
        wayfindingStart = GozioWayfindingParams.WayfindingStart(lastUserGZMLocation),
        wayfindingEnd = launchWayfindingAction.paramsWayfindingEnd
    )
}

/**
 * Needs a location that either has valid IPS or is not off-site; an off-site location without
 * valid IPS disables it.
 */
internal fun GZMLocation?.enableCenterOnMeIndoor(): Boolean {
    return this != null && (validIPS || !isOffSite())
}

/**
 * Only a non-null coreLatitude is required; longitude is not checked.
 */
internal fun GZMLocation?.enableCenterOnMeOutdoor(): Boolean {
    return this?.coreLatitude != null
}

/**
 * With no selected filters, the default sort order is used as the preselection.
 */
internal fun GozioMainViewModel.State.toFilterParams(): GozioFilterParams {
    return GozioFilterParams(
        filters = filters,
        selected = if (searchState.selectedFilters.isEmpty()) GozioSortOrder.DEFAULT else searchState.selectedFilters
    )
}

internal fun GozioStyle?.toMapIconIndoor(enabled: Boolean): GozioMapIcon = GozioMapIcon(
    type = GozioMapIconType.Indoor,
    icon = this?.mapIcons?.mapIndoor,
    iconText = this?.gozioTextValues?.mapIconViewIndoor,
    enabled = enabled
)

internal fun GozioStyle?.toMapIconOutdoor(enabled: Boolean): GozioMapIcon = GozioMapIcon(
    type = GozioMapIconType.Outdoor,
    icon = this?.mapIcons?.mapOutdoor,
    iconText = this?.gozioTextValues?.mapIconViewOutdoor,
    enabled = enabled
)

internal fun GozioStyle?.toMapIconFloors(enabled: Boolean): GozioMapIcon = GozioMapIcon(
    type = GozioMapIconType.Floors,
    icon = this?.mapIcons?.floors,
    iconText = this?.gozioTextValues?.mapIconFloors,
    enabled = enabled
)

/**
 * Unlike the other icons, this one never carries text.
 */
internal fun GozioStyle?.toMapIconCenterOnMe(enabled: Boolean): GozioMapIcon = GozioMapIcon(
    type = GozioMapIconType.CenterOnMe,
    icon = this?.mapIcons?.location,
    iconText = null,
    enabled = enabled
)

/**
 * Category and text must both be present and non-empty.
 */
internal fun GozioStyle.SuggestedSearch.isValid(): Boolean = !category.isNullOrEmpty() && !text.isNullOrEmpty()
