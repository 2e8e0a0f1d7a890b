/*
 * Adds an account-settings entry for communication preferences, which appears only when
 * AccountSettingsFeatures reports the feature as enabled. Choosing it builds a deep link for the
 * communication preferences feature and hands it to DeepLinkManager to execute. The title and
 * description are fixed strings, resolved once at construction.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsFeatures
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.general.DeepLinkManager

/** A settings item for Communication Preferences */
class CommunicationPreferencesSettingsItem(
    viewModel: AccountSettingsManager,
    context: Context
) : BaseSettingItem(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_communication_preferences_title),
    context.getString(R.string.wp_account_settings_communication_preferences_description)
) {

    /**
     * The context argument goes unused; availability comes only from the feature check.
     */
    override fun isAvailable(context: Context): Boolean {
        return AccountSettingsFeatures.isCommunicationPreferencesEnabled()
    }

    override fun navigateToSetting(fragment: AccountSettingsView) {
        val url = DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://", DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES, null)
        // requireContext throws IllegalStateException if the fragment is detached at tap time.
        DeepLinkManager.executeUrl(fragment.requireContext(), url)
    }
}
