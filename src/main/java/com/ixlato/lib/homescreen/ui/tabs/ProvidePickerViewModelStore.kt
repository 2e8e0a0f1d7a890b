/*
 * Returns the held activity's viewModelStore on every invoke, reading the property at call time.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ProvidePickerViewModelStore(
  private val activity: ComponentActivity
) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore = activity.viewModelStore
}
