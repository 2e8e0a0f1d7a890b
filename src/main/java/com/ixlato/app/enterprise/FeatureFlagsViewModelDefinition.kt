/*
 * Koin definition that constructs a FeatureFlagsViewModel around the scope's
 * SharedFeatureFlagsRepository. Parameters are ignored, and each invocation makes a new view
 * model.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.debug.flags.FeatureFlagsViewModel
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FeatureFlagsViewModelDefinition : Function2<Scope, ParametersHolder, FeatureFlagsViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FeatureFlagsViewModel {
        return FeatureFlagsViewModel(
            scope.get<SharedFeatureFlagsRepository>()
        )
    }
}
