/*
 * Creates the RideshareProvider from the scope's EoneRemoteConfig rather than from ApiProvider
 * like most of its siblings.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.RideshareProviderImpl
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.rideshare.RideshareProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RideshareProviderSingle : Function2<Scope, ParametersHolder, RideshareProvider> {

	/**
	 * Koin throws here if no EoneRemoteConfig definition is reachable, so this definition depends
	 * on that config being registered.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = RideshareProviderImpl(scope.get<EoneRemoteConfig>())

}
