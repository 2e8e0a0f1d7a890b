package com.ixlato.app.enterprise

import com.ixlato.lib.homescreen.HomescreenMoshiProvider
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.pagebuilder.PageBuilderMoshiProvider
import com.squareup.moshi.Moshi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val MoshiFactory: (
    Scope,
    ParametersHolder
) -> Moshi = { scope: Scope, _: ParametersHolder ->
    getMoshi(
        useDeserializationFallbackItems = false,
        featureFlagsRepository = scope.get<SharedFeatureFlagsRepository>(),
        homescreenMoshiProvider = scope.get<HomescreenMoshiProvider>(),
        pageBuilderMoshiProvider = scope.get<PageBuilderMoshiProvider>()
    )
}
