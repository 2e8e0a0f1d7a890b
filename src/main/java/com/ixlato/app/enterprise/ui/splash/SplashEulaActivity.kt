/*
 * Shows the EULA to a user coming from the splash screen, carrying the splash result as a
 * Parcelable extra. When the fragment reports acceptance, the EULA is recorded as viewed and the
 * flow is rebuilt from the same data. FlowFromSplash is the action that opens this activity and
 * finishes the caller with a fade. Flow instead opens the library's own EulaActivity.
 */
package com.ixlato.app.enterprise.ui.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.eula.EulaCheckProvider
import com.ixlato.lib.eula.ui.EulaFragment
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowActionWithActivity
import com.ixlato.lib.mvvm.FlowActivity

class SplashEulaActivity : DhBaseActivity(), EulaFragment.AcceptListener {

    companion object {
        private const val EXTRA_DATA = "extra_data"

        fun getLaunchIntent(context: Context, data: SplashViewModel.Data): Intent {
            return Intent(context, SplashEulaActivity::class.java)
                .putExtra(EXTRA_DATA, data)
        }
    }

    /**
     * Read on first use. It throws if the extra is missing or is not a SplashViewModel.Data. API
     * 33 and later use the typed overload.
     */
    private val data: SplashViewModel.Data by lazy(LazyThreadSafetyMode.NONE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_DATA, SplashViewModel.Data::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(EXTRA_DATA) as? SplashViewModel.Data
        } ?: throw IllegalArgumentException("Error need to pass in the SplashViewModel.Data")
    }
    private val eulaCheckProvider: EulaCheckProvider by getKoin().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        showToolbar(false)
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would make a duplicate.
        if (savedInstanceState == null) {
            EulaFragment.newInstance().also {
                ActivityUtils.addFragment(supportFragmentManager, it, "", false, false)
            }
        }
    }

    override fun onAcceptEula() {
        eulaCheckProvider.setHasViewedEula()
        // Clearing showEula keeps toFlow from coming back here. For example, with introViewed
        // false and two slides, the copy yields IntroActivity.Flow.
        val flow = data.copy(showEula = false).toFlow()
        handleMvvmFlow(this, flow)
    }

    object Flow : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent = com.ixlato.lib.eula.EulaActivity.getLaunchIntent(context)
    }

    data class FlowFromSplash(private val data: SplashViewModel.Data) : FlowActionWithActivity() {
        override fun doAction(activity: Activity) {
            activity.startActivity(getLaunchIntent(activity, data))
            // overrideActivityTransition exists only from API 34, so older devices keep the
            // default animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // Finishes the calling activity, such as the splash, so Back does not return to it.
            activity.finishAfterTransition()
        }
    }
}
