/*
 * Holds styling settings decoded from JSON for a wayfinding view: colours, text styles, buttons,
 * images and icons, grouped into nested types under one root. Moshi fills the root and its nested
 * types from snake_case keys mapped by @Json. @Parcelize makes the decoded result Parcelable, so
 * it can be written to a Parcel and rebuilt from it. Every property is nullable and defaults to
 * null, so any key missing from the JSON leaves null rather than failing, and readers must supply
 * their own fallback.
 */
package com.ixlato.lib.gozio.api.response

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class GozioWayfindingStyle(
    @Json(name = "nav_icons") val navIcons: NavIcons? = null,
    @Json(name = "header_circle_background_color") val headerCircleBackgroundColor: CommonColor? = null,
    @Json(name = "header_text_style") val headerTextStyle: CommonTextStyle? = null,
    @Json(name = "bottom_button") val bottomButton: CommonButton? = null,
    @Json(name = "exit_confirmation") val exitConfirmation: ExitConfirmation? = null,
    @Json(name = "map_icon_nav_voice") val mapIconNavVoice: CommonImage? = null,
    @Json(name = "map_icon_nav") val mapIconNav: CommonImage? = null,
    @Json(name = "map_icon_location") val mapIconLocation: CommonImage? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "nav_step_styles") val navStepStyles: NavStepStyles? = null,
    @Json(name = "nav_subtitle_last_step") val navSubtitleLastStep: NavSubtitleLastStep? = null,
    @Json(name = "nav_subtitle_second_to_last_step") val navSubtitleSecondToLastStep: NavSubtitleSecondToLastStep? = null,
    @Json(name = "wayfinding_poi_info_styles") val wayfindingPoiInfoStyles: WayfindingPoiInfoStyles? = null,
) : Parcelable {
    /**
     * Holds one image for each navigation step kind. The JSON key continue is bound to
     * continueIcon because continue is a hard keyword in Kotlin and cannot be used as a plain
     * property name.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class NavIcons(
        @Json(name = "location") val location: CommonImage? = null,
        @Json(name = "marker") val marker: CommonImage? = null,
        @Json(name = "enter") val enter: CommonImage? = null,
        @Json(name = "continue") val continueIcon: CommonImage? = null,
        @Json(name = "arrow_left") val arrowLeft: CommonImage? = null,
        @Json(name = "arrow_slight_left") val arrowSlightLeft: CommonImage? = null,
        @Json(name = "arrow_right") val arrowRight: CommonImage? = null,
        @Json(name = "arrow_slight_right") val arrowSlightRight: CommonImage? = null,
        @Json(name = "arrow_up") val arrowUp: CommonImage? = null,
        @Json(name = "elevator") val elevator: CommonImage? = null,
        @Json(name = "stairs") val stairs: CommonImage? = null,
        @Json(name = "arrow_u_turn") val arrowUTurn: CommonImage? = null,
        @Json(name = "escalator") val escalator: CommonImage? = null,
    ) : Parcelable

    /**
     * Active and inactive colours, a text style and a background for the list of navigation steps.
     */
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class NavStepStyles(
        @Json(name = "color_active") val colorActive: CommonColor? = null,
        @Json(name = "color_inactive") val colorInactive: CommonColor? = null,
        @Json(name = "nav_step_text_style") val navStepTextStyle: CommonTextStyle? = null,
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    ) : Parcelable

    /**
     * Text and background for the final step's subtitle. It has the same shape as
     * NavSubtitleSecondToLastStep but is a separate type, so each is decoded from its own key.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class NavSubtitleLastStep(
        @Json(name = "text") val text: CommonText? = null,
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    ) : Parcelable

    /**
     * Same fields as NavSubtitleLastStep, read from the key nav_subtitle_second_to_last_step.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class NavSubtitleSecondToLastStep(
        @Json(name = "text") val text: CommonText? = null,
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    ) : Parcelable

    /**
     * The property names differ from their keys: title fills titleStyle and other_items fills
     * otherItemStyle.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class WayfindingPoiInfoStyles(
        @Json(name = "title") val titleStyle: CommonTextStyle? = null,
        @Json(name = "other_items") val otherItemStyle: CommonTextStyle? = null,
    ) : Parcelable

    /**
     * Header text and positive and negative buttons for the exit confirmation prompt. Each part is
     * nullable like the rest of the style.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class ExitConfirmation(
        @Json(name = "header") val header: CommonText? = null,
        @Json(name = "positive_button") val positiveButton: CommonButton? = null,
        @Json(name = "negative_button") val negativeButton: CommonButton? = null,
    ) : Parcelable
}
