/*
 * Draws a pill-shaped, clickable chip whose background, border, elevation and text color follow
 * its selected state, with optional content on either side of a text label. Chip passes isSelected
 * to a ChipColors and to the elevation, and hands the same colors and state to each ChipContent so
 * side content can match the label. chipColors builds that ChipColors, filling null colors from
 * ChipDefaults. Two previews show the selected and unselected looks on a fixed-size box.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp

import com.ixlato.lib.milton.common.theme.CommonSize

import timber.log.Timber

/**
 * Clicking only calls onSelected, so the chip changes its look only when the caller passes a new
 * isSelected. interactionSource is shared by the Surface and the elevation, so press state can
 * change the shadow.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
public fun Chip(
    modifier: Modifier = Modifier,
    chipText: String,
    isSelected: Boolean,
    onSelected: () -> Unit,
    leftContent: ChipContent? = null,
    rightContent: ChipContent? = null,
    chipColors: ChipColors = chipColors(),
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    contentPadding: PaddingValues = ChipDefaults.contentPadding,
    chipTextStyle: TextStyle = ChipDefaults.chipTextStyle,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    ripple()
    // The fixed height is chained after the caller's modifier, so the caller's modifiers are
    // applied first.
    val backgroundModifier = modifier
        .height(ChipDefaults.chipHeight)
    // enabled is always true, so the chip always accepts clicks. CircleShape on a fixed height
    // gives fully rounded ends. A null elevation becomes 0.dp, which draws a flat chip.
    Surface(
        modifier = backgroundModifier,
        onClick = onSelected,
        enabled = true,
        shape = CircleShape,
        color = chipColors.backgroundColor(isSelected).value,
        border = chipColors.border(isSelected).value,
        elevation = elevation?.elevation(isSelected, interactionSource)?.value ?: 0.dp,
        interactionSource = interactionSource
    ) {
        // requiredHeight(IntrinsicSize.Min) sizes the row to its children's minimum intrinsic
        // height, so the fillMaxHeight given to side content stretches it to match the label
        // rather than the whole chip.
        Row(
            modifier = Modifier
                .padding(contentPadding)
                .requiredHeight(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(CommonSize.default),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null leftContent places nothing, and spacedBy only adds gaps between placed
            // children, so no extra gap appears.
            leftContent?.toCompose(
                contentModifier = Modifier.fillMaxHeight(),
                chipColors = chipColors,
                isSelected = isSelected
            )
            Text(
                text = chipText,
                color = chipColors.contentColor(isSelected).value,
                style = chipTextStyle
            )
            rightContent?.toCompose(
                contentModifier = Modifier.fillMaxHeight(),
                chipColors = chipColors,
                isSelected = isSelected
            )
        }
    }
}

/**
 * Null or empty input gives null, so Chip leaves that side empty; for example "" gives null and
 * "a.png" gives IconChipContent("a.png").
 */
public fun String?.iconChipContent(): IconChipContent? =
    if (isNullOrEmpty()) null else IconChipContent(this)

/**
 * Null colors fall back to ChipDefaults, but borders pass through unchanged, so a null border
 * stays null. For example, backgroundColorSelected = null uses
 * ChipDefaults.backgroundColorSelected. Both borders default to the same stroke, so by default the
 * border looks the same in both states.
 */
@Composable
public fun chipColors(
    selectedBorder: BorderStroke? = ChipDefaults.borderStroke,
    unselectedBorder: BorderStroke? = ChipDefaults.borderStroke,
    backgroundColorSelected: Color? = ChipDefaults.backgroundColorSelected,
    backgroundColorUnselected: Color? = ChipDefaults.backgroundColorUnselected,
    contentColorSelected: Color? = ChipDefaults.contentColorSelected,
    contentColorUnselected: Color? = ChipDefaults.contentColorUnselected
): ChipColors {
    return DefaultChipColors(
        borderSelected = selectedBorder,
        borderUnselected = unselectedBorder,
        backgroundColorSelected = backgroundColorSelected
            ?: ChipDefaults.backgroundColorSelected,
        backgroundColorUnselected = backgroundColorUnselected
            ?: ChipDefaults.backgroundColorUnselected,
        contentColorSelected = contentColorSelected
            ?: ChipDefaults.contentColorSelected,
        contentColorUnselected = contentColorUnselected
            ?: ChipDefaults.contentColorUnselected
    )
}

/**
 * A magenta 200 by 48 dp box makes the chip's bounds and padding visible. DrawableIdProvider
 * supplies each drawableId for the left content.
 */
@Preview
@Composable
internal fun PreviewSelectedChip(
    @PreviewParameter(DrawableIdProvider::class) drawableId: Int
) {
    Box(
        modifier = Modifier
            .background(color = Color.Magenta)
            .width(200.dp)
            .height(48.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Chip(
            modifier = Modifier,
            chipText = "Hospitals",
            isSelected = true,
            onSelected = {
                Timber.i("The chip was selected")
            },
            leftContent = PreviewOnlyChipContent(drawableId),
            chipColors = chipColors(),
            chipTextStyle = ChipDefaults.chipTextStyle
        )
    }
}

/**
 * This matches the selected preview except for isSelected, so the two color sets can be compared
 * side by side.
 */
@Preview
@Composable
internal fun PreviewUnselectedChip(
    @PreviewParameter(DrawableIdProvider::class) drawableId: Int
) {
    Box(
        modifier = Modifier
            .background(color = Color.Magenta)
            .width(200.dp)
            .height(48.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Chip(
            modifier = Modifier,
            chipText = "Hospitals",
            isSelected = false,
            onSelected = {
                Timber.i("The chip was selected")
            },
            leftContent = PreviewOnlyChipContent(drawableId),
            chipColors = chipColors(),
            chipTextStyle = ChipDefaults.chipTextStyle
        )
    }
}
