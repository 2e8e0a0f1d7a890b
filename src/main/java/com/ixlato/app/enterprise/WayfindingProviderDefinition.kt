/*
 * Koin definition that backs WayfindingProvider with a WayfindingProviderImpl whose only input is
 * the scope's EoneRemoteConfig, not the ApiProvider that most sibling definitions pass in.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.WayfindingProviderImpl
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.wayfinding.WayfindingProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WayfindingProviderDefinition : Function2<Scope, ParametersHolder, WayfindingProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): WayfindingProvider {
        return WayfindingProviderImpl(
            scope.get<EoneRemoteConfig>()
        )
    }
}
