/*
 * Defines the closed set of map, search, detail-view and navigation analytics events. Each one is
 * a DhTracker.Event whose name is fixed when it is constructed. Fixed user actions are singleton
 * objects. Events that carry data are classes that override firebaseData to build a Bundle from
 * their constructor arguments. duetData is derived from that same Bundle, so both payload views
 * come from one source. Missing numeric ids are written as -1 throughout.
 */
package com.ixlato.lib.gozio.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.shared.gozio.model.analytic.PoiIndoorSelection
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi

/**
 * The private constructor means only the nested subclasses below can exist, so a when over these
 * events can be exhaustive.
 */
sealed class GozioAnalyticEvents private constructor(
    internal val analyticName: String
) : DhTracker.Event() {
    override val duetName get() = analyticName
    /**
     * Both getters run on every read. For the classes below, whose firebaseData getters create a
     * new Bundle each time, every read of duetData rebuilds that Bundle and converts it again,
     * with nothing cached.
     */
    override val duetData get() = firebaseData.getStringifiedMap()

    object TapOutdoorCenterOnMeIcon : GozioAnalyticEvents("gozio_main_map_icon_center_outdoor")
    object TapIndoorCenterOnMeIcon : GozioAnalyticEvents("gozio_main_map_icon_center_indoor")
    object TapIconToViewOutdoor : GozioAnalyticEvents("gozio_main_map_icon_tap_outdoor")
    object TapIconToViewIndoor : GozioAnalyticEvents("gozio_main_map_icon_tap_indoor")
    object TapFloorSelectionIcon : GozioAnalyticEvents("gozio_main_map_icon_floor")
    object SelectSpecificFloor : GozioAnalyticEvents("gozio_main_floors_selection")
    class Search(
        private val selectedSuggestedSearchText: String,
        private val selectedFilter: Set<FilterParamValue>,
        private val searchQuery: Set<FilterParamValue>
    ) : GozioAnalyticEvents("gozio_search") {
        // Each filter with a non-null key is recorded under that key. A filter with a null value
        // is stored as an empty string.
        override val firebaseData get() = Bundle().apply {
            putString("suggested_search_text", selectedSuggestedSearchText)
            selectedFilter.forEach { param ->
                if (param.key != null) {
                    val value: String = param.value?.toString() ?: ""
                    putString(param.key, value)
                }
            }
            // Only entries whose key is exactly "query" are recorded, and the last one wins.
            // Because the value goes through a string template, a null value is stored as the text
            // "null".
            searchQuery.forEach { param ->
                if (param.key == "query") {
                    putString("search_query", "${param.value}")
                }
            }
        }
    }

    object FilterApply: GozioAnalyticEvents("gozio_filter_apply_tap")
    object FilterClear: GozioAnalyticEvents("gozio_filter_clear_tap")
    object ClickClearSearch: GozioAnalyticEvents("gozio_search_clear_tapped")
    object EulaTap: GozioAnalyticEvents("gozio_eula_tap")
    /**
     * Carries the same payload as the indoor variant and differs only in event name.
     * clickActionItemOnDetailView picks between the two from the current view type.
     */
    class ClickActionItemOnOutdoorDetailView(
        private val id: Int?,
        private val name: String,
        private val action: CommonAction
    ) : GozioAnalyticEvents(GOZIO_DETAIL_ACTION_TAP_OUTDOOR) {

        companion object {
            const val GOZIO_DETAIL_ACTION_TAP_OUTDOOR = "gozio_detail_action_tap_outdoor"
        }

        /**
         * Starts from the action's own analytics Bundle and adds id and name on top, so these two
         * keys replace any same-named keys the action supplied. A null id is recorded as -1.
         */
        override val firebaseData get() = action.analyticsBundle.apply {
            putInt("id", id ?: -1)
            putString("name", name)
        }
    }

    class ClickActionItemOnIndoorDetailView(
        private val id: Int?,
        private val name: String,
        private val action: CommonAction
    ) : GozioAnalyticEvents(GOZIO_DETAIL_ACTION_TAP_INDOOR) {

        companion object {
            const val GOZIO_DETAIL_ACTION_TAP_INDOOR = "gozio_detail_action_tap_indoor"
        }

        /**
         * Same layering as the outdoor variant: the action's Bundle first, then id (or -1) and
         * name over it.
         */
        override val firebaseData get() = action.analyticsBundle.apply {
            putInt("id", id ?: -1)
            putString("name", name)
        }
    }

    /**
     * SelectSearchItem and SelectHistoryItem share the id-and-name payload, and only their event
     * names tell them apart.
     */
    class SelectSearchItem(
        private val id: Int,
        private val name: String,
    ) : GozioAnalyticEvents("gozio_select_search_item") {
        override val firebaseData get() = Bundle().apply {
            putInt("id", id)
            putString("name", name)
        }
    }

    class SelectHistoryItem(
        private val id: Int,
        private val name: String,
    ) : GozioAnalyticEvents("gozio_select_history_item") {
        override val firebaseData get() = Bundle().apply {
            putInt("id", id)
            putString("name", name)
        }
    }

    /**
     * Sent by launchWayfinding with the POI id of the wayfinding end point and a caller-supplied
     * name.
     */
    class LaunchWayfindingFromOutdoorMap(
        private val id: Int,
        private val name: String,
    ) : GozioAnalyticEvents("gozio_nav_launch_outdoor_to_indoor") {
        override val firebaseData get() = Bundle().apply {
            putInt("id", id)
            putString("name", name)
        }
    }

    class LaunchWayfindingFromIndoorMap(
        private val id: Int,
        private val name: String,
    ) : GozioAnalyticEvents("gozio_nav_launch_indoor_to_indoor") {
        override val firebaseData get() = Bundle().apply {
            putInt("id", id)
            putString("name", name)
        }
    }

    object EnableNavDefaultMode : GozioAnalyticEvents("gozio_navigation_nav_mode_normal")

    object EnableNavVoiceMode : GozioAnalyticEvents("gozio_navigation_nav_mode_voice")

    object NavigationWrongWay : GozioAnalyticEvents("gozio_navigation_wrong_way")

    /**
     * Step values arrive as strings and are recorded verbatim, so any numbering or formatting is
     * up to the caller.
     */
    class NavigationExit(
        private val currentStep: String,
        private val totalSteps: String,
    ) : GozioAnalyticEvents("gozio_navigation_exit") {
        override val firebaseData get() = Bundle().apply {
            putString("current_step", currentStep)
            putString("total_steps", totalSteps)
        }
    }

    class NavigationComplete(
        private val toId: Int?,
        private val toBuildingId: Int?,
        private val toFloorId: Int?,
        private val toSiteId: Int?,
        private val toName: String,
        private val fromBuildingId: Int,
        private val fromFloorId: Int,
        private val fromSiteId: Int,
    ) : GozioAnalyticEvents("gozio_navigation_complete") {
        /**
         * Destination fields may be null and fall back to -1. Origin fields are non-null, so a
         * completed route always reports a concrete start building, floor and site.
         */
        override val firebaseData get() = Bundle().apply {
            putInt("to_id", toId ?: -1)
            putInt("to_building_id", toBuildingId ?: -1)
            putInt("to_floor_id", toFloorId ?: -1)
            putInt("to_site_id", toSiteId ?: -1)
            putString("to_name", toName)
            putInt("from_building_id", fromBuildingId)
            putInt("from_floor_id", fromFloorId)
            putInt("from_site_id", fromSiteId)
        }
    }

    class SelectPoiOutdoor(
        private val id: Int,
        private val buildingId: Int?,
        private val siteId: Int?,
        private val name: String
    ): GozioAnalyticEvents("gozio_main_select_poi_outdoor") {
        /**
         * For a site, both id and siteId are the site's own id, and buildingId is its default
         * destination place, or -1 when there is none. For example, a site with id 12 and no
         * default destination gives id 12, building_id -1, site_id 12.
         */
        constructor(
            gozioSitePoi: GozioSitePoi
        ): this(
            id = gozioSitePoi.id,
            buildingId = gozioSitePoi.defaultDestinationPlaceId ?: -1,
            siteId = gozioSitePoi.id,
            name = gozioSitePoi.name
        )

        /**
         * For a building, buildingId is its own id and siteId is its parent. A null parent is
         * written as -1 by firebaseData.
         */
        constructor(
            gozioBuildingPoi: GozioBuildingPoi
        ): this(
            id = gozioBuildingPoi.id,
            buildingId = gozioBuildingPoi.id,
            siteId = gozioBuildingPoi.parentId,
            name = gozioBuildingPoi.name
        )

        override val firebaseData get() = Bundle().apply {
            putInt("id", id)
            putInt("building_id", buildingId ?: -1)
            putInt("site_id", siteId ?: -1)
            putString("name", name)
        }
    }

    class SelectPoiIndoor(
        private val id: Int,
        private val buildingId: Int,
        private val siteId: Int,
        private val floorName: String,
        private val name: String
    ): GozioAnalyticEvents("gozio_main_select_poi_indoor") {

        /**
         * Copies a PoiIndoorSelection field for field. Every id here is non-null, so unlike the
         * outdoor event no -1 fallback appears in the Bundle.
         */
        constructor(
            sharedData: PoiIndoorSelection
        ): this(
            id = sharedData.id,
            buildingId = sharedData.buildingId,
            siteId = sharedData.siteId,
            floorName = sharedData.floorName,
            name = sharedData.name
        )

        override val firebaseData get() = Bundle().apply {
            putInt("id", id)
            putInt("building_id", buildingId)
            putInt("site_id", siteId)
            putString("floor_name", floorName)
            putString("name", name)
        }
    }

    /**
     * Event names for handing off from the outdoor or indoor map to a native map. They are kept on
     * the companion so they can be reached without an event instance.
     */
    companion object {
        const val LAUNCH_NATIVE_MAP_FROM_OUTDOOR_MAP = "gozio_nav_launch_outdoor_to_outdoor"
        const val LAUNCH_NATIVE_MAP_FROM_INDOOR_MAP = "gozio_nav_launch_indoor_to_outdoor"
    }
}
