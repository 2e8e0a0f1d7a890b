/*
 * Builds the ApiProvider from the Android application context; androidContext() throws if Koin was
 * started without one.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.api.AppApiProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val AppApiProviderDefinition: Scope.(ParametersHolder) -> ApiProvider = {
    AppApiProvider(androidContext())
}
