/*
 * Provides the password-change row. Its secondary text shows when the password was last changed,
 * taken from the patient preferences held by the view model. Tapping the row opens the
 * change-password feature through a deep link.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.utilities.DateUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsUtil
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WPUser

/**
 * The password reset settings option.
 */
class PasswordResetSettingItem(viewModel: AccountSettingsManager, context: Context) : BaseSettingItem(viewModel, context, CustomStrings.get(context, CustomStrings.StringType.PASSWORD_RESET_TITLE), null) {
    init {
        updateLastChangedText(context)
    }

    private fun updateLastChangedText(context: Context) {
        // If the preferences are missing or are not a GetPatientPreferencesResponse, or no date is
        // recorded, lastUpdated is null. The pending text is then cleared to null.
        val lastUpdated = (viewModel.patientPreferences.value as? GetPatientPreferencesResponse)?.passwordLastUpdated
        pendingState.value = lastUpdated?.let { context.getString(R.string.wp_account_settings_last_change_password, DateUtil.formatDate(it, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)) }
    }

    override fun navigateToSetting(fragment: AccountSettingsView) {
        DeepLinkManager.executeUrlWithOptionsAndParams(
            context = fragment.requireContext(),
            deepLinkUrl = DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://",
                DeepLinkFeatureIdentifier.CHANGE_PASSWORD, null),
            params = mapOf(DeepLinkParam.WprId to (WPUser.currentPerson?.identifier ?: "")),
            options = setOf(DeepLinkOption.SwitchPersonContext)
        )
    }

    override fun isAvailable(context: Context): Boolean {
        return AccountSettingsUtil.isPasswordResetAvailable()
    }

    override fun updateEnabled(context: Context) {
        super.updateEnabled(context)
        // The text is rebuilt after the base update, so a refresh picks up newly loaded
        // preferences.
        updateLastChangedText(context)
    }
}
