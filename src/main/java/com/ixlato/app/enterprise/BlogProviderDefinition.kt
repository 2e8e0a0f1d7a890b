/*
 * Koin definition that binds BlogProvider to BlogProviderImpl. The one dependency is resolved by
 * type from the calling scope when this runs.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.BlogProviderImpl
import com.ixlato.lib.blog.BlogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BlogProviderDefinition : Function2<Scope, ParametersHolder, BlogProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BlogProvider {
        return BlogProviderImpl(scope.get())
    }
}
