/*
 * Koin definition that builds an ExternalLinksProviderImpl around the scope's ApiProvider; the
 * parameters holder is ignored, so injection-time arguments never change the result.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.ExternalLinksProviderImpl
import com.ixlato.lib.externalLinks.ExternalLinksProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExternalLinksProviderDefinition : Function2<Scope, ParametersHolder, ExternalLinksProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExternalLinksProvider {
        return ExternalLinksProviderImpl(
            scope.get<ApiProvider>()
        )
    }
}
