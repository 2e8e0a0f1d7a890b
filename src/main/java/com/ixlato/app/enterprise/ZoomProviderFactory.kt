package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.ZoomProviderImpl
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.zoom.ZoomProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val ZoomProviderFactory: (
    Scope,
    ParametersHolder
) -> ZoomProvider = { scope: Scope, _: ParametersHolder ->
    ZoomProviderImpl(eoneRemoteConfig = scope.get<EoneRemoteConfig>())
}
