/*
 * Hooks the detach of account-settings web view fragments. While the fragment still has a context,
 * it broadcasts an account-settings refresh request and reloads the web views, and only then hands
 * off to the base manager's detach handling.
 */
package epic.mychart.android.library.accountsettings

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Web view fragment manager for account settings pages.
 */
internal class AccountSettingsWebViewManager: MyChartWebViewFragmentManager() {
    override fun onDetach(fragment: MyChartWebViewFragment) {
        // A null context means no host is attached, so neither the broadcast nor the reload
        // happens.
        fragment.context?.let {
            // Ask listeners to refresh the account settings
            BroadcastManager.sendBroadcastAction(
                it,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS"
            )
            WebViewUtil.reloadWebViews(it)
        }

        // The base detach runs last, after the fragment's context has been used for the refresh
        // work.
        super.onDetach(fragment)
    }
}
