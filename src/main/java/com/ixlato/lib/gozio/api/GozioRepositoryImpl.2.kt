/*
 * Turns Gozio POI, search and indoor data into list rows, sorted results and map identifiers for
 * the map and search screens. getHeader builds a title row; getDetails builds the detail rows in a
 * fixed order: address, then call links, then description. parseActionItems relies on
 * parseOutAction and getDetailIcon to decide which action links become rows. sort orders search
 * results by the first "order" filter. gzmPlaceMapId and toInternalIndoorData convert POIs and
 * indoor data into SDK and view-model types, using -1 wherever an id is absent.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.toAction
import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.db.model.GozioSearchResultItem
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.ixlato.lib.gozio.ui.floors.toMapBuilding
import com.ixlato.lib.gozio.ui.indoor.IndoorMapPoi
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel
import com.ixlato.lib.milton.common.list.ListItemIconTextContent
import com.ixlato.lib.milton.common.list.ListItemTextContent
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.shared.gozio.model.GozioIndoorData
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.ixlato.lib.shared.gozio.model.poi.actionLinkList
import com.ixlato.lib.shared.gozio.model.poi.displayAddress
import com.ixlato.lib.shared.gozio.model.poi.displayGeo
import com.ixlato.lib.shared.gozio.model.poi.formattedDisplayAddress
import com.goziohealth.map.GZMPlaceMapId

private fun GozioPoi.getHeader(
    headerTextStyle: CommonTextStyle,
    overrideHeaderText: String? = null
): CommonLazyItem? {
    // Returns null whenever the POI name is empty, even if overrideHeaderText is given; otherwise
    // a non-null override replaces the name as the shown text.
    return ListItemTextContent(
        content = CommonText(
            value = overrideHeaderText ?: this.name,
            commonTextStyle = headerTextStyle
        )
    ).takeIf {
        this.name.isNotEmpty()
    }
}

private fun GozioPoi.getDetails(
    style: GozioStyle?,
    analyticName: String?,
    analyticId: String?,
    analyticEventDataName: String?,
): List<CommonLazyItem> {
    val items = mutableListOf<CommonLazyItem>()

    // The address row needs both a DisplayAddress and a non-empty formattedDisplayAddress. The
    // formatter only feeds the tap action (with lat/lon when present), while the visible text is
    // the preformatted string.
    val address = this.displayAddress?.toDhAddressFormatter()?.takeIf {
        !this.formattedDisplayAddress.isNullOrEmpty()
    }
    if (address != null) {
        items.add(ListItemIconTextContent(
            content = CommonText(
                value = this.formattedDisplayAddress,
                commonTextStyle = style?.sharedStyles?.detailItemTextStyleAction
            ),
            action = address.toAction(
                latitude = this.displayGeo?.lat?.toString(),
                longitude = this.displayGeo?.lon?.toString(),
                analyticName = analyticName,
                analyticId = analyticId,
                analyticEventDataName = analyticEventDataName
            ),
            leadingIcon = style?.detailIcons?.address
        ))
    }

    // Call-link rows go between the address row and the description row, so this call's position
    // sets the on-screen order.
    items.addAll(this.actionLinkList.parseActionItems(style))

    // The description row is built first and then kept only if the description is non-null and
    // non-empty.
    val description = ListItemTextContent(
        content = CommonText(
            value = this.description,
            commonTextStyle = style?.sharedStyles?.detailItemTextStyle
        )
    ).takeIf {
        !this.description.isNullOrEmpty()
    }

    if (description != null) {
        items.add(description)
    }

    return items
}

private fun List<GozioPoi.ActionLink>.parseActionItems(
    style: GozioStyle?
): List<CommonLazyItem> {
    // A link is kept only if it yields an action and has a non-empty label. Because parseOutAction
    // returns null for anything that is not a call item, only labelled call links become rows.
    return this.mapNotNull { actionLink ->
        ListItemIconTextContent(
            "icon_text_content",
            content = CommonText(
                value = actionLink.label,
                commonTextStyle = style?.sharedStyles?.detailItemTextStyleAction
            ),
            action = actionLink.parseOutAction(),
            leadingIcon = actionLink.getDetailIcon(style)
        ).takeIf {
            it.action != null && it.content?.value.isNullOrEmpty().not()
        }
    }
}

/**
 * GozioSortOrder.parseFromFilter receives the first filter keyed "order", or null if there is
 * none.
 */
fun List<GozioSearchResultItem>.sort(params: GozioMainViewModel.SearchParams): List<GozioSearchResultItem> {
    val filter = params.selectedFilters.firstOrNull { it.key == "order" }

    return when (GozioSortOrder.parseFromFilter(filter)) {
        GozioSortOrder.DISTANCE -> {
            // Items with a known distance come first (walkable before non-walkable), then the rest by name
            val walkableWithDistance =
                this.filter { it.distanceFromUserInFeet != null }
                    .sortedBy { it.distanceFromUserInFeet }

            // Kotlin's filter keeps the order it is given, and sortedBy is stable, so each group
            // stays sorted by distance. For example, A 300 ft walkable, B 100 ft not walkable, C
            // 200 ft walkable and D with no distance come out as C, A, B, D.
            walkableWithDistance.filter { it.isFullyWalkable } +
                walkableWithDistance.filter { it.isFullyWalkable.not() } +
                this.filter { it.distanceFromUserInFeet == null }.sortedBy { it.name?.value }
        }
        GozioSortOrder.ALPHABETICAL -> {
            // sortedBy treats a null name as smallest, so unnamed items come first.
            this.sortedBy { it.name?.value }
        }
    }
}

fun GozioPoi.DisplayAddress.toDhAddressFormatter(): DhAddressFormatter {
    return DhAddressFormatter(
        streetAddress = street,
        city = city,
        state = state,
        postalCode = zipcode
    )
}

/**
 * Only call items produce an action, and the link's url is used as the phone number. Every other
 * link gives null, which parseActionItems then drops.
 */
fun GozioPoi.ActionLink.parseOutAction(): CommonAction? =
    takeIf { it.isCallItem }?.let {
        DhPhoneFormatter(phoneNumber = url).toAction()
    }

fun GozioPoi.ActionLink.getDetailIcon(style: GozioStyle?): CommonImage? {
    // The phone icon is used only for call items when a style is present; every other case gives
    // no icon.
    return if (isCallItem && style != null) {
        style.detailIcons?.phone
    } else {
        null
    }
}

/**
 * Each POI kind fills only the ids it carries. A site sets only the site id. A building adds the
 * building id. Onsite and landmark POIs add the floor id and mapKey. Missing values, and any other
 * POI type, become -1 or null.
 */
private fun GozioPoi.gzmPlaceMapId(): GZMPlaceMapId =
    when (this) {
        is GozioSitePoi -> GZMPlaceMapId(
            mapLocation?.mapSiteId ?: -1, -1, -1, null
        )
        is GozioBuildingPoi -> GZMPlaceMapId(
            mapLocation?.mapSiteId ?: -1,
            mapLocation?.mapBuildingId ?: -1, -1, null
        )
        is GozioOnsitePoi -> GZMPlaceMapId(
            mapLocation?.mapSiteId ?: -1,
            mapLocation?.mapBuildingId ?: -1,
            mapLocation?.mapFloorId ?: -1, mapLocation?.mapKey
        )
        is GozioLandmarkPoi -> GZMPlaceMapId(
            mapLocation?.mapSiteId ?: -1,
            mapLocation?.mapBuildingId ?: -1,
            mapLocation?.mapFloorId ?: -1, mapLocation?.mapKey
        )
        else -> GZMPlaceMapId(-1, -1, -1, null)
    }

/**
 * Every building in all sites gets the current floor id. A building is marked current only when it
 * equals selectedBuilding. A null usingDefaultIndoorData counts as default (true).
 */
private fun GozioIndoorData.toInternalIndoorData(
    mapPois: List<IndoorMapPoi>,
    usingDefaultIndoorData: Boolean?,
) = GozioMainViewModel.State.IndoorData(
    mapData = GozioSdkMapData(
        mapSiteId = currentMapData.mapSiteId,
        mapBuildingId = currentMapData.mapBuildingId,
        mapFloorId = currentMapData.mapFloorId
    ),
    buildingsInAllSites = buildingsInAllSites.map {
        it.toMapBuilding(
            isCurrentBuilding = selectedBuilding == it,
            currentFloorId = currentMapData.mapFloorId,
        )
    },
    mapPois = mapPois,
    indoorDataIsDefault = usingDefaultIndoorData ?: true
)
