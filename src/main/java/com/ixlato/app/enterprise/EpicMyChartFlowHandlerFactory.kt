package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.ui.mychart.EpicMyChartFlowHandlerImpl
import com.ixlato.lib.login.EpicMyChartFlowHandler
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.picker.api.PickerRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val EpicMyChartFlowHandlerFactory: (
    Scope,
    ParametersHolder
) -> EpicMyChartFlowHandler = { scope: Scope, _: ParametersHolder ->
    EpicMyChartFlowHandlerImpl(
        epicIntentProvider = scope.get<EpicIntentProvider>(),
        epicRepository = scope.get<EpicRepository>(),
        pickerRepository = scope.get<PickerRepository>()
    )
}
