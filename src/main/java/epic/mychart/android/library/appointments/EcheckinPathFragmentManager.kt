/*
 * Intercepts navigation inside a web view fragment and hands any eCheckin page to the app's
 * eCheckin deep link instead. Parameters come from
 * AppointmentWebViewFragmentManager.createEcheckinParams, so the csn is always marked encrypted
 * and the E-Visit and inpatient flags are never set.
 */
package epic.mychart.android.library.appointments

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import java.util.Locale

class EcheckinPathFragmentManager : MyChartWebViewFragmentManager() {
    // region Overrides

    override fun onNewPathThisPage(
        fragment: MyChartWebViewFragment,
        newPath: Uri?,
        isClientSideRequest: Boolean
    ): Boolean{
        if(newPath!=null) {
            val path = newPath.path
            // Only the URL path is tested, case-insensitively, not the host or query. For example,
            // /App/eCheckIn?csn=ab gives csn=ab and isCsnEncrypted=1, plus h2g_org_id for an
            // external organization.
            if (path != null && path.lowercase(Locale.ROOT).contains("echeckin")) {
                val csnString = newPath.getQueryParameter("csn") ?: ""
                val organizationInfo= OrganizationInfo(fragment.organizationInfo)
                val deeplinkParams = AppointmentWebViewFragmentManager.createEcheckinParams(
                    csnString,
                    true,
                    organizationInfo,
                    false,
                    false
                )
                val context = fragment.requireContext()

                val androidDeeplink =
                    DeepLinkManager.getDeepLinkUrlFromFeature(
                        "epichttp://",
                        DeepLinkFeatureIdentifier.ECHECKIN,
                        deeplinkParams
                    )
                DeepLinkManager.executeUrl(context, androidDeeplink)
                // After the link is launched, the fragment's onLogout runs and true is returned. A
                // null URI or a non-matching path goes to the base method.
                fragment.onLogout()

                return true
            }
        }
        return super.onNewPathThisPage(fragment, newPath, isClientSideRequest)
    }

    // endregion

    companion object
}
