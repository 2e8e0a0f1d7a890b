/*
 * Koin definition that builds a PickerProviderImpl from the scope's ApiProvider and
 * HomescreenRepository, ignoring parameters.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.PickerProviderImpl
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.picker.PickerProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PickerProviderDefinition : Function2<Scope, ParametersHolder, PickerProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PickerProvider {
        // Both dependencies are resolved on each call, and Koin throws if either has no definition
        // in the scope.
        return PickerProviderImpl(
            scope.get<ApiProvider>(),
            scope.get<HomescreenRepository>()
        )
    }
}
