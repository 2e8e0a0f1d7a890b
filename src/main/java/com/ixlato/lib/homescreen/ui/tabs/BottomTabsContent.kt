/*
 * Composable lambda object that, each time it is composed, renders HomescreenBottomTabsView bound
 * to the held activity's viewModel.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.compose.runtime.Composable

internal class BottomTabsContent(
  private val activity: BaseHomescreenTabsActivity
) : @Composable() () -> Unit {
  @Composable
  override fun invoke() {
    HomescreenBottomTabsView(activity.viewModel)
  }
}
