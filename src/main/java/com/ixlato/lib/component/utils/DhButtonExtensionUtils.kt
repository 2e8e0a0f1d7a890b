/*
 * Restyles a Button into solid, outlined or framed looks by casting it to MaterialButton and
 * setting its stroke, background tint, ripple, text color, text appearance and elevation, and then
 * its margins and padding from dimension resources. The resource-id variants resolve state lists
 * through ContextCompat. The ColorInt variants wrap one color with ColorStateList.valueOf, so that
 * color does not change with state. The solid variants share setSolidButtonAttributes, and the
 * named presets only choose a color pair. createToggleButton builds outlined-style buttons for a
 * toggle group.
 */
package com.ixlato.lib.component.utils

import android.content.res.ColorStateList
import android.widget.Button
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.ixlato.lib.component.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

/**
 * The cast means any Button that is not a MaterialButton throws ClassCastException. The stroke and
 * ripple come from the caller's ids, while the background tint and text color always come from
 * fixed library state lists.
 */
fun Button.toOutlined(
    strokeResId: Int,
    rippleResId: Int = R.color.dh_color_primary,
    textAppearanceResId: Int = R.style.IxlaTo_TextAppearance_Button_Outlined
) {
    val button = this as MaterialButton
    button.apply {
        strokeWidth = resources.getDimensionPixelOffset(R.dimen.dh_button_inverse_border_size)
        strokeColor = ContextCompat.getColorStateList(context, strokeResId)
        backgroundTintList = ContextCompat.getColorStateList(context, R.color.dh_color_button_outline_state)
        // Zero elevation together with a null state list animator keeps the button flat, because
        // the animator would otherwise raise its elevation when it is pressed.
        elevation = 0f
        rippleColor = ContextCompat.getColorStateList(context, rippleResId)
        stateListAnimator = null
    }
    setTextColor(ContextCompat.getColorStateList(button.context, R.color.dh_text_color_button_secondary_state))
    setTextAppearanceCompat(textAppearanceResId)
    setMarginsExplicitly(button.resources.getDimensionPixelSize(R.dimen.dh_padding_small))
    setPaddingExplicitly(
        horizontalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_horizontal),
        verticalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_vertical)
    )
}

/**
 * Does the same steps as toOutlined, but stroke and ripple are single colors, so they look the
 * same when pressed, disabled or in any other state.
 */
fun Button.toOutlinedByColorInt(
    @ColorInt strokeColorInt: Int,
    @ColorInt rippleColorInt: Int,
    textAppearanceResId: Int = R.style.IxlaTo_TextAppearance_Button_Outlined
) {
    val button = this as MaterialButton
    button.apply {
        strokeWidth = resources.getDimensionPixelOffset(R.dimen.dh_button_inverse_border_size)
        strokeColor = ColorStateList.valueOf(strokeColorInt)
        backgroundTintList = ContextCompat.getColorStateList(context, R.color.dh_color_button_outline_state)
        elevation = 0f
        rippleColor = ColorStateList.valueOf(rippleColorInt)
        stateListAnimator = null
    }
    setTextColor(ContextCompat.getColorStateList(button.context, R.color.dh_text_color_button_secondary_state))
    setTextAppearanceCompat(textAppearanceResId)
    setMarginsExplicitly(button.resources.getDimensionPixelSize(R.dimen.dh_padding_small))
    setPaddingExplicitly(
        horizontalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_horizontal),
        verticalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_vertical)
    )
}

/**
 * Gives a solid style from resource ids, with one small margin value passed for the margins.
 */
fun Button.toColored(
    tintColorResId: Int,
    rippleColorResId: Int = R.color.dh_color_button_primary_ripple,
    textAppearanceResId: Int = R.style.IxlaTo_TextAppearance_Button
) {
    val button = this as MaterialButton
    button.setSolidButtonAttributes(tintColorResId, rippleColorResId, textAppearanceResId)
    setMarginsExplicitly(button.resources.getDimensionPixelSize(R.dimen.dh_padding_small))
    setPaddingExplicitly(
        horizontalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_horizontal),
        verticalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_vertical)
    )
}

/**
 * Repeats setSolidButtonAttributes inline because tint and ripple arrive as ColorInts, not
 * resource ids. When the caller omits the ripple, it is resolved from this button's own context.
 */
fun Button.toColoredByColorInt(
    @ColorInt tintColorInt: Int,
    @ColorInt rippleColorInt: Int =
        ContextCompat.getColor(context, R.color.dh_color_button_primary_ripple),
    textAppearanceResId: Int = R.style.IxlaTo_TextAppearance_Button
) {
    val button = this as MaterialButton
    button.apply {
        backgroundTintList = ColorStateList.valueOf(tintColorInt)
        rippleColor = ColorStateList.valueOf(rippleColorInt)
        setTextAppearanceCompat(textAppearanceResId)
        setTextColor(ContextCompat.getColorStateList(context, R.color.dh_text_color_button_primary_state))
        stateListAnimator = null
        strokeColor = null
        strokeWidth = 0
        elevation = resources.getDimension(R.dimen.dh_button_elevation)
    }
    setMarginsExplicitly(button.resources.getDimensionPixelSize(R.dimen.dh_padding_small))
    setPaddingExplicitly(
        horizontalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_horizontal),
        verticalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_vertical)
    )
}

/**
 * Same as toColored except for the margins, which receive two values: the large padding first,
 * then the small padding.
 */
fun Button.toFramed(
    tintColorResId: Int,
    rippleColorResId: Int = R.color.dh_color_button_primary_ripple,
    textAppearanceResId: Int = R.style.IxlaTo_TextAppearance_Button
) {
    val button = this as MaterialButton
    button.setSolidButtonAttributes(tintColorResId, rippleColorResId, textAppearanceResId)
    setMarginsExplicitly(
        button.resources.getDimensionPixelSize(R.dimen.dh_padding_large),
        button.resources.getDimensionPixelSize(R.dimen.dh_padding_small)
    )
    setPaddingExplicitly(
        horizontalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_horizontal),
        verticalPadding = button.resources.getDimensionPixelSize(R.dimen.dh_button_padding_vertical)
    )
}

/**
 * Solid buttons have no stroke and use the default button elevation.
 */
private fun MaterialButton.setSolidButtonAttributes(
    tintColorResId: Int,
    rippleColorResId: Int = R.color.dh_color_button_primary_ripple,
    textAppearanceResId: Int = R.style.IxlaTo_TextAppearance_Button
) {
    backgroundTintList = ContextCompat.getColorStateList(context, tintColorResId)
    rippleColor = ContextCompat.getColorStateList(context, rippleColorResId)
    setTextAppearanceCompat(textAppearanceResId)
    // The text color is set after the text appearance, so the fixed primary state list overrides
    // any color the appearance style carries.
    setTextColor(ContextCompat.getColorStateList(context, R.color.dh_text_color_button_primary_state))
    stateListAnimator = null
    // Clearing the stroke and zeroing its width removes an outline left by an earlier toOutlined
    // call, so one button can be switched between styles.
    strokeColor = null
    strokeWidth = 0
    // The animator was cleared above, so this dimension stays the button's fixed resting
    // elevation.
    elevation = resources.getDimension(R.dimen.dh_button_elevation)
}

fun Button.toPrimary() = toColored(R.color.dh_color_button_primary_state)

/**
 * Outlined presets pass the state list as the stroke and the plain color as the ripple. For
 * example, primary uses dh_color_button_primary_state for the stroke and dh_color_button_primary
 * for the ripple.
 */
fun Button.toPrimaryOutlined() =
    toOutlined(R.color.dh_color_button_primary_state, R.color.dh_color_button_primary)

fun Button.toPrimaryFramed() = toFramed(R.color.dh_color_button_primary_state)

fun Button.toGrey() = toColored(R.color.dh_color_button_grey_state)

fun Button.toGreyOutlined() =
    toOutlined(R.color.dh_color_button_grey_state, R.color.dh_color_button_grey)

fun Button.toGreyFramed() = toFramed(R.color.dh_color_button_grey_state)

fun Button.toSecondary() = toColored(R.color.dh_color_button_secondary_state)

fun Button.toSecondaryFramed() = toFramed(R.color.dh_color_button_secondary_state)

fun Button.toSecondaryOutlined() =
    toOutlined(R.color.dh_color_button_secondary_state, R.color.dh_color_button_secondary)

fun Button.toRed() = toColored(R.color.dh_color_button_red_state)

fun Button.toRedOutlined() = toOutlined(R.color.dh_color_button_red_state, R.color.dh_color_button_red)

/**
 * toRedOutlined returns Unit, so also simply runs afterwards on the same button. Setting the text
 * color last replaces the secondary text state list that toOutlined applied.
 */
fun Button.toRedOutlinedRedText() = toRedOutlined()
    .also { setTextColor(ContextCompat.getColorStateList(context, R.color.dh_color_button_red_state)) }

fun Button.toRedFramed() = toFramed(R.color.dh_color_button_red_state)

fun Button.toGreen() = toColored(R.color.dh_color_button_green_state)

fun Button.toGreenOutlined() =
    toOutlined(R.color.dh_color_button_green_state, R.color.dh_color_button_green)

fun Button.toGreenFramed() = toFramed(R.color.dh_color_button_green_state)

/**
 * Builds a MaterialButton with the group's context and the outlined button style attribute, but
 * does not add it to the group. isAllCaps is applied after the text appearance, so it overrides
 * any all-caps setting in that style.
 */
fun MaterialButtonToggleGroup.createToggleButton(
    isAllCaps: Boolean = false,
    textAppearanceResId: Int = R.style.IxlaTo_TextAppearance_Button_Outlined
) = MaterialButton(context, null, R.attr.materialButtonOutlinedStyle)
    .also { it.setTextAppearanceCompat(textAppearanceResId) }
    .also { it.isAllCaps = isAllCaps }
