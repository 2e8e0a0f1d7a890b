/*
 * Drives the two-factor authentication toggle in account settings, with a title and description
 * that reflect which delivery channels the view model's twoFactorInformation reports. Both texts
 * are computed at construction and again on every updateEnabled. Flipping the toggle launches the
 * authentication component's opt-in fragment inside ComponentActivity, unless
 * showTwoFactorRequiredDialog stops it first. The result then returns to the main activity, starts
 * a verification feature, or resets the view model. getTwoFactorSettingInfo gives the base class
 * the SMS/email setting info, with an all-false default when nothing is loaded.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.customobjects.MyChartManager

/** A settings item for Two Factor authentication settings */
class TwoFactorSettingsItem(
    viewModel: AccountSettingsManager,
    context: Context
) : TwoFactorSettingItem(
    viewModel,
    context,
    getTitle(context, (viewModel.twoFactorInformation.value as IAuthenticationComponentAPI.ITwoFactorInformation?)),
    getDescription(context, (viewModel.twoFactorInformation.value as IAuthenticationComponentAPI.ITwoFactorInformation?))
) {

    override fun applyEnabled(fragment: AccountSettingsView, enabled: Boolean) {
        // When showTwoFactorRequiredDialog returns true, the method stops here and nothing is
        // launched.
        if (showTwoFactorRequiredDialog(fragment.context)) return

        // Without a current user context, flipping the toggle does nothing.
        val context = WPUser.currentUserContext ?: return
        // If the authentication component API is absent or returns no fragment, the null-safe
        // chain ends and no activity is launched.
        getAuthenticationComponentAPI()?.getFragmentForTwoFactorOptIn(
            context,
            viewModel.twoFactorInformation.value as IAuthenticationComponentAPI.ITwoFactorInformation?
        )?.let { optInFragment ->
            val intent = ComponentActivity.createIntentWithOptions(
                fragment.requireContext(),
                optInFragment,
                true,
                false,
                false
            )
            // The !! throws NullPointerException if createIntentWithOptions returned null.
            fragment.launchForResult(intent!!) { result: ActivityResult ->
                handleVerificationResult(fragment, this, result)
            }
        }
    }

    /**
     * The base refresh runs first; then the title and description are re-derived so they track a
     * reloaded twoFactorInformation.
     */
    override fun updateEnabled(context: Context) {
        super.updateEnabled(context)
        titleState.value = getTitle(context, viewModel.twoFactorInformation.value as IAuthenticationComponentAPI.ITwoFactorInformation?)
        descriptionState.value = getDescription(context, viewModel.twoFactorInformation.value as IAuthenticationComponentAPI.ITwoFactorInformation?)
    }

    override fun getTwoFactorSettingInfo(): IAuthenticationComponentAPI.TwoFactorAccountSettingInfo {
        // The default (false, false, false) is used both when no information is loaded and when
        // smsEmailAccountSettingsInfo is null.
        val twoFactorInfo = viewModel.twoFactorInformation.value as IAuthenticationComponentAPI.ITwoFactorInformation?
        return twoFactorInfo?.smsEmailAccountSettingsInfo ?: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(false, false, false)
    }

    companion object {
        private fun getDescription(
            context: Context,
            twoFactorInfo: IAuthenticationComponentAPI.ITwoFactorInformation?
        ): String {
            // The variant is chosen as follows. Null info gives the email-and-text wording. Email
            // not configured gives text only. Email configured but SMS not gives email only. Both
            // configured gives email and text. If neither is configured, text only is chosen,
            // because email is checked first.
            return if (twoFactorInfo == null)
                context.getString(R.string.wp_account_settings_two_factor_email_text_description)
            else if (!twoFactorInfo.isEmailDeliveryConfigured)
                context.getString(R.string.wp_account_settings_two_factor_text_only_description)
            else if (!twoFactorInfo.isSMSDeliveryConfigured)
                context.getString(R.string.wp_account_settings_two_factor_email_only_description)
            else
                context.getString(R.string.wp_account_settings_two_factor_email_text_description)
        }

        private fun getTitle(
            context: Context,
            twoFactorInfo: IAuthenticationComponentAPI.ITwoFactorInformation?
        ): String {
            // The decision order matches getDescription, so the title and description always pick
            // the same variant for the same information.
            return if (twoFactorInfo == null)
                context.getString(R.string.wp_account_settings_two_factor_email_text_title)
            else if (!twoFactorInfo.isEmailDeliveryConfigured)
                context.getString(R.string.wp_account_settings_two_factor_text_only_title)
            else if (!twoFactorInfo.isSMSDeliveryConfigured)
                context.getString(R.string.wp_account_settings_two_factor_email_only_title)
            else
                context.getString(R.string.wp_account_settings_two_factor_email_text_title)
        }

        private fun handleVerificationResult(
            view: AccountSettingsView,
            item: TwoFactorSettingsItem,
            result: ActivityResult
        ) {
            // The first matching branch wins, and the result code is checked before any extra, so
            // a 10001 result never starts verification. FLAG_ACTIVITY_CLEAR_TOP removes activities
            // above an existing main activity in the task. A result that matches no branch resets
            // the view model.
            when {
                // Result code 10001 sends the user back to the home activity
                result.resultCode == 10001 ->
                    view.startActivity(MyChartManager.getMainActivityIntentInternal(view.requireContext()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                // The verification extras are checked in the order contact, email, mobile, the
                // same order as the contact-information item.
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
