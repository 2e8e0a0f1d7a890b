/*
 * Item colours that default to translucent black. The unselected border is never set by
 * getPersonColors, so it always keeps this default there.
 */
package com.ixlato.lib.picker.ui.dialog.model

import androidx.compose.ui.graphics.Color

data class PickerListItemColors(
    val borderColorSelected: Color = PickerDefaults.borderColorSelectedFallback,
    val borderColorUnselected: Color = PickerDefaults.borderColorSelectedFallback,
    val bgColorSelected: Color = PickerDefaults.borderColorSelectedFallback.copy(alpha = PickerDefaults.bgColorAlpha)
)
