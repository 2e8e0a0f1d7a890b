package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.WebClientProviderImpl
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.webclient.WebClientProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val WebClientProviderFactory: (
    Scope,
    ParametersHolder
) -> WebClientProvider = { scope: Scope, _: ParametersHolder ->
    WebClientProviderImpl(
        apiProvider = scope.get<ApiProvider>(),
        homescreenRepository = scope.get<HomescreenRepository>()
    )
}
