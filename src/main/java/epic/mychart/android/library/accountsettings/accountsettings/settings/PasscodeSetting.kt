/*
 * Provides the passcode option among the secondary login settings. Enabling the option or changing
 * the login method opens the passcode capture workflow in New mode. Disabling it opens the same
 * workflow in Update mode, and only when a passcode login is currently enabled. Both launches
 * return their result through resultCallback. Whether passcode login is enabled is worked out from
 * the credentials stored on this device for the signed-in user.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.accountsettings.accountsettings.passcode.PasscodeCapturedWorkflowView
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.utilities.SecondaryLoginUtil
import epic.mychart.android.library.utilities.TextHelper
import epic.mychart.android.library.utilities.ThisDeviceStore

internal class PasscodeSetting(viewModel: AccountSettingsManager, context: Context) : SecondaryLoginSetting(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_use_passcode_title),
    context.getString(R.string.wp_account_settings_use_passcode_description)
) {
    /**
     * A null view makes this a no-op, so no workflow starts.
     */
    private fun launchPasscodeSetup(view: AccountSettingsView?) {
        view?.let {
            val context = it.requireContext()
            val intent = PasscodeCapturedWorkflowView.createIntent(
                context,
                PasscodeCapturedWorkflowView.PasscodeSettingType.New
            )
            // The workflow's outcome comes back through resultCallback rather than to this method.
            it.launchForResult(intent, resultCallback)
        }
    }

    private fun launchPasscodeUpdate(view: AccountSettingsView) {
        val context = view.requireContext()
        val intent = PasscodeCapturedWorkflowView.createIntent(
            context,
            PasscodeCapturedWorkflowView.PasscodeSettingType.Update
        )
        view.launchForResult(intent, resultCallback)
    }

    override fun disableLogin(fragment: AccountSettingsView) {
        // When passcode login is not enabled there is nothing to update, so the call does nothing.
        if (isLoginEnabled()) {
            launchPasscodeUpdate(fragment)
        }
    }

    override fun enableLogin(fragment: AccountSettingsView) {
        onLoginMethodChanged(fragment)
    }

    override fun onLoginMethodChanged(fragment: AccountSettingsView) {
        launchPasscodeSetup(fragment)
    }

    override fun isMethodAvailable(context: Context): Boolean = SecondaryLoginUtil.isPasscodeLoginAvailable()

    /**
     * Passcode login always needs a setup step before it can be used.
     */
    override fun isSetupNeeded(): Boolean
        = true

    override val loginMethod: SecondaryLoginMethod
        get() = SecondaryLoginMethod.PASSCODE

    override fun isLoginEnabled(): Boolean
        {

            val username = ThisDeviceStore.getCurrentUsername()
            val token = ThisDeviceStore.getCurrentToken()
            val passcode = ThisDeviceStore.getCurrentPasscode()
            val user = WPUser.getMyChartUser()

            // All three checks must pass: the stored username equals the signed-in user's, and
            // both the stored token and the stored passcode are non-empty. For example, a matching
            // username with a token but an empty passcode reports false.
            return TextHelper.stringEquals(user?.username, username) && !TextHelper.isEmpty(token) && !TextHelper.isEmpty(passcode)
        }
}
