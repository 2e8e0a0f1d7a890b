/*
 * Callback that emits FlowSplashClose on the view model's navigationSubject when invoked.
 */
package com.ixlato.app.enterprise.ui.splash

private class CloseSplashFirst(private val model: SplashViewModel) : () -> Unit {
    override fun invoke() {
        model.onNext(model.navigationSubject, SplashViewModel.FlowSplashClose)
    }
}
