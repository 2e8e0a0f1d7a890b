/*
 * Koin definition that binds LoginProvider to LoginProviderImpl. It resolves the implementation's
 * one dependency by type from the calling scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.LoginProviderImpl
import com.ixlato.lib.login.LoginProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoginProviderDefinition : Function2<Scope, ParametersHolder, LoginProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): LoginProvider {
        return LoginProviderImpl(scope.get())
    }
}
