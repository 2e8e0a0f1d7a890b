package com.ixlato.app.enterprise.debug.buildVariantSwitcher

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Cached composable lambdas used by the build variant switcher view.
 */
public object ComposableSingletonsSwitchBuildVariantMainViewKt {
  /**
   * Copy icon tinted with the primary color.
   */
  @JvmField
  public val lambda_1: @Composable () -> Unit = {
    Icon(tint = MaterialTheme.colors.primary,
        imageVector = Icons.Default.ContentCopy,
        contentDescription = null)
  }

  /**
   * Single-line hint for the custom token field.
   */
  @JvmField
  public val lambda_2: @Composable () -> Unit = {
    Text(text = "Enter Custom Token", color = Color.Gray, maxLines = 1)
  }

  /**
   * Delete sweep icon.
   */
  @JvmField
  public val lambda_3: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.DeleteSweep,
        contentDescription = null)
  }
}
