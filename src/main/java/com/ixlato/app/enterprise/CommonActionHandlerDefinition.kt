/*
 * Builds CommonActionHandlerImpl from six resolved dependencies, including the shared Moshi and
 * the UnauthMyChartDest. Resolving it first creates any of those singletons that do not exist yet,
 * such as the remote config provider.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.CommonActionHandlerImpl
import com.ixlato.lib.common.action.CommonActionHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CommonActionHandlerDefinition: Scope.(ParametersHolder) -> CommonActionHandler = {
    CommonActionHandlerImpl(
        eoneRemoteConfig = get(),
        featureFlags = get(),
        epicMyChartFlowHandler = get(),
        unauthMyChartDest = get(),
        moshi = get(),
        providerLoginProvider = get()
    )
}
