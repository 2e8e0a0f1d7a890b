/*
 * Builds the single ToolbarProvider from the application context, the homescreen repository and
 * the scheduler provider; the same object also serves as both toolbar listeners.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.ToolbarProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ToolbarProviderDefinition: Scope.(ParametersHolder) -> ToolbarProvider = {
    ToolbarProvider(
        context = androidContext(),
        homescreenRepository = get(),
        schedulerRx2 = get()
    )
}
