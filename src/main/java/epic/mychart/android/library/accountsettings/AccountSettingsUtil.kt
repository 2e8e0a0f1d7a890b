package epic.mychart.android.library.accountsettings

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import epic.mychart.android.library.general.WPUser

/**
 * Answers which account settings the signed-in user's organization offers.
 */
object AccountSettingsUtil {
    /** Changing the password from the app is offered when the server reports the feature. */
    @JvmStatic
    fun isPasswordResetAvailable(): Boolean = WPUser.isFeatureAvailable(EpicServicesAvailable2024.MO_CHANGE_PASSWORD)
}
