/*
 * Holds one stored composable lambda that draws nothing. When Compose allows a skip, it skips;
 * otherwise it only opens and closes a trace event, if tracing is active.
 */
package com.ixlato.lib.providers.ui.shared

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$SharedComposeKt` {
  @Suppress("UNCHECKED_CAST")
  internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(903407717, false) { composer: Composer, changed: Int ->
    if (changed and 0b1011 == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
                903407717,
                changed,
                -1,
                "com.ixlato.lib.providers.ui.shared.ComposableSingletons\$SharedComposeKt.lambda-1.<anonymous> (SharedCompose.kt:35)"
                )
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  } as Function2<Composer, Int, Unit>
}
