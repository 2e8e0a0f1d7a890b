/*
 * Forms the shared base for secondary login toggles, such as passcode or biometric login, that let
 * a user skip the primary login. A subclass supplies the method-specific checks and actions, and
 * the base decides whether a toggle request goes to them. If the stored login belongs to another
 * user, or a prelogin COVID restricted-access token is held for someone else, the request is
 * replaced by a confirmation dialog. Confirming that dialog resets all secondary login, reloads
 * devices, can remove the token, and then calls onLoginMethodChanged. Activity results routed
 * through resultCallback refresh the toggle from isLoginEnabled and reload devices.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.DialogInterface
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.SecondaryLoginUtil
import epic.mychart.android.library.utilities.TextHelper
import epic.mychart.android.library.utilities.ThisDeviceStore

/**
 * Base class for secondary login methods that allow a user to skip the primary login screen.
 */
abstract class SecondaryLoginSetting(
    viewModel: AccountSettingsManager,
    context: Context,
    title: String,
    description: String?
) : ToggleSettingItem(viewModel, context, title, description) {

    abstract fun isSetupNeeded(): Boolean

    abstract fun isLoginEnabled(): Boolean

    abstract fun enableLogin(view: AccountSettingsView)

    abstract fun disableLogin(view: AccountSettingsView)

    /**
     * Picks the positive button text in the in-use dialog.
     */
    abstract val loginMethod: SecondaryLoginMethod

    abstract fun isMethodAvailable(context: Context): Boolean

    abstract fun onLoginMethodChanged(view: AccountSettingsView)

    /**
     * Ignores the activity result itself and rebuilds the toggle from isLoginEnabled, so a
     * cancelled setup leaves the toggle in its true state; context here is the one passed to the
     * constructor.
     */
    val resultCallback: (ActivityResult) -> Unit = {
        refreshAfterSetup(this, viewModel, context, it)
    }

    init {
        // Both abstract checks run while the base class is being constructed, before any subclass
        // initializer has run.
        toggleState.value = isLoginEnabled()
        // The loading state is true only when no setup is needed.
        loadingState.value = !isSetupNeeded()
    }

    override fun isAvailable(context: Context): Boolean {
        // The global secondary-login-without-password flag is checked first, so isMethodAvailable
        // is never consulted while it is off.
        if (!SecondaryLoginUtil.isSecondaryLoginWithoutPasswordEnabled()) {
            return false
        }

        return isMethodAvailable(context)
    }

    override fun applyEnabled(fragment: AccountSettingsView, enabled: Boolean) {
        val covidRat: Boolean = hasCovidRestrictedToken()
        // The in-use check takes priority over the requested value, so neither enableLogin nor
        // disableLogin runs in this case, whichever way the toggle was flipped.
        if (isUserMismatch() || covidRat) {
            // Secondary login belongs to another user or a restricted access token is present:
            // ask the user before resetting it
            showInUseDialog(fragment, covidRat)
        } else if (enabled) {
            enableLogin(fragment)
        } else {
            disableLogin(fragment)
        }
    }

    override fun isEnabledFor(context: Context): Boolean {
        return isLoginEnabled()
    }

    /**
     * Resets secondary login, removes the restricted access token if requested, and then notifies the subclass
     */
    private fun onInUseConfirmed(fragment: AccountSettingsView, removeToken: Boolean, dialog: DialogInterface, which: Int) {
        // Resets all secondary login methods, not only this one, and reloads the device list
        // before the token is removed or the subclass is notified.
        saveSettings(fragment.requireContext())

        if (removeToken) {
            removeRestrictedToken()
        }

        onLoginMethodChanged(fragment)
    }

    private fun saveSettings(context: Context) {
        SecondaryLoginUtil.resetAllSecondaryLogin(context)
        viewModel.loadDevices(context)
    }

    private fun removeRestrictedToken() {
        val api: IAuthenticationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )
            ?: return
        api.removeRestrictedAccessTokenFromDevice(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus)
    }

    private fun showInUseDialog(fragment: AccountSettingsView, covidTokenPresent: Boolean) {
        val context = fragment.requireContext()
        val body: String
        val webServer = WebServer.instance
        // The brand name can be null when there is no WebServer instance, and it is still passed
        // into the message format.
        val org = webServer?.getMyChartBrandName()
        // The body is picked from two questions. For example, with biometrics available and a
        // foreign COVID token present, it uses the combined message filled with the biometrics
        // label and the brand name; with neither, it uses the plain passcode message.
        body = if (BiometricUtils.isBiometricAvailable(context)) {
            if (covidTokenPresent) {
                context.getString(
                    R.string.wp_secondarylogin_inuse_message_and_covid_rat,
                    context.getString(R.string.wp_core_biometrics_label),
                    org
                )
            } else {
                context.getString(R.string.wp_secondarylogin_inuse_message, org)
            }
        } else {
            if (covidTokenPresent) {
                context.getString(R.string.wp_passcode_login_inuse_message_and_covid_rat, org)
            } else {
                context.getString(R.string.wp_passcode_login_inuse_message, org)
            }
        }
        val positiveButton: String = when (loginMethod) {
            SecondaryLoginMethod.PASSCODE -> fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_setnew_passcode)
            SecondaryLoginMethod.BIOMETRIC -> fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_setnew_biometric)
        }
        val positive =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                onInUseConfirmed(
                    fragment,
                    covidTokenPresent,
                    dialog,
                    which
                )
            }
        val dialogFragment = AlertUtil.createAlert(
            fragment.requireContext(),
            ContextProvider.getTheme(),
            fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_title),
            body,
            true
        )
        dialogFragment.setPositiveButton(positiveButton, positive)
        dialogFragment.setNegativeButton(fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_cancel), null)
        // Without an attached activity, the dialog is simply not shown and no reset happens.
        fragment.activity?.supportFragmentManager?.let { dialogFragment.show(it, null) }
    }

    private fun isUserMismatch(): Boolean {
        // An empty stored username never counts as a mismatch. Otherwise, any username that
        // differs from the signed-in user's, including a missing user, is a mismatch.
        if (!TextHelper.isEmpty(ThisDeviceStore.getCurrentUsername())) {
            val user = WPUser.getMyChartUser()
            if (!TextHelper.stringEquals(user?.username, ThisDeviceStore.getCurrentUsername())) {
                return true
            }
        }
        return false
    }

    private fun hasCovidRestrictedToken(): Boolean {
        val api: IAuthenticationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )
        val webServer = WebServer.instance
        // The token only counts when it exists for the current organization id, and both the API
        // and the WebServer must be present.
        if (api != null && webServer != null &&
            api.hasRestrictedAccessToken(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                webServer.getOrgId()
            )
        ) {
            val token: IAuthenticationComponentAPI.IRestrictedAccessToken? =
                api.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus)
            // A token whose username matches the signed-in user does not trigger the dialog; only
            // a token for another user does.
            return !TextHelper.stringEquals(WPUser.getMyChartUser()?.username, token?.username)
        }
        return false
    }

    companion object {
        /**
         * The result argument is unused; the toggle and the device list are refreshed whatever the
         * activity returned.
         */
        private fun refreshAfterSetup(setting: SecondaryLoginSetting, viewModel: AccountSettingsManager, context: Context, result: ActivityResult) {
            setting.toggleState.value = setting.isLoginEnabled()
            viewModel.loadDevices(context)
        }
    }
}
