/*
 * Callback that reruns authenticate on the given view model when invoked.
 */
package com.ixlato.app.enterprise.ui.splash

private class RetryAuthenticate(private val model: SplashViewModel) : () -> Unit {
    override fun invoke() {
        model.authenticate()
    }
}
