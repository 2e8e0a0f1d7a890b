/*
 * Renders a CommonEmptyState as a top-aligned, horizontally centred Compose column holding the
 * icon, then the message, then the clear text, each drawn only when non-null. Each part renders
 * itself through its own toCompose extension, while the caller supplies the outer modifier and the
 * click callback.
 */
package com.ixlato.lib.milton.common.empty

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose

/**
 * The size for the image in the [CommonEmptyState]
 */
private val EmptyStateIconSize = 56.dp

/**
 * Extension function on an [CommonEmptyState], to return a Compose based layout of the empty state
 */
@Composable
fun CommonEmptyState.toComposeable(
  modifier: Modifier,
  onClearClicked: (() -> Unit)
) {
  // The caller's modifier is applied first, so this XLarge padding sits inside any size or
  // background the caller set.
  Column(
    modifier = modifier
      .padding(CommonSize.xLarge),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // top icon
    icon?.let {
      // The Box adds side and bottom spacing around the icon, keeping it apart from the fixed icon
      // size.
      Box(
        modifier = Modifier
          .padding(
            start = CommonSize.large,
            end = CommonSize.large,
            bottom = CommonSize.xLarge
          ),
        contentAlignment = Alignment.TopStart
      ) {
        it.toCompose(modifier = Modifier.size(EmptyStateIconSize))
      }
    }

    // description
    message?.let {
      // The bottom padding separates the message from the clear text below it.
      it.toCompose(modifier = Modifier.padding(bottom = CommonSize.xLarge))
    }

    // clear text
    clearText?.let {
      // Only the clear text is clickable, so when clearText is null, onClearClicked can never
      // fire.
      it.toCompose(modifier = Modifier.clickable(onClick = onClearClicked))
    }
  }

}
