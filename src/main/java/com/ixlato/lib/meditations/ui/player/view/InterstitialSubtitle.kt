/*
 * Renders a full-width subtitle row in a lazy list with default text styling.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.addSemanticsTestTag

/**
 * The test tag is the shown text itself, so two subtitles with the same text share a tag.
 */
@Composable
internal fun LazyItemScope.InterstitialSubtitle(text: String) = Text(
  modifier = Modifier
    .fillMaxWidth()
    .addSemanticsTestTag(text),
  text = text
)
