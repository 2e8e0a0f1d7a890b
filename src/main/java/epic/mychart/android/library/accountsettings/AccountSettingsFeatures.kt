// Feature checks that decide which optional rows the account settings screen offers.
package epic.mychart.android.library.accountsettings

import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer

object AccountSettingsFeatures {
    /** Contact information (email and phone) can be edited by any signed-in user. */
    @JvmStatic
    fun isContactInformationEnabled(): Boolean = WPUser.getMyChartUser() != null

    /** Communication preferences need the current server to offer them. */
    @JvmStatic
    fun isCommunicationPreferencesEnabled(): Boolean =
        WebServer.getCurrentServer()?.isFeatureAvailable(SupportedFeature.MO_COMMUNICATION_PREFERENCES) == true
}
