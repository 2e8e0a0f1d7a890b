package com.brivitra.patientengagement.authentication

import android.content.Context
import android.content.DialogInterface
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * [MyChartWebViewFragmentManager] that instructs the user that they must log out.
 */
class TwoFactorMustLogoutManager: MyChartWebViewFragmentManager() {
    override fun isRemoteSessionSupported(): Boolean {
        return false
    }

    /**
     * Logout is deferred until the user dismisses the must-logout alert; [proceed] then runs the
     * base logout (the fragment's closing hook, handleAsyncAction).
     */
    private fun handleLogout(myChartWebViewFragment: MyChartWebViewFragment, proceed: () -> Unit) {
        // Without an attached context no alert can be shown, so logout proceeds immediately.
        val context = myChartWebViewFragment.context ?: return proceed()
        // Redirects stay blocked while the alert is up so the page cannot navigate away before the
        // user acknowledges it.
        myChartWebViewFragment.setRedirectAllowed(false)

        // The final argument makes the alert non-cancelable, so the OK button is the only way
        // forward.
        val alert = AlertUtil.createAlert(
            context,
            ContextProvider.getCurrentTheme(),
            context.getString(R.string.wp_two_factor_error_must_logout_title),
            context.getString(R.string.wp_two_factor_error_must_logout_message),
            false)

        // The logout only proceeds once the user acknowledges the alert.
        alert.setOkButton(context) { _, _ ->
            myChartWebViewFragment.setRedirectAllowed(true)
            // Redirects are re-enabled before delegating so the base logout can navigate.
            proceed()
        }
        alert.show(myChartWebViewFragment.childFragmentManager, null)
    }

    override fun onPageLoaded(myChartWebViewFragment: MyChartWebViewFragment) {
        // The workflow only ends once the page reports a complete step.
        if (isLogoutComplete(myChartWebViewFragment)) {
            myChartWebViewFragment.onLogout()
        }
    }

    override fun handleAsyncAction(frag: MyChartWebViewFragment, asyncActionCompleteListener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?) {
        if (isLogoutComplete(frag)) {
            // With no context the broadcast is skipped and only the base handling runs.
            val context = frag.context ?: return handleLogout(frag) { super.handleAsyncAction(frag, asyncActionCompleteListener) }
            // Tells the host to refresh account settings after the workflow reaches a complete
            // step.
            BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS")
        }
        // The base handling always runs (after the must-logout alert), whether or not the refresh
        // broadcast was sent.
        handleLogout(frag) { super.handleAsyncAction(frag, asyncActionCompleteListener) }
    }

    private fun isLogoutComplete(webView: MyChartWebViewFragment): Boolean {
        // A URL that maps to no step yields null, which counts as not complete.
        val step: MyChartWebWorkflowStep? = MyChartWebWorkflowStep.fromUrl(webView.getCurrentUri())
        return step === MyChartWebWorkflowStep.COMPLETE || step === MyChartWebWorkflowStep.COMPLETE_AND_CLOSE
    }
}
