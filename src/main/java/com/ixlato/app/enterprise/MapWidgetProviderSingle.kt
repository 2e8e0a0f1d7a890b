/*
 * Supplies the MapWidgetProvider as a MapWidgetProviderImpl wrapping the ApiProvider resolved from
 * the Koin scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.MapWidgetProviderImpl
import com.ixlato.lib.mapWidget.MapWidgetProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MapWidgetProviderSingle : Function2<Scope, ParametersHolder, MapWidgetProvider> {

	/**
	 * The return type is inferred as MapWidgetProviderImpl, a subtype of the declared
	 * MapWidgetProvider, which Kotlin allows for an override.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = MapWidgetProviderImpl(scope.get<ApiProvider>())

}
