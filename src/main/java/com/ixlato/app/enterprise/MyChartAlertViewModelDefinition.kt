/*
 * Koin definition that creates a MyChartAlertViewModel and resolves its six dependencies from the
 * calling scope, including a SavedStateHandle.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.ui.alerts.MyChartAlertViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MyChartAlertViewModelDefinition : Function2<Scope, ParametersHolder, MyChartAlertViewModel> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MyChartAlertViewModel {
        // Every argument is an unqualified lookup by type, so each needs exactly one matching
        // binding visible from this scope.
        return MyChartAlertViewModel(
            epicRepository = scope.get(),
            scheduler = scope.get(),
            errorHandler = scope.get(),
            pickerRepository = scope.get(),
            authStatusProvider = scope.get(),
            savedStateHandle = scope.get()
        )
    }
}
