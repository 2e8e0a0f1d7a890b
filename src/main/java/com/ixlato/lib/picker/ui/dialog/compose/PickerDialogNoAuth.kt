/*
 * Draws an end-aligned, vertically centred row that holds a clickable sign-in text only when
 * signInText is non-null; with null the row stays empty.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
internal fun PickerDialogNoAuth(
  modifier: Modifier,
  signInText: CommonText?,
  onClickSignIn: () -> Unit
) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.End,
    verticalAlignment = Alignment.CenterVertically
  ) {
    signInText?.also {
      // Remembered so the same interaction source lasts across recompositions and the ripple state
      // stays tied to this text.
      val interactionSource = remember { MutableInteractionSource() }
      // Modifier order decides the touch area: the vertical padding sits outside clickable and is
      // not tappable, while the horizontal padding comes after clickable and widens the tappable
      // region.
      it.toCompose(
        modifier = Modifier.padding(vertical = CommonSize.default)
          .clickable(
            interactionSource = interactionSource,
            indication = ripple(bounded = false),
            onClick = onClickSignIn
          )
          .padding(horizontal = CommonSize.large)
      )
    }
  }
}
