package epic.mychart.android.library.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer

/**
 * A reset clears login state or credentials, a clear removes org data or fingerprint, and the
 * "All" variants do both.
 */
object SecondaryLoginUtil {
    @JvmStatic
    fun resetAllSecondaryLogin(context: Context) {
        resetSecondaryLogin(context)
        clearSecondaryLoginData(context)
    }

    @JvmStatic
    fun clearSecondaryLoginData(context: Context) {
        ThisDeviceStore.resetSecondaryLoginForCurrentOrg(context)
    }

    @JvmStatic
    fun resetSecondaryLogin(context: Context) {
        ThisDeviceStore.resetLoginState(context)
    }

    /**
     * This checks if secondary login is allowed:
     * 1) A restricted user must be able to use the EnableSecondaryLoginWithoutPassword feature
     * 2) With the off switch feature, the secondary login security point decides; otherwise
     * the server setting does.
     */
    @JvmStatic
    fun isSecondaryLoginAllowed(): Boolean {
        val currentUser = WPUser.currentUser
        // A restricted user is refused unless the without-password feature is available, whatever
        // the server or security point settings say.
        if (currentUser != null && currentUser.isRestricted && !isSecondaryLoginWithoutPasswordEnabled()) {
            return false
        }

        //If secondary login is not allowed on the server for self submitted apps, don't allow.
        if (MyChartManager.isSelfSubmittedApp()) {
            // An explicit false from the server blocks self-submitted apps here. A missing server
            // does not block.
            if (WebServer.instance?.isSecondaryLoginEnabled == false) {
                return false
            }
        }
        //Support the Secondary Login Off Switch.
        //If it's enabled, use the secondary login security point. If it's not, fall back on the server setting.
        return if (isSecondaryLoginOffSwitchEnabled()) {
            // When the off switch feature is present, the server setting is ignored for apps that
            // aren't self-submitted, and the person's security point decides.
            MyChartPerson.hasSecurityPoint(
                "MyChartMobileSecondaryLogin", WPUser.currentPerson
            )
        } else WebServer.instance?.isSecondaryLoginEnabled ?: true
    }

    @JvmStatic
    fun clearSecondaryLoginDataForOrg(context: Context, orgId: String) {
        ThisDeviceStore.disableFingerprint(context, orgId)
    }

    /**
     * Check if the secondary login off switch server feature is available
     */
    private fun isSecondaryLoginOffSwitchEnabled(): Boolean {
        return WPUser
            .isFeatureAvailable(EpicServicesAvailable2024.SECONDARY_LOGIN_OFF_SWITCH)
    }

    /**
     * Check if EnableSecondaryLoginWithoutPassword feature server feature is available
     */
    @JvmStatic
    fun isSecondaryLoginWithoutPasswordEnabled() : Boolean {
        return WPUser
            .isFeatureAvailable(EpicServicesAvailable2018.ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD)
    }

    @JvmStatic
    fun resetSecondaryLoginForOrg(context: Context, orgId: String) {
        ThisDeviceStore.clearAllCredentials(context, orgId)
    }

    @JvmStatic
    fun resetAllSecondaryLoginForOrg(context: Context, orgId: String) {
        resetSecondaryLoginForOrg(context, orgId)
        clearSecondaryLoginDataForOrg(context, orgId)
    }

    @JvmStatic
    fun isSecondaryLoginEnabled(): Boolean {
        return isSecondaryLoginAllowed();
    }

    /**
     * Returns true if secondary login for "Passcode Login" is allowed, which is based off of the
     * secondary login server setting and the secondary login switch feature, if available.
     */
    @JvmStatic
    fun isPasscodeLoginAvailable(): Boolean {
        // Passcode login also needs the general secondary login check. Under the off switch it
        // needs its own security point as well.
        if (!isSecondaryLoginAllowed()) {
            return false
        }
        return if (isSecondaryLoginOffSwitchEnabled()) {
            MyChartPerson.hasSecurityPoint(
                "MyChartMobilePasscodeLogin", WPUser.currentPerson
            )
        } else true
    }

}
