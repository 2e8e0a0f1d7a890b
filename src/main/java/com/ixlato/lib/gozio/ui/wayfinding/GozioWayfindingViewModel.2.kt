/*
 * Helpers that turn wayfinding data into pieces of view state. They pick the active step from a
 * list, map a numeric icon index to a styled nav icon, build the top-section state from a style,
 * and copy map step info into a shared model. The functions share no state and need no call order.
 */
package com.ixlato.lib.gozio.ui.wayfinding

import com.ixlato.lib.gozio.api.response.GozioWayfindingStyle
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingViewModel.State
import com.ixlato.lib.gozio.ui.wayfinding.model.GozioWayfindingStep
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.shared.gozio.model.WayfindingStepInfo
import com.goziohealth.map.GZMNavStepInfo

/**
 * Given a list of [GozioWayfindingStep], returns the first one that is [GozioWayfindingStep.isActive].
 */
internal val List<GozioWayfindingStep>.activeStep: GozioWayfindingStep?
    get() = firstOrNull { it.isActive }

/**
 * Given a [GozioWayfindingStyle] and an arbitrary `Int`, returns the matching icon.
 * If there is none present or the `Int` is invalid, it returns `null`.
 */
internal fun GozioWayfindingStyle?.getIconFromIndex(iconIndex: Int): CommonImage? = when (iconIndex) {
    // Only indices 1 through 11 choose an icon. A null style, missing navIcons, or any other index
    // such as 0 or 12 gives null.
    1 -> this?.navIcons?.marker
    2 -> this?.navIcons?.enter
    3 -> this?.navIcons?.continueIcon
    4 -> this?.navIcons?.arrowLeft
    5 -> this?.navIcons?.arrowSlightLeft
    6 -> this?.navIcons?.arrowRight
    7 -> this?.navIcons?.arrowSlightRight
    8 -> this?.navIcons?.arrowUp
    9 -> this?.navIcons?.elevator
    10 -> this?.navIcons?.stairs
    11 -> this?.navIcons?.arrowUTurn
    else -> null
}

/**
 * Restyles the given text and icon with this style's header colors and chooses an optional
 * subtitle banner from the two step flags.
 */
internal fun GozioWayfindingStyle.getTopSection(
    icon: CommonImage?,
    text: CommonText?,
    lastStepActive: Boolean,
    secondToLastStepActive: Boolean,
) : State.TopSection {
    return State.TopSection(
        text = text?.copy(style = headerTextStyle),
        icon = icon,
        iconBackgroundColor = headerCircleBackgroundColor,
        specialCase = when {
            // When both flags are true, the last-step case wins. If the matching subtitle is
            // absent, specialCase becomes null and does not fall through to the second-to-last
            // case.
            lastStepActive -> navSubtitleLastStep?.let { State.TopSection.SpecialCase(text = it.text, backgroundColor = it.backgroundColor) }
            secondToLastStepActive -> navSubtitleSecondToLastStep?.let { State.TopSection.SpecialCase(text = it.text, backgroundColor = it.backgroundColor) }
            else -> null
        }
    )
}

/**
 * Copies each field one to one, with no unit or id conversion.
 */
internal fun GZMNavStepInfo.toSharedModel(): WayfindingStepInfo = WayfindingStepInfo(
    originalText = text,
    distanceToDest = distanceToDestination,
    distanceToNextStep = distanceToNextStep,
    startMapBuildingId = startMapBuildingId,
    startMapFloorId = startMapFloorId,
    startMapKey = startMapKey,
    endMapBuildingId = endMapBuildingId,
    endMapFloorId = endMapFloorId,
    endMapKey = endMapKey,
)
