/*
 * Koin definition that supplies LocationsProviderImpl wherever a LocationsProvider is requested.
 * Its single dependency is taken from the same scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.LocationsProviderImpl
import com.ixlato.lib.locations.LocationsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocationsProviderDefinition : Function2<Scope, ParametersHolder, LocationsProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationsProvider {
        return LocationsProviderImpl(scope.get())
    }
}
