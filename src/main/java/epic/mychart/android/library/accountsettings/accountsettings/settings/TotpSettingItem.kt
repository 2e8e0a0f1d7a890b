/*
 * Builds the authenticator-app (TOTP) row in the two-factor group. Its state comes from the
 * TOTP-specific account setting info in the view model's two-factor information. Any tap goes
 * through the shared two-factor-required check and then opens the TOTP opt-in feature by deep
 * link.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WPUser

/**
 * The TOTP authenticator option for two-factor authentication.
 */
class TotpSettingItem(viewModel: AccountSettingsManager, context: Context) : TwoFactorSettingItem(viewModel,
    context,
    context.getString(R.string.wp_account_settings_two_factor_authenticator_title),
    context.getString(R.string.wp_account_settings_two_factor_authenticator_description)
) {
    override fun getTwoFactorSettingInfo(): IAuthenticationComponentAPI.TwoFactorAccountSettingInfo {
        // If the two-factor information is absent or not an ITwoFactorInformation, or it has no
        // TOTP info, a record with all three flags false is returned instead.
        val twoFactorInformation = viewModel.twoFactorInformation.value as? IAuthenticationComponentAPI.ITwoFactorInformation
        return twoFactorInformation?.totpAccountSettingsInfo
            ?: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(smsEnabled = false, emailEnabled = false, totpEnabled = false)
    }

    override fun applyEnabled(fragment: AccountSettingsView, enabled: Boolean) {
        // A missing fragment context makes the check return false, so execution continues. If TOTP
        // is not enabled in the setting info, the dialog is shown and nothing else happens.
        if (showTwoFactorRequiredDialog(fragment.context)) return
        val deepLink = DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://",
            DeepLinkFeatureIdentifier.TWO_FACTOR_OPT_IN_TOTP, null)
        // The same opt-in link opens whether the request is to enable or disable. The enabled
        // argument is not read.
        DeepLinkManager.executeUrlWithOptionsAndParams(
            context = fragment.requireContext(),
            deepLinkUrl = deepLink,
            params = mapOf(DeepLinkParam.WprId to (WPUser.currentPerson?.identifier ?: "")),
            options = setOf(DeepLinkOption.SwitchPersonContext)
        )
    }
}
