/*
 * Holds two composable row-scoped lambdas as single shared instances, reused on every
 * recomposition instead of being recreated.
 */
package com.ixlato.lib.myChartNativeLogin.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Button contents used by the login screen.
object ComposableSingletonsMyChartNativeLoginViewKt {
  /**
   * The RowScope receiver lets this label be placed directly as a button's content.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text("Sign In", Modifier.padding(8.dp))
  }

  /**
   * Uses the same 8 dp padding as lambda_1, so both labels match.
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text("Create an Account", Modifier.padding(8.dp))
  }
}
