/*
 * Supplies EoneRemoteConfigProviderImpl backed by the shared ApiProvider; as a single, every
 * consumer, including the common action handler, receives the same instance.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.EoneRemoteConfigProviderImpl
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfigProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val EoneRemoteConfigProviderDefinition: Scope.(ParametersHolder) -> EoneRemoteConfigProvider = {
    EoneRemoteConfigProviderImpl(
        apiProvider = get()
    )
}
