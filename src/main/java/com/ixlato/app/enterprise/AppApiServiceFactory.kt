package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.api.AppApiService
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val AppApiServiceFactory: (
    Scope,
    ParametersHolder
) -> AppApiService = { scope: Scope, _: ParametersHolder ->
    buildApiService(
        okHttpClient = scope.get<OkHttpClient>(),
        apiProvider = scope.get<ApiProvider>(),
        moshi = scope.get<Moshi>()
    )
}
