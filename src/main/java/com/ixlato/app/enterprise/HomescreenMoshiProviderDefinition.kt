/*
 * Creates the homescreen Moshi provider on top of the page-builder provider and feature flags. It
 * always passes false for useDeserializationFallbackItems, whatever value callers give getMoshi.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.HomescreenMoshiProviderImpl
import com.ixlato.lib.homescreen.HomescreenMoshiProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val HomescreenMoshiProviderDefinition: Scope.(ParametersHolder) -> HomescreenMoshiProvider = {
    HomescreenMoshiProviderImpl(
        pageBuilderMoshiProvider = get(),
        featureFlagsRepository = get(),
        useDeserializationFallbacks = false
    )
}
