/*
 * Shows the patient's email and phone on a contact-information entry and opens a screen to edit
 * them. The description is derived from the view model's patientPreferences at construction and
 * again on each updateEnabled, so it follows refreshed preferences. When the entry is tapped, a
 * server that supports personal information gets a deep link. Otherwise the
 * notification-preferences activity is launched for email and phone. Its result either starts one
 * of three verification features or resets the view model.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsFeatures
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager

/** A settings item for Contact Information */
class ContactInformationSettingsItem(
    viewModel: AccountSettingsManager,
    context: Context
) : BaseSettingItem(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_contact_information_title),
    getDescription(context, (viewModel.patientPreferences.value as GetPatientPreferencesResponse?))
) {

    override fun isAvailable(context: Context): Boolean {
        return AccountSettingsFeatures.isContactInformationEnabled()
    }

    override fun updateEnabled(context: Context) {
        super.updateEnabled(context)
        // This re-reads patientPreferences after the base refresh so a changed email or phone
        // updates the text. A null result leaves the entry without a description.
        descriptionState.value = getDescription(context, viewModel.patientPreferences.value as GetPatientPreferencesResponse?)
    }

    override fun navigateToSetting(fragment: AccountSettingsView) {
        // Because of `== true`, a missing current server counts as unsupported, and the code falls
        // through to the activity path.
        if (WebServer.getCurrentServer()?.isFeatureAvailable(SupportedFeature.MO_PERSONAL_INFORMATION) == true) {
            val url = DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://", DeepLinkFeatureIdentifier.PERSONAL_INFORMATION, null)
            DeepLinkManager.executeUrl(fragment.requireContext(), url)
        } else {
            // If the preferences have not been loaded (null), tapping the entry does nothing.
            viewModel.patientPreferences.value?.let {
                val intent =
                    NotificationPreferencesActivity.createIntentForEmailAndPhone(
                        fragment.requireContext(),
                        it.emailAddress,
                        it.phoneNumber
                    )
                // The !! throws NullPointerException if createIntentForEmailAndPhone returned
                // null.
                fragment.launchForResult(intent!!) { result: ActivityResult ->
                    handleResult(
                        fragment,
                        this,
                        result
                    )
                }
            }
        }
    }

    companion object {

        private fun getDescription(context: Context, patientPreferences: GetPatientPreferencesResponse?): String? {
            if (patientPreferences == null) {
                return null
            }

            // Null and empty values are treated alike, so either counts as a missing contact.
            val emailAddress = patientPreferences.emailAddress ?: ""
            val phoneNumber = patientPreferences.phoneNumber ?: ""
            // This returns null only when both are missing; a single missing value is shown as
            // "---" instead.
            if (emailAddress.isEmpty() && phoneNumber.isEmpty()) {
                return null
            }

            val email = if (emailAddress.isEmpty()) "---" else emailAddress
            val phone = if (phoneNumber.isEmpty()) "---" else phoneNumber
            return context.getString(R.string.wp_account_settings_contact_information_description, email, phone)
        }

        /**
         * The extras are checked in the order contact, email, mobile, and the first true one wins,
         * so at most one verification activity starts. Any other result resets the view model with
         * the view's context, including a result with no data at all.
         */
        private fun handleResult(
            view: AccountSettingsView,
            item: ContactInformationSettingsItem,
            result: ActivityResult
        ) {
            when {
                result.data?.getBooleanExtra("launch_contact_verification", false) == true ->
                    view.startActivity(BaseFeatureType.CONTACT_VERIFICATION.getComponentIntent(
                        view.requireContext(),
                        WebSessionManager.getCurrentPatientContext()
                    ))
                result.data?.getBooleanExtra("launch_email_verification", false) == true ->
                    view.startActivity(BaseFeatureType.EMAIL_VERIFICATION.getComponentIntent(
                        view.requireContext(),
                        WebSessionManager.getCurrentPatientContext()
                    ))
                result.data?.getBooleanExtra("launch_mobile_verification", false) == true ->
                    view.startActivity(BaseFeatureType.MOBILE_VERIFICATION.getComponentIntent(
                        view.requireContext(),
                        WebSessionManager.getCurrentPatientContext()
                    ))
                else ->
                    item.viewModel.reset(view.requireContext())
            }
        }
    }
}
