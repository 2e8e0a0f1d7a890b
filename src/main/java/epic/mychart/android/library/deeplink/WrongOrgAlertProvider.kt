package epic.mychart.android.library.deeplink

import android.content.Context
import android.content.DialogInterface
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.dialogs.DialogHelper
import epic.mychart.android.library.fragments.FragmentHost
import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.pushnotifications.PushNotificationOrgHolder
import epic.mychart.android.library.utilities.ActivityUtils
import epic.mychart.android.library.utilities.TextHelper
import java.io.Serializable

/**
 * Alert provider for when the incorrect org is selected.
 *
 * @param orgId The ID of the org to be used.
 */
class WrongOrgAlertProvider(val orgId: String?) : IDeepLinkAlertProvider, Serializable {
    /**
     * Same flow as OrgMismatchAlertProvider but with push-notification wording and no pre or post
     * actions.
     */
    override fun showAlert(context: Context, deepLink: IDeepLink) {
        if (!TextHelper.isEmpty(orgId)) {
            DialogHelper.showConfirmDialog(context, 0, R.string.wp_pn_wrong_org_logout_android, 0, 0, false, object : DialogHelper.ButtonListener {
                override fun onDismiss(dialog: DialogInterface) {
                    notifyDismiss(dialog, context)
                }

                // The alert provider is removed before the link is stored as pending, so the
                // post-login replay does not show this alert again.
                override fun onPositiveClick(dialog: DialogInterface, which: Int) {
                    // Set the organization ID in the push notification holder.
                    PushNotificationOrgHolder.getInstance().setOrgId(orgId)

                    // Clear the alert provider from the deep link.
                    deepLink.parameters.remove(DeepLinkParam.AlertProvider)

                    // Keep the deep link as the pending one.
                    DeepLinkManager.pendingDeepLink = DeepLink.fromDeepLink(deepLink)

                    // Go back to the login screen.
                    ActivityUtils.navigateToLoginScreen(context, false, false)
                }

                override fun onNegativeClick(dialog: DialogInterface, which: Int) { }
            })
        } else {
            DialogHelper.showDismissDialog(context, 0, R.string.wp_pn_wrong_org_android, 0, object : DialogHelper.DismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    notifyDismiss(dialog, context)
                }

                override fun onPositiveClick(dialog: DialogInterface, which: Int) { }
            })
        }
    }

    private fun notifyDismiss(dialog: DialogInterface, context: Context) {
        (context as? FragmentHost.DialogDismissListener)?.onDismiss(dialog)
    }


}
