/*
 * Deferred lookup of ProviderLoginProvider from a Koin Scope, using the qualifier and parameter
 * supplier given at construction. Every invoke repeats scope.get, so the instance returned depends
 * on that scope's definition.
 */
package com.ixlato.lib.homescreen.ui.tabs

import com.ixlato.lib.providerLogin.ProviderLoginProvider

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ResolveProviderLoginProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : () -> ProviderLoginProvider {
  override fun invoke(): ProviderLoginProvider = scope.get(
    clazz = ProviderLoginProvider::class,
    qualifier = qualifier,
    parameters = parameters
  )
}
