/*
 * Holds a toolbar with its optional picker dropdown, emitted together as one value.
 */
package com.ixlato.lib.homescreen.api

import com.ixlato.lib.milton.common.theme.CommonToolbar
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog

data class ToolbarPickerPair(
    val toolbar: CommonToolbar,
    val pickerDropdown: PickerLayoutResponseDialog?
)
