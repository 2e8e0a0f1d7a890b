/*
 * Holds a single shared composable lambda that emits no content.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable

object ComposableSingletonsBasicBodyViewKt {
  @JvmField
  val lambda1: @Composable () -> Unit = {}
}
