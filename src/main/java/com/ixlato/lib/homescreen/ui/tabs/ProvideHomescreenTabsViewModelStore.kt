/*
 * Returns the held activity's viewModelStore each time it is invoked, reading the property at call
 * time.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ProvideHomescreenTabsViewModelStore(
  private val activity: ComponentActivity
) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore = activity.viewModelStore
}
