/*
 * Koin definition that wires ValetProvider to a ValetProviderImpl over the scope's ApiProvider and
 * ignores any parameters passed at injection time.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.ValetProviderImpl
import com.ixlato.lib.valet.ValetProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ValetProviderDefinition : Function2<Scope, ParametersHolder, ValetProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ValetProvider {
        return ValetProviderImpl(
            scope.get<ApiProvider>()
        )
    }
}
