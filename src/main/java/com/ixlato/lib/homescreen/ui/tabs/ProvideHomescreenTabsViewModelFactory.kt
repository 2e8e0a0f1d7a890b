/*
 * Builds a Koin ViewModelProvider.Factory for HomescreenTabsViewModel from the stored owner,
 * qualifier, parameter supplier and scope. Nothing is built at construction.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProvideHomescreenTabsViewModelFactory(
  private val owner: ViewModelStoreOwner,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
  private val scope: Scope
) : () -> ViewModelProvider.Factory {
  /**
   * A new factory is made on every invoke; the parameter supplier is passed as a function, not
   * evaluated here, so its values are read only when the factory needs them.
   */
  override fun invoke(): ViewModelProvider.Factory = getViewModelFactory(
    owner = owner,
    clazz = HomescreenTabsViewModel::class,
    qualifier = qualifier,
    parameters = parameters,
    scope = scope
  )
}
