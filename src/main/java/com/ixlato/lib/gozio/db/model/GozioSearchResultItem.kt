/*
 * Turns on-site and building search hits into clickable list rows. Each subclass has a secondary
 * constructor that maps a raw search item, an optional POI distance, the user's location, text
 * styles and two icons into stored fields, with the companion helpers supplying the travel text
 * and icon. When drawn, a row wraps its subclass view in a modifier that sends a search-click
 * action carrying the row's id and name, then adds list padding.
 */
package com.ixlato.lib.gozio.db.model

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.GozioActions
import com.ixlato.lib.gozio.convertToDistanceString
import com.ixlato.lib.gozio.ui.sharedcompose.search.GozioSearchBuildingView
import com.ixlato.lib.gozio.ui.sharedcompose.search.GozioSearchOnSiteView
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.defaultPaddingList
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.shared.gozio.model.search.GozioSearchItem
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMPoiDistance
import kotlinx.parcelize.Parcelize

/**
 * Each subclass overrides these open properties with its own constructor values and also passes
 * them up, so shared code such as getActionOnClick reads the subclass values; name is always
 * filled from the subclass title.
 */
sealed class GozioSearchResultItem(
    open val id: Int,
    open val name: CommonText?,
    open val distanceFromUserInFeet: Double?,
    open val travelText: CommonText?,
    open val travelIcon: CommonImage?,
    open val isFullyWalkable: Boolean,
) : CommonLazyItem {
    companion object {
        private fun getTravelText(
            gzmPoiDistance: GZMPoiDistance?,
            searchItemDistanceStyle: CommonTextStyle?
        ): CommonText {
            // A null distance and an empty converted string both end as a null value, yet a
            // CommonText is always returned with the given style.
            val distance = gzmPoiDistance?.convertToDistanceString()?.ifEmpty { null }
            return CommonText(
                value = distance,
                style = searchItemDistanceStyle
            )
        }

        // The walking icon is shown only for a fully walkable route with a valid indoor position.
        private fun getTravelIcon(
            gzmLocation: GZMLocation?,
            gzmPoiDistance: GZMPoiDistance?,
            travelIconWalk: CommonImage?,
            travelIconCar: CommonImage?,
        ): CommonImage? = if (gzmPoiDistance == null || !gzmPoiDistance.isFullyWalkable || gzmLocation == null || !gzmLocation.validIPS) {
            // The car icon is the fallback for any missing input, so a fully walkable route still
            // shows the car when the location is null or its validIPS is false.
            travelIconCar
        } else {
            travelIconWalk
        }
    }

    /**
     * The label is the title's text value, so an item with a null title sends a null name
     * alongside its id.
     */
    fun getActionOnClick(): CommonAction =
        GozioActions.GozioSearchItemClick(id, name?.value)

    /**
     * Click handling is applied before padding, so the padded area is also clickable; the caller's
     * modifier comes first when the subclasses call this.
     */
    protected fun Modifier.searchResultModifier(
        onClick: (CommonAction) -> Unit
    ): Modifier = clickableAction(
        action = getActionOnClick(),
        onClick = onClick
    ).padding(defaultPaddingList())

    /**
     * Both subclasses store only prepared display values, so a parcelled row is rebuilt without
     * the raw search item or the distance data.
     */
    @Parcelize
    data class OnSite(
        override val id: Int,
        val title: CommonText?,
        val formattedDescription: CommonText?,
        override val distanceFromUserInFeet: Double?,
        override val travelText: CommonText?,
        override val travelIcon: CommonImage?,
        override val isFullyWalkable: Boolean,
    ) : GozioSearchResultItem(
        id = id,
        name = title,
        distanceFromUserInFeet = distanceFromUserInFeet,
        travelText = travelText,
        travelIcon = travelIcon,
        isFullyWalkable = isFullyWalkable,
    ) {
        // Maps a raw on-site item, with parameters in the order gozioSearch then userLocation.
        // With no POI distance, distanceFromUserInFeet is null, the travel text value is null, the
        // car icon is chosen and isFullyWalkable is false.
        constructor(
            gozioSearch: GozioSearchItem.OnSite,
            userLocation: GZMLocation?,
            gzmPoiDistance: GZMPoiDistance?,
            searchItemInfoStyle: CommonTextStyle?,
            searchItemDistanceStyle: CommonTextStyle?,
            travelIconCar: CommonImage?,
            travelIconWalk: CommonImage?,
        ) : this(
            id = gozioSearch.id,
            title = gozioSearch.title?.toCommonText(searchItemInfoStyle),
            formattedDescription = if (gozioSearch.formattedDesc.isEmpty()) {
                // An empty description becomes null rather than an empty text.
                null
            } else {
                gozioSearch.formattedDesc.toCommonText(searchItemInfoStyle)
            },
            distanceFromUserInFeet = gzmPoiDistance?.distance,
            travelText = getTravelText(gzmPoiDistance, searchItemDistanceStyle),
            travelIcon = getTravelIcon(
                userLocation,
                gzmPoiDistance,
                travelIconWalk,
                travelIconCar
            ),
            isFullyWalkable = gzmPoiDistance?.isFullyWalkable ?: false,
        )

        @Composable
        override fun createComposable(
            modifier: Modifier,
            onClick: (CommonAction) -> Unit
        ) {
            // The view receives the item itself and reads its prepared fields.
            GozioSearchOnSiteView(
                modifier = modifier.searchResultModifier(onClick),
                searchItem = this
            )
        }
    }

    @Parcelize
    data class Building(
        override val id: Int,
        val title: CommonText?,
        val formattedDisplayAddress: CommonText?,
        override val distanceFromUserInFeet: Double?,
        override val travelText: CommonText?,
        override val travelIcon: CommonImage?,
        override val isFullyWalkable: Boolean,
    ) : GozioSearchResultItem(
        id = id,
        name = title,
        distanceFromUserInFeet = distanceFromUserInFeet,
        travelText = travelText,
        travelIcon = travelIcon,
        isFullyWalkable = isFullyWalkable,
    ) {
        /**
         * Unlike the OnSite constructor, userLocation comes before gozioSearch. A null address
         * stays null, but an empty address is not changed to null.
         */
        constructor(
            userLocation: GZMLocation?,
            gozioSearch: GozioSearchItem.Building,
            gzmPoiDistance: GZMPoiDistance?,
            searchItemInfoStyle: CommonTextStyle?,
            searchItemDistanceStyle: CommonTextStyle?,
            travelIconCar: CommonImage?,
            travelIconWalk: CommonImage?,
        ) : this(
            id = gozioSearch.id,
            title = gozioSearch.title?.toCommonText(searchItemInfoStyle),
            formattedDisplayAddress = gozioSearch.formattedDisplayAddress
                ?.toCommonText(searchItemInfoStyle),
            distanceFromUserInFeet = gzmPoiDistance?.distance,
            travelText = getTravelText(gzmPoiDistance, searchItemDistanceStyle),
            travelIcon = getTravelIcon(
                userLocation,
                gzmPoiDistance,
                travelIconWalk,
                travelIconCar
            ),
            isFullyWalkable = gzmPoiDistance?.isFullyWalkable ?: false,
        )

        @Composable
        override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
            // The building view receives the item itself, with the same click and padding modifier
            // as on-site rows.
            GozioSearchBuildingView(
                modifier = modifier.searchResultModifier(onClick),
                searchItem = this
            )
        }
    }
}
