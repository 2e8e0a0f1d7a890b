/*
 * Supplies the HealthLibraryCoffeyProvider with an implementation that needs nothing from the Koin
 * scope or its parameters.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.HealthLibraryCoffeyProviderImpl
import com.ixlato.lib.library.coffey.HealthLibraryCoffeyProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HealthLibraryCoffeyProviderSingle : Function2<Scope, ParametersHolder, HealthLibraryCoffeyProvider> {

	/**
	 * Unlike the sibling definitions, the return type is pinned to the interface, so the Impl type
	 * is not visible to callers of invoke.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): HealthLibraryCoffeyProvider = HealthLibraryCoffeyProviderImpl()

}
