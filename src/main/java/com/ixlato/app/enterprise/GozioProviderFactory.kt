package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.GozioProviderImpl
import com.ixlato.lib.gozio.GozioProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val GozioProviderFactory: (
    Scope,
    ParametersHolder
) -> GozioProvider = { scope: Scope, _: ParametersHolder ->
    GozioProviderImpl(apiProvider = scope.get<ApiProvider>())
}
