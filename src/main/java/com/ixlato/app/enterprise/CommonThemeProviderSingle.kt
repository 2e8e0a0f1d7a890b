/*
 * Supplies the CommonThemeProvider as a CommonThemeProviderImpl that, like the rideshare provider,
 * depends only on EoneRemoteConfig.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.CommonThemeProviderImpl
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.ixlato.lib.milton.common.theme.CommonThemeProvider

internal object CommonThemeProviderSingle : Function2<Scope, ParametersHolder, CommonThemeProvider> {

	/**
	 * The inferred CommonThemeProviderImpl return type stands in for the CommonThemeProvider
	 * declared on the object.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = CommonThemeProviderImpl(scope.get<EoneRemoteConfig>())

}
