/*
 * Binds StyleListener to the existing ToolbarProvider single rather than a new object, so style
 * callbacks reach the same provider.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.ToolbarProvider
import com.ixlato.lib.component.toolbar.DhToolbarProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val DhToolbarStyleListenerDefinition: Scope.(ParametersHolder) -> DhToolbarProvider.StyleListener = {
    get<ToolbarProvider>()
}
