/*
 * Hosts the login flow. A LaunchType in the launch intent picks either the MyChart SAML fragment
 * or the auth-check fragment. The activity finishes itself once the injected success handler
 * reports a completed login. Callers build the intent through getLaunchIntent or the FlowActivity
 * wrappers.
 */
package com.ixlato.lib.login.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.login.EpicLoginSuccessHandler
import com.ixlato.lib.login.ui.main.LoginMyChartSamlFragment
import com.ixlato.lib.login.ui.main.LoginMyChartSamlFragment.Params
import com.ixlato.lib.login.ui.transition.LoginAuthCheckFragment
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import kotlinx.parcelize.Parcelize

import timber.log.Timber

import kotlin.LazyThreadSafetyMode

class LoginActivity : DhBaseActivity() {

    companion object {
        /**
         * One key carries either LaunchType subclass; the name does not limit it to auth checks.
         */
        private const val EXTRA_LAUNCH_TYPE = "extra_auth_check"

        fun getLaunchIntent(
            context: Context,
            launchType: LaunchType,
        ): Intent {
            return Intent(context, LoginActivity::class.java).putExtra(EXTRA_LAUNCH_TYPE, launchType)
        }
    }

    /**
     * Parcelable so it can travel as an intent extra; being sealed lets onCreate map every case to
     * a fragment without an else branch.
     */
    sealed class LaunchType : Parcelable {
        @Parcelize
        data class AuthCheck(
            val myChartPostLoginAction: MyChartPostLoginAction,
        ) : LaunchType()

        @Parcelize
        data class MyChartSaml(
            val myChartParams: Params,
        ) : LaunchType()
    }

    /**
     * Flow-navigation wrappers; both build the same intent as getLaunchIntent with the matching
     * LaunchType.
     */
    data class FlowAuthCheck(
        val myChartPostLoginAction: MyChartPostLoginAction,
    ) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return LoginActivity.getLaunchIntent(context, LaunchType.AuthCheck(myChartPostLoginAction))
        }
    }

    data class MyChartSaml(
        private val params: Params,
    ) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return LoginActivity.getLaunchIntent(context, LaunchType.MyChartSaml(params))
        }
    }

    private val epicLoginSuccessHandler: EpicLoginSuccessHandler by getKoin().inject()

    /**
     * Read from the intent on first access in onCreate, which runs on the main thread, so no
     * synchronization is used.
     */
    private val launchType: LaunchType by lazy(LazyThreadSafetyMode.NONE) {
        // The typed getParcelableExtra overload exists only from API 33 on
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_LAUNCH_TYPE, LaunchType::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(EXTRA_LAUNCH_TYPE) as? LaunchType
        }
        // A missing or wrongly typed extra throws IllegalStateException, so the activity has to be
        // started through getLaunchIntent.
        type ?: error("No ${LaunchType::class.java.simpleName} found when one was expected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)

        val fragment: DhBaseFragment = when (val type = launchType) {
            is LaunchType.MyChartSaml -> {
                LoginMyChartSamlFragment.newInstance(type.myChartParams)
            }
            is LaunchType.AuthCheck -> {
                LoginAuthCheckFragment.newInstance(type.myChartPostLoginAction)
            }
        }

        // After recreation the fragment manager restores the earlier fragment, so the newly built
        // one is added only on first creation; adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(supportFragmentManager, fragment, "", false, false)
        }

        // Closes the activity when the shared handler reports a finished login; errors are only
        // logged and end the subscription.
        epicLoginSuccessHandler
            .onSuccessfulLoginComplete.composeScheduler(scheduler).subscribe(
                { finish() },
                { Timber.e(it) },
            )
            .addDisposableKt()
    }
}
