/*
 * Builds the two-factor section of account settings. It holds two child rows, a description with a
 * "learn more" link, and a callback that opens two-factor onboarding. The description depends on
 * whether two-factor is required. It is built once at construction and rebuilt whenever the group
 * refreshes, so it follows changes to the view model's two-factor information.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationApi
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.WPUser

/**
 * Represents a group of settings for two-factor.
 */
class TwoFactorGroupSettingItem(
    private val viewModel: AccountSettingsManager,
    context: Context
) : SettingsGroup(
    header = R.string.wp_account_settings_group_two_factor,
    items = listOf(
        TwoFactorSettingsItem(viewModel = viewModel, context = context),
        TotpSettingItem(viewModel = viewModel, context = context)
    ),
    options = buildDescription(viewModel, context), // Initialize description here
    callback = { viewModel, view -> openOnboarding(viewModel, view) }
) {

    // The base refresh runs first, then the description is recomputed. The header text then
    // switches between its required and optional wording.
    override fun updateAllEnabled(context: Context) {
        super.updateAllEnabled(context)
        // Update description whenever the group updates
        options = buildDescription(viewModel, context)
    }

    companion object {
        /**
         * Inserts the link text into the chosen sentence. It then splits the result into segments,
         * styling the link part as a link and the rest as subtle text.
         */
        private fun buildDescription(viewModel: AccountSettingsManager, context: Context): List<MyChartTextSegment> {
            val linkText = context.getString(R.string.wp_account_settings_group_two_factor_description_learn_more)
            // If the information is absent or of another type, two-factor is treated as not
            // required, and the optional wording is used.
            val twoFactorRequired = (viewModel.twoFactorInformation.value as? IAuthenticationComponentAPI.ITwoFactorInformation)?.isTwoFactorRequired() ?: false
            val description = context.getString(
                when (twoFactorRequired) {
                    true -> R.string.wp_account_settings_group_two_factor_description_required
                    false -> R.string.wp_account_settings_group_two_factor_description
                },
                linkText
            )

            // The empty-string segments serve only as style templates; buildSegments fills in the
            // text from fullText and linkText.
            return MyChartTextSegment.buildSegments(
                fullText = description,
                linkText = linkText,
                descriptionStyle = MyChartTextSegment("", FontRamp.Subtle),
                linkStyle = MyChartTextSegment("", FontRamp.Link)
            )
        }

        /**
         * Opens the onboarding page for two-factor.
         */
        private fun openOnboarding(viewModel: AccountSettingsManager, view: AccountSettingsView) {
            // Each missing piece ends the method quietly with no navigation: a user context, the
            // authentication API, or an onboarding fragment.
            val context = WPUser.getUserContext() ?: return
            val authenticationApi = getAuthenticationApi() ?: return
            val fragment = authenticationApi.getFragmentForTwoFactorOnboarding(context, viewModel.twoFactorInformation.value as? IAuthenticationComponentAPI.ITwoFactorInformation) ?: return
            // The onboarding fragment is hosted in a ComponentActivity, launched from the settings
            // view.
            view.startActivity(
                ComponentActivity.createIntent(view.requireContext(), fragment)
            )
        }
    }

}
