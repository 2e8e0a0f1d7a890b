/*
 * Resolves HomescreenProvider from the stored Koin Scope only when invoked, passing the stored
 * qualifier and parameter supplier through. A null qualifier or null supplier goes to scope.get
 * unchanged.
 */
package com.ixlato.lib.homescreen.ui.tabs

import com.ixlato.lib.homescreen.HomescreenProvider

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ResolveHomescreenProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : () -> HomescreenProvider {
  override fun invoke(): HomescreenProvider = scope.get(
    clazz = HomescreenProvider::class,
    qualifier = qualifier,
    parameters = parameters
  )
}
