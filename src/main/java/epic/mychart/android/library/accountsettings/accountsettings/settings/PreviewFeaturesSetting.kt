/*
 * Provides the toggle that opts the patient in or out of preview features. The toggle starts from
 * the opted-in flag in the view model's patient preferences. Flipping it sends a web service
 * request, and the shared loading flag is set while the request runs. Only a successful response
 * updates the stored preference and the toggle. A missing user context, a missing service, an
 * unsuccessful response or an error shows a failure toast instead.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.widget.Toast
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.PreviewFeaturesWebServiceProvider
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer

internal class PreviewFeaturesSetting(viewModel: AccountSettingsManager, context: Context) : ToggleSettingItem(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_preview_features_title),
    context.getString(R.string.wp_account_settings_preview_features_description)
) {
    init {
        // Missing preferences count as not opted in, so the toggle starts off.
        toggleState.value = viewModel.patientPreferences.value?.isOptedIntoPreviewFeatures == true
        // This is the item's own loading state, while the request below drives
        // viewModel.loadingState instead.
        loadingState.value = true
    }

    private fun showFailureToast(context: Context) {
        Toast.makeText(
            context,
            context.getString(R.string.wp_account_settings_preview_features_failed_message),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun setPreviewFeatures(context: Context, enabled: Boolean) {
        val userContext = WPUser.getUserContext()

        // Without a user context no request is sent.
        if (userContext == null) {
            showFailureToast(context)
            return
        }

        val service = PreviewFeaturesWebServiceProvider.getInstance().getService(userContext, enabled)

        if (service != null) {
            viewModel.loadingState.value = true
            // Success needs both a non-null response and its success flag. On any other result
            // toggleState keeps its old value, so the switch shows the last confirmed choice.
            service.setCompleteListener { response ->
                if (response != null && response.success) {
                    viewModel.patientPreferences.value?.isOptedIntoPreviewFeatures = enabled
                    viewModel.loadingState.value = false
                    toggleState.value = enabled
                } else {
                    viewModel.loadingState.value = false
                    showFailureToast(context)
                }
            }
            // A request error clears the loading flag just like a failed response.
            service.setErrorListener {
                viewModel.loadingState.value = false
                showFailureToast(context)
            }

            // The request starts only after both listeners are registered, so its result has a
            // handler.
            service.run()
        } else {
            viewModel.loadingState.value = false
            showFailureToast(context)
        }
    }

    /**
     * With no WebServer instance the setting counts as unavailable.
     */
    override fun isAvailable(context: Context): Boolean =
        WebServer.instance?.isFeatureAvailable(SupportedFeature.MYCHART_PREVIEW_FEATURES) == true

    override fun applyEnabled(fragment: AccountSettingsView, enabled: Boolean) {
        val context = fragment.requireContext()
        setPreviewFeatures(context, enabled)
    }

    /**
     * This reads the same preference the success path updates.
     */
    override fun isEnabledFor(context: Context): Boolean =
        viewModel.patientPreferences.value?.isOptedIntoPreviewFeatures == true
}
