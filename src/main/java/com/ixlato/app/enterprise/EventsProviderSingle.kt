/*
 * Supplies the EventsProvider as an EventsProviderImpl over the ApiProvider from the Koin scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.EventsProviderImpl
import com.ixlato.lib.events.EventsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EventsProviderSingle : Function2<Scope, ParametersHolder, EventsProvider> {

	/**
	 * ApiProvider is looked up on every invocation; how often that happens depends on how Koin
	 * registers this definition.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = EventsProviderImpl(scope.get<ApiProvider>())

}
