/*
 * Renders a CommonButton model as a Material Compose button. The action-aware entry point wraps
 * the action-ignoring renderer, which picks an outlined, solid or text button from the model's
 * type and applies its shape and colour, falling back to theme defaults. Every variant then draws
 * the same content: the text alone, or a row with optional start and end icons arranged according
 * to the text's orientation.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import coil.compose.rememberAsyncImagePainter
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.addSemanticsTestTag

// Clicks on a button without an action are ignored.
@Composable
fun CommonButton.toCompose(modifier: Modifier = Modifier, contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding, enabled: Boolean = true, onClick: (CommonButton, CommonAction) -> Unit) {
  // The inner callback gets back the button that was clicked, so only its action has to be checked
  // before it is passed on with the button.
  this.toComposeIgnoreAction(modifier = modifier.addSemanticsTestTag(this.text?.value), enabled = enabled, contentPadding = contentPadding) {
    if (it.action != null) {
      onClick(this, it.action)
    }
  }
}

/**
 * Starts from the default outlined border and swaps only its brush for the button's colour when
 * one is set, keeping the default width.
 */
val CommonButton.outlineBorderStroke: BorderStroke
  @Composable get() {
    val border = ButtonDefaults.outlinedBorder.let { border ->
      this.color?.getColorCompose()?.let { color -> border.copy(brush = SolidColor(color)) } ?: border
    }
    return rememberUpdatedState(border).value
  }

@Composable
fun CommonButton.toComposeIgnoreAction(modifier: Modifier = Modifier, enabled: Boolean = true, contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding, onClick: (CommonButton) -> Unit) {
  // Types other than the three handled here draw nothing at all.
  when (this.type) {
    CommonButton.Type.OUTLINE -> {
      // An outlined button fills with the theme background, so the model's colour only tints the
      // border.
      OutlinedButton(
          onClick = { onClick(this) },
          modifier = modifier.addSemanticsTestTag(
              this.text?.value
          ),
          enabled = enabled,
          shape = this.buttonShape ?: MaterialTheme.shapes.medium,
          border = this.outlineBorderStroke,
          colors = ButtonDefaults.outlinedButtonColors(
              backgroundColor = MaterialTheme.colors.background
          ),
          contentPadding = contentPadding
      ) {
        buttonContent(this@toComposeIgnoreAction)
      }
    }
    CommonButton.Type.SOLID -> {
      // For a solid button the model's colour becomes the fill, defaulting to the theme primary.
      Button(
          modifier = modifier.addSemanticsTestTag(
              this.text?.value
          ),
          onClick = { onClick(this) },
          enabled = enabled,
          shape = this.buttonShape ?: MaterialTheme.shapes.medium,
          colors = ButtonDefaults.buttonColors(
              backgroundColor = this.color?.getColorCompose() ?: MaterialTheme.colors.primary
          ),
          contentPadding = contentPadding
      ) {
        buttonContent(this@toComposeIgnoreAction)
      }
    }
    CommonButton.Type.TEXT -> {
      // For a text button the model's colour becomes the content colour instead, which is what
      // tints the label and icons.
      TextButton(
          modifier = modifier.addSemanticsTestTag(
              this.text?.value
          ),
          onClick = { onClick(this) },
          enabled = enabled,
          shape = this.buttonShape ?: MaterialTheme.shapes.medium,
          colors = ButtonDefaults.textButtonColors(
              contentColor = this.color?.getColorCompose() ?: MaterialTheme.colors.primary
          ),
          contentPadding = contentPadding
      ) {
        buttonContent(this@toComposeIgnoreAction)
      }
    }
    else -> {}
  }
}

@Composable
private fun buttonContent(button: CommonButton) {
  // Both painters are created before any branching, so the composable calls happen in the same
  // order whether or not an icon is present.
  val startIcon = rememberAsyncImagePainter(button.iconStart?.getImageUrlCompose())
  val endIcon = rememberAsyncImagePainter(button.iconEnd?.getImageUrlCompose())

  // Text padding faces the icons: both icons pad both sides, a start icon only pads the start, and
  // an end icon only pads the end. With no icons this modifier goes unused.
  val textModifier = when {
    button.iconStart != null && button.iconEnd != null -> Modifier.padding(horizontal = CommonSize.default)
    button.iconStart != null -> Modifier.padding(start = CommonSize.default)
    else -> Modifier.padding(end = CommonSize.default)
  }

  when {
    // A row is built only when at least one icon exists; otherwise the text is drawn bare, with no
    // padding.
    button.iconStart != null || button.iconEnd != null -> {
      Row(
          horizontalArrangement = buttonHorizontalArrangement(button),
          verticalAlignment = Alignment.CenterVertically
      ) {
        button.iconStart?.let {
          Icon(painter = startIcon, contentDescription = null, tint = it.tint?.getColorCompose() ?: LocalContentColor.current)
        }
        button.text?.toCompose(modifier = textModifier)
        button.iconEnd?.let {
          Icon(painter = endIcon, contentDescription = null, tint = it.tint?.getColorCompose() ?: LocalContentColor.current)
        }
      }
    }
    else -> {
      button.text?.toCompose()
    }
  }
}

private fun buttonHorizontalArrangement(button: CommonButton): Arrangement.Horizontal {
  // The when has no else branch, so it must cover every CommonTextOrientation value for this
  // expression to compile.
  return when (button.text?.style?._orientation.apiToTextOrientation()) {
    CommonTextOrientation.CENTER -> Arrangement.Center
    CommonTextOrientation.START -> Arrangement.Start
    CommonTextOrientation.END -> Arrangement.End
  }
}
