/*
 * Creates the ReferralWidgetProvider over the scope's ApiProvider, with one behaviour flag fixed
 * at this point.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.ReferralWidgetProviderImpl
import com.ixlato.lib.referralWidget.ReferralWidgetProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ReferralWidgetProviderSingle : Function2<Scope, ParametersHolder, ReferralWidgetProvider> {

	/**
	 * isProdEnv is hard-coded true, so every instance this definition
	 * yields has it set; it can only be changed here.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = ReferralWidgetProviderImpl(
		apiProvider = scope.get<ApiProvider>(),
		isProdEnv = true
	)

}
