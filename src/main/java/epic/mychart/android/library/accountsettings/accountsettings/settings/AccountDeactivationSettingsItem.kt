/*
 * Adds an account-settings entry that appears only while the account deactivation feature flag is
 * on. Choosing it builds a deep link for the deactivation feature and executes it. The title and
 * description are fixed string resources, resolved once at construction and passed to
 * BaseSettingItem.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.springboard.BaseFeatureType

/** A settings item for deactivating the account */
class AccountDeactivationSettingsItem(
    viewModel: AccountSettingsManager,
    context: Context
) : BaseSettingItem(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_deactivate_account_title),
    context.getString(R.string.wp_account_settings_deactivate_account_description)
) {

    /**
     * The context argument is not read; availability depends only on the feature flag.
     */
    override fun isAvailable(context: Context): Boolean {
        return BaseFeatureType.ACCOUNT_DEACTIVATION.isFeatureEnabled
    }

    override fun navigateToSetting(fragment: AccountSettingsView) {
        val url = DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://", DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION, null)
        // requireContext throws IllegalStateException if the fragment is not attached when the
        // item is chosen.
        DeepLinkManager.executeUrl(fragment.requireContext(), url)
    }
}
