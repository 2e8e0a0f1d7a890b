/*
 * Defines the style configuration tree read from JSON: each `@Json` annotation maps a snake_case
 * key onto a Kotlin property, and the nested classes group the icons, text values, shared text
 * styles and the indoor and outdoor search screens. Almost every property is nullable with a null
 * default, so a partial payload still builds and readers must handle absent values. The exceptions
 * are `defaultZoom` (defaults to 15), the suggested-search lists (default to empty) and
 * `OutdoorStyle.search`, which has no default. Every class is `@Parcelize` `Parcelable`, so the
 * whole tree can be written to a `Parcel` as a unit.
 */
package com.ixlato.lib.gozio.api.response

import android.os.Parcelable
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Root of the tree. The top-level `bottomSheetBackground` is a separate field from
 * `SharedStyles.bottomSheetBackground`, and nothing in this class links or merges the two.
 */
@Parcelize
data class GozioStyle(
    @Json(name = "defaults")
    val defaults: GozioDefaults? = null,

    @Json(name = "bottom_sheet_background")
    val bottomSheetBackground: CommonColor? = null,

    @Json(name = "map_icons")
    val mapIcons: MapIcons? = null,

    @Json(name = "detail_icons")
    val detailIcons: DetailIcons? = null,

    @Json(name = "gozio_text_values")
    val gozioTextValues: GozioTextValues? = null,

    @Json(name = "shared_styles")
    val sharedStyles: SharedStyles? = null,

    @Json(name = "indoor_style")
    val indoor: IndoorStyle? = null,

    @Json(name = "outdoor_style")
    val outdoor: OutdoorStyle? = null
) : Parcelable {
    /**
     * Icon images for the detail view of a place. Each is nullable on its own, so any single icon
     * can be absent while the others are present.
     */
    @Parcelize
    data class DetailIcons(
        @Json(name = "wayfinding_available")
        val wayfindingAvailable: CommonImage? = null,

        @Json(name = "travel_walk")
        val travelWalk: CommonImage? = null,

        @Json(name = "travel_car")
        val travelCar: CommonImage? = null,

        @Json(name = "address")
        val address: CommonImage? = null,

        @Json(name = "phone")
        val phone: CommonImage? = null,

        @Json(name = "hours")
        val hours: CommonImage? = null
    ): Parcelable

    /**
     * Starting map position. Latitude and longitude are nullable independently, so a usable
     * coordinate needs both to be non-null.
     */
    @Parcelize
    data class GozioDefaults(
        @Json(name = "default_site_lat")
        val defaultSiteLat: Double? = null,

        @Json(name = "default_site_lon")
        val defaultSiteLon: Double? = null,

        @Json(name = "default_site_id")
        val defaultSiteId: Int? = null,

        @Json(name = "default_zoom")
        val defaultZoom: Int? = DEFAULT_ZOOM
    ): Parcelable {
        companion object {
            /**
             * Kotlin default arguments apply only when the argument is omitted. A constructor call
             * passing null for `defaultZoom` keeps null rather than 15, so readers still need a
             * null check.
             */
            const val DEFAULT_ZOOM = 15
        }
    }

    /**
     * User-facing strings. `hoursClosed`, `hoursAlwaysOpen` and `days` are plain strings, while
     * the map-icon labels and branding use `CommonText`.
     */
    @Parcelize
    data class GozioTextValues(
        @Json(name = "hours_closed")
        val hoursClosed: String? = null,

        @Json(name = "hours_always_open")
        val hoursAlwaysOpen: String? = null,

        @Json(name = "days")
        val days: List<String>? = null,

        @Json(name = "map_icon_floors")
        val mapIconFloors: CommonText? = null,

        @Json(name = "map_icon_parking")
        val mapIconParking: CommonText? = null,

        @Json(name = "map_icon_view_outdoor")
        val mapIconViewOutdoor: CommonText? = null,

        @Json(name = "map_icon_view_indoor")
        val mapIconViewIndoor: CommonText? = null,

        @Json(name = "gozio_branding")
        val gozioBranding: CommonText? = null
    ) : Parcelable

    /**
     * Images for the map's control icons; each entry is independently optional.
     */
    @Parcelize
    data class MapIcons(
        @Json(name = "floors")
        val floors: CommonImage? = null,

        @Json(name = "parking")
        val parking: CommonImage? = null,

        @Json(name = "map_outdoor")
        val mapOutdoor: CommonImage? = null,

        @Json(name = "map_indoor")
        val mapIndoor: CommonImage? = null,

        @Json(name = "location")
        val location: CommonImage? = null
    ) : Parcelable

    /**
     * Text and colour styles used by several screens. Each property is independent, so an absent
     * entry leaves that one style null without affecting the others.
     */
    @Parcelize
    data class SharedStyles(
        @Json(name = "suggested_search_style")
        val suggestedSearchStyle: SuggestedSearchStyle? = null,

        @Json(name = "bottom_sheet_background")
        val bottomSheetBackground: CommonColor? = null,

        @Json(name = "bottom_sheet_header_text_style")
        val bottomSheetHeaderTextStyle: CommonTextStyle? = null,

        @Json(name = "history_item_text_style")
        val historyItemTextStyle: CommonTextStyle? = null,

        @Json(name = "search_item_header_style")
        val searchItemHeaderStyle: CommonTextStyle? = null,

        @Json(name = "search_item_info_style")
        val searchItemInfoStyle: CommonTextStyle? = null,

        @Json(name = "search_item_distance_style")
        val searchItemDistanceStyle: CommonTextStyle? = null,

        @Json(name = "detail_item_text_style")
        val detailItemTextStyle: CommonTextStyle? = null,

        @Json(name = "detail_item_text_style_action")
        val detailItemTextStyleAction: CommonTextStyle? = null,

        @Json(name = "floor_item_text_style")
        val floorItemTextStyle: CommonTextStyle? = null
    ) : Parcelable {
        /**
         * Colours come in active and inactive pairs for both background and content, with one text
         * style shared by both states.
         */
        @Parcelize
        data class SuggestedSearchStyle(
            @Json(name = "text_style")
            val textStyle: CommonTextStyle? = null,

            @Json(name = "background_active")
            val backgroundActive: CommonColor? = null,

            @Json(name = "background_inactive")
            val backgroundInactive: CommonColor? = null,

            @Json(name = "content_active")
            val contentActive: CommonColor? = null,

            @Json(name = "content_inactive")
            val contentInactive: CommonColor? = null
        ) : Parcelable
    }

    /**
     * Same shape as `OutdoorStyle`, except that `search` may be null here. An absent suggestions
     * list becomes empty rather than null, so it can be iterated without a null check.
     */
    @Parcelize
    data class IndoorStyle(
        @Json(name = "search")
        val search: CommonSearchField? = null,

        @Json(name = "search_empty_state")
        val searchEmptyState: CommonEmptyState? = null,

        @Json(name = "suggested_searches")
        val suggestedSearchList: List<SuggestedSearch> = emptyList(),

        @Json(name = "bottom_button")
        val bottomButton: CommonButton? = null
    ) : Parcelable

    /**
     * `search` is the only non-null property without a default in the whole tree, so every
     * construction of `OutdoorStyle` must supply a search field.
     */
    @Parcelize
    data class OutdoorStyle(
        @Json(name = "search")
        val search: CommonSearchField,

        @Json(name = "search_empty_state")
        val searchEmptyState: CommonEmptyState? = null,

        @Json(name = "suggested_searches")
        val suggestedSearchList: List<SuggestedSearch> = emptyList(),

        @Json(name = "bottom_button")
        val bottomButton: CommonButton? = null
    ) : Parcelable

    @Parcelize
    data class SuggestedSearch(
        @Json(name = "text")
        val text: String? = null,

        @Json(name = "icon_url")
        val iconUrl: String? = null,

        @Json(name = "category")
        val category: String? = null
    ) : Parcelable {
        // The icon URL is left out of the string form.
        override fun toString(): String {
            // The data class still generates `equals` and `hashCode` from all three properties, so
            // two instances that print the same can be unequal when their `iconUrl` values differ.
            return "SuggestedSearch(text=$text, category=$category)"
        }
    }
}
