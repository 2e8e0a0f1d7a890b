/*
 * Hosts the native MyChart login fragment without a toolbar or subtitle, and finishes when an Epic
 * login completes. getLaunchIntent carries an optional name as an intent extra. That extra is read
 * lazily and handed to the fragment on first creation. The nested Flow only wraps that launch
 * intent for navigation.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.login.EpicLoginSuccessHandler
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import timber.log.Timber

class MyChartNativeLoginActivity : DhBaseActivity() {

    /**
     * Resolved lazily from the Koin root scope on first access in onCreate.
     */
    private val epicLoginSuccessHandler: EpicLoginSuccessHandler by getKoin().inject()

    /**
     * No lazy synchronization is used because the value is read only in onCreate on the main
     * thread. It is null when the extra was absent or null.
     */
    private val name: String? by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_NAME) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        showToolbar(false)

        // Skipped on recreation, because the fragment manager already restores the fragment and
        // adding it again would duplicate it.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(supportFragmentManager, MyChartNativeLoginFragment.newInstance(name), "", false, false)
        }

        // Finishes on each login success. Stream errors are only logged and do not close the
        // activity.
        epicLoginSuccessHandler.onSuccessfulLoginComplete
            .composeScheduler(scheduler)
            .subscribe({
                this.finish()
            }, { e ->
                Timber.e(e)
            })
            .addDisposableKt()
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"

        fun getLaunchIntent(context: Context, name: String?): Intent {
            return Intent(context, MyChartNativeLoginActivity::class.java)
                .putExtra(EXTRA_NAME, name)
        }
    }

    data class Flow(val name: String?): FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return MyChartNativeLoginActivity.getLaunchIntent(context, name)
        }
    }
}
