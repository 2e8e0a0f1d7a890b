/*
 * Builds the ProviderLoginProvider from four inputs: the Android context, the scope's ApiProvider
 * and Moshi, and shared preferences made from that context.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.ProviderLoginProviderImpl
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.squareup.moshi.Moshi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProviderLoginProviderSingle : Function2<Scope, ParametersHolder, ProviderLoginProvider> {

	/**
	 * The preferences come from ProviderLoginProviderImpl.createSharedPrefs on each call rather
	 * than from Koin, and named arguments are evaluated top to bottom, so a missing ApiProvider
	 * fails before any preferences are created.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = ProviderLoginProviderImpl(
		context = scope.androidContext(),
		apiProvider = scope.get<ApiProvider>(),
		sharedPrefs = ProviderLoginProviderImpl.createSharedPrefs(scope.androidContext()),
		moshi = scope.get<Moshi>()
	)

}
