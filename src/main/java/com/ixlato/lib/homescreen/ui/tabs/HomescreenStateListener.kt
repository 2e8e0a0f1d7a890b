/*
 * One shared instance can be passed wherever a HomescreenTabsViewModel.State callback is required,
 * and calling it changes nothing.
 */
package com.ixlato.lib.homescreen.ui.tabs

/**
 * State listener that ignores every state.
 */
internal object HomescreenStateListener : (HomescreenTabsViewModel.State) -> Unit {
  override fun invoke(it: HomescreenTabsViewModel.State) {
    // Empty
  }
}
