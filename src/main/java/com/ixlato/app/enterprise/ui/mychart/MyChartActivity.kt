/*
 * Hosts the MyChart login fragment in a full activity and closes it once an Epic login completes.
 * The launch intent carries a MyChartParams parcelable. onCreate reads it back and passes it to
 * the fragment, using the default params when it is absent. The nested Flow builds that intent for
 * navigation and chooses vertical slide animations for some post-login actions.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.ixlato.app.enterprise.R
import com.ixlato.app.enterprise.ui.mychart.MyChartLoginFragment.MyChartParams
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.login.EpicLoginSuccessHandler
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import timber.log.Timber

class MyChartActivity : DhBaseActivity() {

    /**
     * Resolved lazily from the Koin root scope on first access, which happens in onCreate.
     */
    private val epicLoginSuccessHandler: EpicLoginSuccessHandler by getKoin().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showSubtitle(false)

        // API 33 adds a typed getParcelableExtra. Older versions use the deprecated untyped call
        // with a safe cast, so an extra of another type gives null instead of a crash, and DEFAULT
        // is used.
        val myChartParams: MyChartParams? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(MYCHART_PARAMS, MyChartParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(MYCHART_PARAMS) as? MyChartParams
        }

        val fragment = MyChartLoginFragment.newInstance(myChartParams = myChartParams ?: MyChartParams.DEFAULT)
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(supportFragmentManager, fragment, "", false, false)
        }

        // Each login success emission finishes this activity. Errors are only logged and leave it
        // open.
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
        private const val MYCHART_PARAMS = "mychart_params"
        fun getLaunchIntent(context: Context, myChartParams: MyChartParams = MyChartParams.DEFAULT): Intent {
            return Intent(context, MyChartActivity::class.java)
                .putExtra(MYCHART_PARAMS, myChartParams)
        }
    }

    data class Flow(private val myChartParams: MyChartParams = MyChartParams.DEFAULT) : FlowActivity() {

        override fun getLaunchIntent(context: Context): Intent {
            return MyChartActivity.getLaunchIntent(context, myChartParams)
        }

        // Gemini actions opening on their initial screen slide in and out vertically
        override val inAnimation: Int?
            get() {
            val gemini = myChartParams.myChartPostLoginAction as? MyChartPostLoginAction.Gemini
            return when {
                // takeIf gives null when isInitialScreen is false, so a non-initial Gemini action
                // or any other action falls back to the default animation.
                gemini?.takeIf { it.isInitialScreen } != null -> R.anim.slide_up
                else -> super.inAnimation
            }
        }

        override val outAnimation: Int?
            get() {
            val gemini = myChartParams.myChartPostLoginAction as? MyChartPostLoginAction.Gemini
            return when {
                gemini?.takeIf { it.isInitialScreen } != null -> R.anim.slide_down
                else -> super.outAnimation
            }
        }
    }
}
