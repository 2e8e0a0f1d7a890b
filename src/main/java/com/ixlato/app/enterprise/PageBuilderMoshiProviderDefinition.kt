/*
 * Koin definition that builds PageBuilderMoshiProviderImpl with the scope's
 * SharedFeatureFlagsRepository as its only input. FeatureFlagsViewModel resolves that repository
 * by the same type, so both read whatever flag source the scope supplies.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.PageBuilderMoshiProviderImpl
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.pagebuilder.PageBuilderMoshiProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PageBuilderMoshiProviderDefinition : Function2<Scope, ParametersHolder, PageBuilderMoshiProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PageBuilderMoshiProvider {
        return PageBuilderMoshiProviderImpl(
            scope.get<SharedFeatureFlagsRepository>()
        )
    }
}
