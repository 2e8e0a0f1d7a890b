/*
 * Hosts the provider login flow. On a fresh start it hides the toolbar and subtitle and adds the
 * main login fragment, passing the optional name from the launch intent. It also subscribes to the
 * shared login-success stream and closes itself when that stream emits. Flow and the companion's
 * getLaunchIntent build the same intent, so both launch paths store the name under one extra key.
 */
package com.ixlato.lib.providerLogin.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.login.EpicLoginSuccessHandler
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.providerLogin.ui.main.ProviderLoginMainFragment
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import timber.log.Timber

class ProviderLoginActivity : DhBaseActivity() {

    /**
     * Resolved lazily from Koin; the shared handler signals when any login flow completes.
     */
    private val epicLoginSuccessHandler: EpicLoginSuccessHandler by getKoin().inject()

    /**
     * Read from the launch intent on first access, with no locking, since it is only read on the
     * main thread during onCreate.
     */
    private val name: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_NAME)
    }

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //provider login defaults
        showSubtitle(false)
        showToolbar(false)

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                ProviderLoginMainFragment.newInstance(name),
                "",
                false,
                false
            )
        }

        // Close this screen once the login flow has completed
        epicLoginSuccessHandler
            .onSuccessfulLoginComplete
            .composeScheduler(scheduler)
            .subscribe({
                // Any success emission closes the screen, whatever the emitted value.
                finish()
            }, {
                // Errors are only logged, and the screen stays open.
                Timber.e(it)
            })
            .addDisposableKt()
    }

    //endregion Lifecycle

    data class Flow(val name: String?) : FlowActivity() {

        /**
         * Delegates to the companion so the name is placed under the same private extra key.
         */
        override fun getLaunchIntent(context: Context): Intent =
            ProviderLoginActivity.getLaunchIntent(context, name)
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"

        fun getLaunchIntent(context: Context, name: String?) =
            Intent(
                context,
                ProviderLoginActivity::class.java
            )
                .putExtra(EXTRA_NAME, name)
    }
}
