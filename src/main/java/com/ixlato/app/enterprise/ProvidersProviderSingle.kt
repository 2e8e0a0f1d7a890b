/*
 * Builds a ProvidersProvider for Koin by wrapping the ApiProvider resolved from the calling scope
 * in a ProvidersProviderImpl.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.ProvidersProviderImpl
import com.ixlato.lib.providers.ProvidersProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProvidersProviderSingle : Function2<Scope, ParametersHolder, ProvidersProvider> {

	/**
	 * scope.get throws if no ApiProvider definition can be reached from this scope, so no instance
	 * is created in that case.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = ProvidersProviderImpl(scope.get<ApiProvider>())

}
