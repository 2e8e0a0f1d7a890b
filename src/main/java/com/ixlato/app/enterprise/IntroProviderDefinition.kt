/*
 * Koin definition that provides IntroProviderImpl for the IntroProvider interface. Its one
 * dependency is looked up by type in the calling scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.IntroProviderImpl
import com.ixlato.lib.introduction.IntroProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IntroProviderDefinition : Function2<Scope, ParametersHolder, IntroProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): IntroProvider {
        return IntroProviderImpl(scope.get())
    }
}
