/*
 * Builds a SplashViewModel as a Koin definition, taking a Scope and a ParametersHolder like any
 * Koin definition and fetching every dependency from the calling scope by type.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.ui.splash.SplashViewModel
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SplashViewModelDefinition : Function2<Scope, ParametersHolder, SplashViewModel> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SplashViewModel {
        // Each scope.get() runs when the view model is built, so a missing binding fails here.
        // Only parallelScheduler uses the IObservableSchedulerRx2.IO qualifier, which lets it differ
        // from schedulerRx2.
        return SplashViewModel(
            remoteConfig = scope.get(),
            appRepository = scope.get(),
            homescreenRepository = scope.get(),
            eulaRepository = scope.get(),
            eulaCheckProvider = scope.get(),
            introRepository = scope.get(),
            appLaunchRepository = scope.get(),
            appLaunchCounter = scope.get(),
            schedulerRx2 = scope.get(),
            parallelScheduler = scope.get(IObservableSchedulerRx2.IO)
        )
    }
}
