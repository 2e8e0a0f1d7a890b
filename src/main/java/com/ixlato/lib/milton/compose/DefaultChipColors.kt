/*
 * Stores a fixed pair each of border, background and content values, and returns one of each pair
 * depending on the enabled flag. The choice is wrapped in rememberUpdatedState, so callers hold a
 * State that follows the latest choice across recompositions. Value equality over all six fields
 * makes two instances built from the same values compare and hash as equal.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

internal class DefaultChipColors(
    private val borderSelected: BorderStroke?,
    private val borderUnselected: BorderStroke?,
    private val backgroundColorSelected: Color,
    private val backgroundColorUnselected: Color,
    private val contentColorSelected: Color,
    private val contentColorUnselected: Color
) : ChipColors {
    @Composable
    override fun backgroundColor(enabled: Boolean): State<Color> {
        // When enabled is true this returns the Selected value, and when false the Unselected one.
        // Content and border follow the same rule.
        return rememberUpdatedState(if (enabled) backgroundColorSelected else backgroundColorUnselected)
    }

    @Composable
    override fun contentColor(enabled: Boolean): State<Color> {
        return rememberUpdatedState(if (enabled) contentColorSelected else contentColorUnselected)
    }

    @Composable
    override fun border(enabled: Boolean): State<BorderStroke?> {
        // Either border may be null, and a null border is passed into the State unchanged.
        return rememberUpdatedState(if (enabled) borderSelected else borderUnselected)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as DefaultChipColors

        if (borderSelected != other.borderSelected) return false
        if (borderUnselected != other.borderUnselected) return false
        if (backgroundColorSelected != other.backgroundColorSelected) return false
        if (backgroundColorUnselected != other.backgroundColorUnselected) return false
        if (contentColorSelected != other.contentColorSelected) return false
        if (contentColorUnselected != other.contentColorUnselected) return false

        return true
    }

    override fun hashCode(): Int {
        // A null border hashes as 0. Each step multiplies by 31 before adding the next field, so
        // equal instances always give equal hashes.
        var result = borderSelected?.hashCode() ?: 0
        result = 31 * result + (borderUnselected?.hashCode() ?: 0)
        result = 31 * result + backgroundColorSelected.hashCode()
        result = 31 * result + backgroundColorUnselected.hashCode()
        result = 31 * result + contentColorSelected.hashCode()
        result = 31 * result + contentColorUnselected.hashCode()
        return result
    }

}
