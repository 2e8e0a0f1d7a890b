/*
 * Supplies HomeScreenProviderImpl, built from the shared ApiProvider and the epic idle timer
 * manager, both resolved by type through get().
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.HomeScreenProviderImpl
import com.ixlato.lib.homescreen.HomescreenProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val HomescreenProviderDefinition: Scope.(ParametersHolder) -> HomescreenProvider = {
    HomeScreenProviderImpl(
        apiProvider = get(),
        epicIdleTimerManager = get()
    )
}
