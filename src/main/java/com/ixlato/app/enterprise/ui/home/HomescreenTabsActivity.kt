/*
 * Hosts the home screen tabs and offers the flow objects other screens use to open it. On create
 * it attaches the update manager to the activity lifecycle and runs the push registration check.
 * On destroy it detaches the manager, and activity results are passed on to it. Every flow builds
 * its intent from the companion getLaunchIntent, so flags and extras are added to one base intent.
 */
package com.ixlato.app.enterprise.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.ixlato.app.enterprise.api.update.EnterpriseOneUpdateManager
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
import com.ixlato.lib.homescreen.ui.tabs.setupToolbar
import com.ixlato.lib.milton.common.theme.CommonToolbar
import com.ixlato.lib.mvvm.FlowActionWithActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.push.fcm.DhFcmHelper

import kotlin.LazyThreadSafetyMode

class HomescreenTabsActivity : BaseHomescreenTabsActivity() {

    /**
     * The manager is built on first use, which is in onCreate once the activity exists. NONE skips
     * locking, so it should only be touched from the main thread where the lifecycle callbacks
     * run.
     */
    private val appUpdateManager by lazy(LazyThreadSafetyMode.NONE) { EnterpriseOneUpdateManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(appUpdateManager)
        DhFcmHelper(applicationContext).performFcmRegistrationCheck()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(appUpdateManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result reaches the manager after the base class has handled it. Only the request and
        // result codes are passed on; the data intent is dropped.
        appUpdateManager.handleActivityResult(requestCode, resultCode)
    }

    override fun updateToolbar(toolbarStyle: CommonToolbar) {
        setupToolbar(toolbarHelper, this, toolbarStyle)
    }

    companion object {
        fun getLaunchIntent(context: Context): Intent =
            Intent(context, HomescreenTabsActivity::class.java)
    }

    object Flow : FlowActionWithActivity() {
        override fun doAction(activity: Activity) {
            activity.startActivity(HomescreenTabsActivity.getLaunchIntent(activity))
            // overrideActivityTransition exists only from API 34, so older devices keep the
            // default animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out)
            }
            // Finishing the caller replaces it with the home screen instead of leaving it on the
            // back stack.
            activity.finishAfterTransition()
        }
    }

    object FlowForTimeout : FlowActivity() {
        /**
         * NEW_TASK lets this intent be started from a context that is not an activity.
         */
        override fun getLaunchIntent(context: Context): Intent =
            HomescreenTabsActivity.getLaunchIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    object FlowFromLink : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            HomescreenTabsActivity.getLaunchIntent(context)
    }

    /** [tabAuthority] redirects the user to a particular tab. */
    data class FlowWithAuthority(val tabAuthority: String) : FlowActivity() {
        /**
         * The authority travels as the initial_tab_authority extra. Because this is a data class,
         * two flows with the same authority compare equal.
         */
        override fun getLaunchIntent(context: Context): Intent =
            HomescreenTabsActivity.getLaunchIntent(context)
                .putExtra("initial_tab_authority", tabAuthority)
    }
}
