/*
 * Creates AppRepositoryImpl with its four collaborators, each looked up by get() from the
 * constructor parameter type; a missing binding fails when the repository is first resolved.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.AppRepository
import com.ixlato.app.enterprise.api.AppRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val AppRepositoryDefinition: Scope.(ParametersHolder) -> AppRepository = {
    AppRepositoryImpl(
        apiProvider = get(),
        authenticationApiService = get(),
        providerLoginRepository = get(),
        providerLoginProvider = get()
    )
}
