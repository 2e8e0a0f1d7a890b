/*
 * Compose helpers for meal plan descriptions. The list extension renders each description in order
 * with the same modifier and bullet flag, and the private paragraph composable draws black text
 * with doubled line height.
 */
package com.ixlato.lib.mealplans.api.responses

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

import com.ixlato.lib.milton.common.addSemanticsTestTag

@Composable
fun List<MealPlan.Description>.toCompose(
  modifier: Modifier = Modifier,
  isBulleted: Boolean = false,
) {
  // Each item calls its own toCompose, so an empty list renders nothing.
  forEach { description ->
    description.toCompose(modifier, isBulleted)
  }
}

@Composable
internal fun ParagraphText(
  modifier: Modifier = Modifier,
  text: String,
  fontWeight: FontWeight? = null,
  fontStyle: FontStyle? = null,
  style: TextStyle = LocalTextStyle.current,
) {
  // Doubled line height, based on the font size when no line height is set
  val lineHeight = if (style.lineHeight != TextUnit.Unspecified) style.lineHeight else style.fontSize
  // For example, fontSize 14.sp with an unspecified lineHeight gives a 28.sp line height. The text
  // also becomes the test tag, so paragraphs with the same text get the same tag.
  Text(
    text,
    color = Color.Black,
    fontWeight = fontWeight,
    style = style.copy(lineHeight = lineHeight * 2),
    fontStyle = fontStyle,
    modifier = modifier.addSemanticsTestTag(text),
  )
}
