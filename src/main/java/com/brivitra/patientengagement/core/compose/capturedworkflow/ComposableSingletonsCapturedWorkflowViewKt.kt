/*
 * Holds shared composable lambdas that pair header image views with a body view filled with fixed
 * text, where each header lambda takes a Boolean selection flag.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.R

object ComposableSingletonsCapturedWorkflowViewKt {
  /**
   * Ignores the selection flag and passes only the globe image resource.
   */
  @JvmField
  val lambda1: @Composable (Boolean) -> Unit = { _ ->
    BasicHeaderImageView(R.drawable.wp_globe_hospitalbuilding)
  }
  @JvmField
  val lambda2: @Composable () -> Unit = {
    BasicBodyView("Header text", "Content text")
  }
  /**
   * Forwards the flag, so the image is drawn clipped to the curved path only while unselected.
   */
  @JvmField
  val lambda3: @Composable (Boolean) -> Unit = { isSelected ->
    ClipHeaderImageView(R.drawable.wp_globe_hospitalbuilding, isSelected)
  }
  @JvmField
  val lambda4: @Composable () -> Unit = {
    BasicBodyView("Header text", "Content text")
  }
  /**
   * Uses the beaker image and also ignores the flag.
   */
  @JvmField
  val lambda5: @Composable (Boolean) -> Unit = { _ ->
    BasicHeaderImageView(R.drawable.beaker)
  }
  @JvmField
  val lambda6: @Composable () -> Unit = {
    BasicBodyView("Header text", "Content text")
  }
  @JvmField
  val lambda7: @Composable () -> Unit = {
    BasicBodyView("Header text", "Content text")
  }
  @JvmField
  val lambda8: @Composable () -> Unit = {
    BasicBodyView("Header text", "Content text")
  }
}
