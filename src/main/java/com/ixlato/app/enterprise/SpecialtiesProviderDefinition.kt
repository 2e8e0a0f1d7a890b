/*
 * Koin definition that supplies SpecialtiesProviderImpl wherever a SpecialtiesProvider is
 * injected. The implementation's one argument is resolved by type when the definition runs.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.SpecialtiesProviderImpl
import com.ixlato.lib.specialties.SpecialtiesProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SpecialtiesProviderDefinition : Function2<Scope, ParametersHolder, SpecialtiesProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SpecialtiesProvider {
        return SpecialtiesProviderImpl(scope.get())
    }
}
