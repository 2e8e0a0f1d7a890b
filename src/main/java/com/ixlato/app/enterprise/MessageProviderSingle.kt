/*
 * Supplies the MessageProvider as a MessageProviderImpl constructed over the ApiProvider resolved
 * from the Koin scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.MessageProviderImpl
import com.ixlato.lib.message.MessageProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MessageProviderSingle : Function2<Scope, ParametersHolder, MessageProvider> {

	/**
	 * The same ApiProvider lookup is used as in the other provider definitions, so changing that
	 * binding affects them all.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = MessageProviderImpl(scope.get<ApiProvider>())

}
