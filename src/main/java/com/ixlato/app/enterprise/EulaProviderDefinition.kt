/*
 * Koin definition that supplies EulaProvider as an EulaProviderImpl built over the scope's
 * ApiProvider. The parameters holder is unused, so every call is built the same way.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.EulaProviderImpl
import com.ixlato.lib.eula.EulaProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EulaProviderDefinition : Function2<Scope, ParametersHolder, EulaProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EulaProvider {
        return EulaProviderImpl(
            scope.get<ApiProvider>()
        )
    }
}
