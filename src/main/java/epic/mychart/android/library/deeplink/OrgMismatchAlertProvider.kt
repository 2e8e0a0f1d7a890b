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
 * @param preAction A lambda function to run before showing alert
 * @param postAction A lambda function to run after dismissing the alert
 * @param orgId The ID of the org to be used.
 */
class OrgMismatchAlertProvider(val orgId: String?, private val preAction: (() -> Unit)?, private val postAction: (() -> Unit)?) : IDeepLinkAlertProvider, Serializable {
    /**
     * preAction runs before either dialog is shown; postAction runs from notifyDismiss once that
     * dialog is dismissed.
     */
    override fun showAlert(context: Context, deepLink: IDeepLink) {
        preAction?.invoke()

        // With a known org the user may log out into it; with no org id there is only a
        // dismiss-only notice.
        if (orgId != null && !TextHelper.isEmpty(orgId)) {
            DialogHelper.showConfirmDialog(context, 0, R.string.wp_generic_incorrect_org_logout_message, 0, 0, false, object : DialogHelper.ButtonListener {
                override fun onDismiss(dialog: DialogInterface) {
                    notifyDismiss(dialog, context)
                }

                // Order matters: the org is stored and the alert provider removed before the link
                // is saved as pending, so replaying it after login does not show this alert again.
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
            DialogHelper.showDismissDialog(context, 0, R.string.wp_generic_incorrect_org_message, 0, object : DialogHelper.DismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    notifyDismiss(dialog, context)
                }

                override fun onPositiveClick(dialog: DialogInterface, which: Int) { }
            })
        }
    }

    /**
     * A context that implements DialogDismissListener is told of the dismissal before postAction
     * runs.
     */
    private fun notifyDismiss(dialog: DialogInterface, context: Context) {
        (context as? FragmentHost.DialogDismissListener)?.onDismiss(dialog)
        postAction?.invoke()
    }


}
