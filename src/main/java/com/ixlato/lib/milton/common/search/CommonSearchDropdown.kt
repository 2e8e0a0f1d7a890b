/*
 * Draws the closed state of a search dropdown: a rounded, bordered box that shows the current
 * value or a placeholder, with a down-arrow icon at the end. Tapping the box only sets the shared
 * expanded flag to true, so whatever reads that state must show the menu and later reset the flag.
 * Height, border width and roundness come from the shared search-field constants, and the default
 * colors come from MaterialTheme.
 */
package com.ixlato.lib.milton.common.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonTypography

/**
 * Sets the inset of the row inside the box, and is reused as the gap between the text and the
 * arrow icon.
 */
private val DropdownPaddingHorizontal = 16.dp
private val DropdownPaddingVertical = 4.dp

@Composable
private fun DropdownMenuButton(
  modifier: Modifier,
  contentColor: Color,
  accentColor: Color,
  expanded: MutableState<Boolean>,
  display: String?,
  placeholder: String?,
  hintColor: Color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
  textColor: Color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.high),
  showPlaceholder: Boolean = display.isNullOrEmpty(),
  shape: Shape = RoundedCornerShape(commonSearchFieldBorderRoundness)
) {
  // Draws an unbounded ripple tinted with accentColor. The remembered interaction source keeps
  // press state across recompositions.
  val rippleIndication: Indication = rememberRipple(bounded = false, color = accentColor)
  val interactionSource = remember { MutableInteractionSource() }
  Box(
    modifier = modifier.height(commonSearchFieldMinHeight)
      .border(
        border = BorderStroke(commonSearchBorderWidth, contentColor),
        shape = shape
      )
      .background(color = MaterialTheme.colors.surface, shape = shape)
      .clickable(indication = rippleIndication, interactionSource = interactionSource) {
        // The click only ever opens the menu, and nothing in this function sets the flag back to
        // false.
        expanded.value = true
      },
    contentAlignment = Alignment.Center
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = DropdownPaddingHorizontal, vertical = DropdownPaddingVertical),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // Weight 1f gives the text all the width left over after the icon, which keeps the arrow
      // pinned at the end of the row.
      Box(
        modifier = Modifier.weight(1f, fill = true),
        contentAlignment = Alignment.TopStart,
      ) {
        Text(
          modifier = Modifier
            .padding(end = DropdownPaddingHorizontal)
            .addSemanticsTestTag(placeholder),
          text = if (display.isNullOrEmpty()) (placeholder ?: "") else display,
          color = if (showPlaceholder) hintColor else textColor,
          style = CommonTypography.default.normal
        )
      }
      Icon(
        imageVector = Icons.Default.KeyboardArrowDown,
        contentDescription = null,
        tint = Color.Gray
      )
    }
  }
}
