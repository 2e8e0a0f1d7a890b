/*
 * Koin definition that assembles PageBuilderProviderImpl from five scope dependencies: the API
 * provider, the Epic intent provider and repository, MyChart auth status, and the picker
 * repository.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.PageBuilderProviderImpl
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.ixlato.lib.picker.api.PickerRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PageBuilderProviderDefinition : Function2<Scope, ParametersHolder, PageBuilderProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PageBuilderProvider {
        // The arguments are positional, so their order must match the PageBuilderProviderImpl
        // constructor. Each one is resolved from the scope, and Koin throws on the first that has
        // no definition.
        return PageBuilderProviderImpl(
            scope.get<ApiProvider>(),
            scope.get<EpicIntentProvider>(),
            scope.get<EpicRepository>(),
            scope.get<MyChartAuthStatusProvider>(),
            scope.get<PickerRepository>()
        )
    }
}
