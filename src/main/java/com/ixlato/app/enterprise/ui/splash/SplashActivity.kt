/*
 * Shows the splash screen and, each time the activity becomes visible, sets the popup status,
 * starts authentication and sets the request language. The bindViewModel call hands flows from the
 * view model to handleMvvmFlow, and errors show a snackbar. The update manager is a lifecycle
 * observer from onCreate to onDestroy and also receives activity results.
 */
package com.ixlato.app.enterprise.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.ixlato.app.enterprise.R
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.api.update.EnterpriseOneUpdateManager
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.bindViewModel
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : DhBaseActivity() {

    companion object {
        fun getLaunchIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java)
        }
    }

    private val viewModel: SplashViewModel by viewModel()
    // Resolved from the root scope of the shared Koin instance
    private val apiProvider: ApiProvider by getKoin().inject()
    private val splashActivityScope = CoroutineScope(Dispatchers.Main)
    /**
     * Lazy because it needs this activity. It is first touched in onCreate, so it is built on the
     * main thread.
     */
    private val appUpdateManager by lazy(LazyThreadSafetyMode.NONE) {
        EnterpriseOneUpdateManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AndroidX splash screen API requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(appUpdateManager)

        showToolbar(false)
        showSubtitle(false)

        bindViewModel(
            getAlertHandler(),
            getActivityLoadingManager(),
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onError = { showAuthTokenSnackbar() },
            onState = {},
            onFlow = { handleMvvmFlow(this, it) }
        )
    }

    /**
     * The snackbar stays until its action is tapped. The action clears the stored auth token and
     * closes the activity.
     */
    private fun showAuthTokenSnackbar() =
        Snackbar
            .make(rootView, R.string.splash_authentication_snackbar_text, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.splash_authentication_snackbar_action) { apiProvider.authToken = null; finish() }
            .show()

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(appUpdateManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        appUpdateManager.handleActivityResult(requestCode, resultCode)
    }

    /**
     * This runs on every return to the foreground, not just the first launch, so authentication
     * repeats each time.
     */
    override fun onStart() {
        super.onStart()
        viewModel.setAppPopupStatus()
        viewModel.authenticate()
        apiProvider.acceptLanguage = viewModel.setAcceptLanguage(this)
    }

    override fun onPause() {
        // A cancelled CoroutineScope stays cancelled, so this scope cannot start coroutines after
        // the first pause.
        splashActivityScope.cancel()
        super.onPause()
    }
}
