package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.WPUser

/**
 * Represents a two-factor setting item in the settings list.
 */
abstract class TwoFactorSettingItem(viewModel: AccountSettingsManager, context: Context, title: String, description: String) : ToggleSettingItem(viewModel, context, title, description) {
    /**
     * Reading toggleState here triggers the lazy isEnabledFor call; the value is then forced to
     * false until the first updateEnabled.
     */
    init {
        toggleState.value = false
        loadingState.value = false
    }

    /**
     * Null information means two-factor data has not loaded, so the item stays hidden; a missing
     * authentication component also yields false.
     */
    private fun isTwoFactorOptedIn(information: IAuthenticationComponentAPI.ITwoFactorInformation?): Boolean {
        if (information == null) return false
        val authenticationApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        val userContext = WPUser.getUserContext() ?: return false

        return authenticationApi?.run {
            // Availability needs both opt-in support for the current user context and email
            // enabled in this option's setting info.
            supportsTwoFactorOptIn(userContext) && getTwoFactorSettingInfo().emailEnabled()
        } ?: false
    }

    /**
     * Gets the account setting info for this two-factor option.
     */
    abstract fun getTwoFactorSettingInfo(): IAuthenticationComponentAPI.TwoFactorAccountSettingInfo

    /**
     * The view model value is cast softly; any other type counts as no information and hides the
     * item.
     */
    override fun isAvailable(context: Context): Boolean {
        return isTwoFactorOptedIn(viewModel.twoFactorInformation.value as? IAuthenticationComponentAPI.ITwoFactorInformation)
    }

    /**
     * The toggle shows the SMS flag of this option's setting info, not the TOTP flag.
     */
    override fun isEnabledFor(context: Context): Boolean {
        return getTwoFactorSettingInfo().smsEnabled()
    }

    /**
     * Shows a dialog indicating two-factor authentication is required when the setting info does not allow the change.
     * Returns true if the dialog was shown.
     */
    fun showTwoFactorRequiredDialog(context: Context?): Boolean {
        context ?: return false
        val twoFactorInformation = getTwoFactorSettingInfo()
        // When TOTP is already enabled, no dialog is shown and the caller goes on with the change.
        if (twoFactorInformation.totpEnabled()) return false
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.wp_account_settings_two_factor_required_title)
        builder.setMessage(R.string.wp_account_settings_two_factor_required_description)
        builder.setNegativeButton(R.string.wp_account_settings_two_factor_required_go_back, null)
        // The dialog has only a dismiss button; returning true tells the caller to stop.
        builder.create().show()
        return true
    }
}
