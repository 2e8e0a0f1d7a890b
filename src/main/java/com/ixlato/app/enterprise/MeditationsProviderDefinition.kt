/*
 * Koin definition that builds MeditationsProviderImpl from the scope's ApiProvider and
 * EpicIdleTimerManager. The manager type is the same one MyChartIdleTimerResetterDefinition
 * resolves, so both see the scope's idle-timer manager.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.MeditationsProviderImpl
import com.ixlato.lib.meditations.MeditationsProvider
import com.ixlato.lib.milton.setu.EpicIdleTimerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MeditationsProviderDefinition : Function2<Scope, ParametersHolder, MeditationsProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MeditationsProvider {
        return MeditationsProviderImpl(
            scope.get<ApiProvider>(),
            scope.get<EpicIdleTimerManager>()
        )
    }
}
