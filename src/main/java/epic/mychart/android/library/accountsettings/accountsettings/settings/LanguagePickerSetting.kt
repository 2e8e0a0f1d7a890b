/*
 * Provides the account-settings row that opens the app's language picker, with a title and no
 * description. Tapping it builds a deep link for the LANGUAGE_PICKER feature and hands it to
 * DeepLinkManager, and the row's availability comes from LocaleSwitchHelper.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.utilities.LocaleSwitchHelper

internal class LanguagePickerSetting(
    viewModel: AccountSettingsManager,
    context: Context
) : BaseSettingItem(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_communication_language_picker_title),
    null
) {
    override fun navigateToSetting(fragment: AccountSettingsView) {
        val context = fragment.requireContext()
        DeepLinkManager.executeUrl(
            context,
            DeepLinkManager.getDeepLinkUrlFromFeature(
                "epichttp://",
                DeepLinkFeatureIdentifier.LANGUAGE_PICKER,
                null
            )
        )
    }

    override fun isAvailable(context: Context): Boolean = LocaleSwitchHelper.isLanguagePickerAvailable(context)
}
