/*
 * Deferred lookup of CommonActionHandler from a Koin Scope, with the qualifier and parameter
 * supplier fixed at construction. Each invoke makes a fresh scope.get call, so the result follows
 * that scope's definition.
 */
package com.ixlato.lib.homescreen.ui.tabs

import com.ixlato.lib.common.action.CommonActionHandler

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ResolveCommonActionHandler(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : () -> CommonActionHandler {
  override fun invoke(): CommonActionHandler = scope.get(
    clazz = CommonActionHandler::class,
    qualifier = qualifier,
    parameters = parameters
  )
}
