/*
 * Builds the DhFcmProvider push provider from two scope dependencies, the AppRepository and the
 * ApiProvider.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.api.AppRepository
import com.ixlato.app.enterprise.providers.FcmProviderImpl
import com.ixlato.lib.push.fcm.DhFcmProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FcmProviderSingle : Function2<Scope, ParametersHolder, DhFcmProvider> {

	/**
	 * AppRepository is resolved first; if either dependency is missing from the scope, Koin throws
	 * and no FcmProviderImpl is created.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = FcmProviderImpl(
		appRepository = scope.get<AppRepository>(),
		apiProvider = scope.get<ApiProvider>()
	)

}
