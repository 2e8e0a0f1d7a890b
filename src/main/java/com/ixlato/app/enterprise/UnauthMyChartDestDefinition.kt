/*
 * UnauthMyChartDestImpl needs no dependencies; this instance is the UnauthMyChartDest that the
 * common action handler receives.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.ui.mychart.UnauthMyChartDestImpl
import com.ixlato.lib.common.action.UnauthMyChartDest
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val UnauthMyChartDestDefinition: Scope.(ParametersHolder) -> UnauthMyChartDest = {
    UnauthMyChartDestImpl()
}
