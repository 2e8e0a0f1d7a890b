/*
 * Deferred Koin lookup of EpicLoginSuccessHandler, holding the scope, qualifier and parameter
 * supplier until invoke. Each call performs a new scope.get for that type, with nullable qualifier
 * and supplier passed as given.
 */
package com.ixlato.lib.homescreen.ui.tabs

import com.ixlato.lib.login.EpicLoginSuccessHandler

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ResolveEpicLoginSuccessHandler(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : () -> EpicLoginSuccessHandler {
  override fun invoke(): EpicLoginSuccessHandler = scope.get(
    clazz = EpicLoginSuccessHandler::class,
    qualifier = qualifier,
    parameters = parameters
  )
}
