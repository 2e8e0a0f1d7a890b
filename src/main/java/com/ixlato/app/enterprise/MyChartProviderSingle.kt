/*
 * Supplies the MyChartProvider as a MyChartProviderImpl wrapping the scope's ApiProvider.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.MyChartProviderImpl
import com.ixlato.lib.mychart.MyChartProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MyChartProviderSingle : Function2<Scope, ParametersHolder, MyChartProvider> {

	/**
	 * Built the same way as the other ApiProvider-backed definitions here; only the implementation
	 * class differs.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = MyChartProviderImpl(scope.get<ApiProvider>())

}
