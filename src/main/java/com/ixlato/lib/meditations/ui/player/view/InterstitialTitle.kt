/*
 * Renders a centered, extra-bold, headline-styled title row for a lazy list, tagged for tests by
 * its own text.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.LocalCommonTheme

/**
 * The color comes from the common theme's text color when one is set; when that is null, the
 * Material onSurface color is used instead.
 */
@Composable
internal fun LazyItemScope.InterstitialTitle(text: String) = Text(
  text = text,
  modifier = Modifier
    .fillMaxWidth()
    .addSemanticsTestTag(text),
  color = LocalCommonTheme.current.textColor?.getColorCompose()
    ?: MaterialTheme.colors.onSurface,
  fontWeight = FontWeight.ExtraBold,
  textAlign = TextAlign.Center,
  style = MaterialTheme.typography.h5
)
