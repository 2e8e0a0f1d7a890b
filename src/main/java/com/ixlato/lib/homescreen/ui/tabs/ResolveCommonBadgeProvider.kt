/*
 * Deferred Koin lookup of CommonBadgeProvider, with scope, qualifier and parameter supplier fixed
 * at construction. Nothing is resolved until invoke, and each call runs scope.get again for that
 * type.
 */
package com.ixlato.lib.homescreen.ui.tabs

import com.ixlato.lib.milton.common.badge.CommonBadgeProvider

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ResolveCommonBadgeProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : () -> CommonBadgeProvider {
  override fun invoke(): CommonBadgeProvider = scope.get(
    clazz = CommonBadgeProvider::class,
    qualifier = qualifier,
    parameters = parameters
  )
}
