/*
 * Sets search field sizes; border roundness and width reuse the text field values, so both kinds
 * of field match.
 */
@file:JvmName("CommonSearchFieldKt")

package com.ixlato.lib.milton.common.search

import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.textfield.CommonTextFieldBorderRoundness
import com.ixlato.lib.milton.common.textfield.CommonTextFieldBorderWidth

val commonSearchFieldBorderRoundness = CommonTextFieldBorderRoundness

val commonSearchFieldMinHeight = 56.dp

val commonSearchBorderWidth = CommonTextFieldBorderWidth
