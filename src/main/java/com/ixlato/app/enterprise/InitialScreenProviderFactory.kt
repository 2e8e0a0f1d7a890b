/*
 * Builds an InitialScreenProvider for the Koin graph by pulling five collaborators from the
 * resolving scope and pairing them with a SharedPreferences instance made from the Android
 * context. The parameters holder is ignored, so callers cannot pass arguments to this definition.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.InitialScreenProviderImpl
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.homescreen.api.AppLaunchCounter
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.homescreen.api.InitialScreenProvider
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each scope.get fails at resolution time if its type has no definition in the graph, and the
 * preferences come from InitialScreenProviderImpl.createSharedPrefs rather than from the graph.
 */
@Suppress("FunctionName")
internal val InitialScreenProviderFactory: (
    Scope,
    ParametersHolder
) -> InitialScreenProvider = { scope: Scope, _: ParametersHolder ->
    InitialScreenProviderImpl(
        appLaunchCounter = scope.get<AppLaunchCounter>(),
        myChartStatusProvider = scope.get<MyChartAuthStatusProvider>(),
        commonActionHandler = scope.get<CommonActionHandler>(),
        homescreenRepository = scope.get<HomescreenRepository>(),
        providerLogin = scope.get<ProviderLoginProvider>(),
        sharedPrefs = InitialScreenProviderImpl.createSharedPrefs(scope.androidContext())
    )
}
