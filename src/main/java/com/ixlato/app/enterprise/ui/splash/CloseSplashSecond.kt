/*
 * Callback that, like CloseSplashFirst, emits FlowSplashClose on the view model's
 * navigationSubject.
 */
package com.ixlato.app.enterprise.ui.splash

private class CloseSplashSecond(private val model: SplashViewModel) : () -> Unit {
    override fun invoke() {
        model.onNext(model.navigationSubject, SplashViewModel.FlowSplashClose)
    }
}
