/*
 * Holds the shared sizes and colour alphas for picker items, and derives a person's item colours
 * from their colour value.
 */
package com.ixlato.lib.picker.ui.dialog.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.setu.person.BridgePerson

object PickerDefaults {
    internal val profileImageSize = 64.dp
    internal val cardItemHeight = 76.dp

    const val bgColorAlpha = 0.05f
    private const val borderColorAlpha = 0.25f
    internal val borderColorSelectedFallback = Color.Black.copy(alpha = borderColorAlpha)

    /**
     * A null person or colour gives the default colours. Otherwise the colour is tinted to alpha
     * 0.25 for the border and 0.05 for the background.
     */
    fun getPersonColors(person: BridgePerson?) =
        person?.color?.let {
            PickerListItemColors(
                borderColorSelected = Color(it).copy(alpha = borderColorAlpha),
                bgColorSelected = Color(it).copy(alpha = bgColorAlpha)
            )
        } ?: PickerListItemColors()
}
