/*
 * Binds NavigationListener to the existing ToolbarProvider single, so navigation callbacks go to
 * the same instance that handles toolbar styling.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.ToolbarProvider
import com.ixlato.lib.component.toolbar.DhToolbarHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val DhToolbarNavigationListenerDefinition: Scope.(ParametersHolder) -> DhToolbarHelper.NavigationListener = {
    get<ToolbarProvider>()
}
