/*
 * Builds a Koin ViewModelProvider.Factory for PickerDialogViewModel from the owner, qualifier,
 * parameter supplier and scope stored at construction. All four are passed through unchanged.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.ixlato.lib.picker.ui.dialog.PickerDialogViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProvidePickerDialogViewModelFactory(
  private val owner: ViewModelStoreOwner,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
  private val scope: Scope
) : () -> ViewModelProvider.Factory {
  /**
   * Each invoke creates a new factory; the parameter supplier is handed over as a function rather
   * than called here, so its values are read only when the factory uses them.
   */
  override fun invoke(): ViewModelProvider.Factory = getViewModelFactory(
    owner = owner,
    clazz = PickerDialogViewModel::class,
    qualifier = qualifier,
    parameters = parameters,
    scope = scope
  )
}
