package com.ixlato.app.enterprise

import com.ixlato.lib.mvvm.flowhandler.FlowHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val GeminiFlowHandlerFactory: (
    Scope,
    ParametersHolder
) -> FlowHandler = { _: Scope, _: ParametersHolder ->
    GeminiFlowHandler()
}
