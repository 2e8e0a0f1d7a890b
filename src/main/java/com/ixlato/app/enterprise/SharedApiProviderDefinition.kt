/*
 * Koin definition that answers every request for SharedApiProvider with the scope's ApiProvider
 * instance, so shared-library code and app code reach one object.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.milton.shared.common.SharedApiProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharedApiProviderDefinition : Function2<Scope, ParametersHolder, SharedApiProvider> {
    /**
     * Compiles only because ApiProvider is a SharedApiProvider subtype, so no adapter or cast is
     * needed.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SharedApiProvider {
        // The app's ApiProvider also serves as the shared API provider
        return scope.get<ApiProvider>()
    }
}
