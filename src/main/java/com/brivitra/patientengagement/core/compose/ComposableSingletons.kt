/*
 * Holds two reusable composable lambdas, each drawing one MyChartText label across the full width
 * with 16dp padding: one for a normal card and one for an interactable card.
 */
package com.brivitra.patientengagement.core.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$MyChartCardKt` {
  public var normalCardContent: @Composable () -> Unit = {
    MyChartText("Normal Card", Modifier.fillMaxWidth().padding(16.dp))
  }

  public var interactableCardContent: @Composable () -> Unit = {
    MyChartText("Interactable Card", Modifier.fillMaxWidth().padding(16.dp))
  }
}
