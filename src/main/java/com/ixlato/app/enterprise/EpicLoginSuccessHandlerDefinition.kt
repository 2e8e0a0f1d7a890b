/*
 * Koin definition that returns EpicLoginSuccessHandlerImpl typed as the library's
 * EpicLoginSuccessHandler interface.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.ui.mychart.EpicLoginSuccessHandlerImpl
import com.ixlato.lib.login.EpicLoginSuccessHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EpicLoginSuccessHandlerDefinition : Function2<Scope, ParametersHolder, EpicLoginSuccessHandler> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): EpicLoginSuccessHandler {
        // The single constructor argument is resolved by type from the scope when the definition
        // runs.
        return EpicLoginSuccessHandlerImpl(scope.get())
    }
}
