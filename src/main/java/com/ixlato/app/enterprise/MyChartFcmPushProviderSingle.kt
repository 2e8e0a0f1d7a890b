/*
 * Creates the MyChartFcmPushProvider, which needs only a Context and no other Koin dependencies.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.MyChartFcmPushProviderImpl
import com.ixlato.lib.milton.setu.MyChartFcmPushProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MyChartFcmPushProviderSingle : Function2<Scope, ParametersHolder, MyChartFcmPushProvider> {

	/**
	 * Passing applicationContext ties the instance to the application's lifetime, even if Koin was
	 * started with a shorter-lived context.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) =
		MyChartFcmPushProviderImpl(
			applicationContext = scope.androidContext().applicationContext
		)

}
