/*
 * Builds the settings row that turns biometric sign-in on or off for the signed-in user. Each
 * direction first asks for confirmation in a dialog. Turning it off clears the stored
 * secondary-login data. Turning it on starts an enrollment through BiometricLauncher while the
 * shared view model shows a loading state. Every enrollment outcome clears that loading flag, and
 * the toggle is always re-read from device storage rather than assumed.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.BiometricLauncher
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.utilities.SecondaryLoginUtil
import epic.mychart.android.library.utilities.TextHelper
import epic.mychart.android.library.utilities.ThisDeviceStore

/**
 * Handles settings for biometric login.
 */
class BiometricSettingItem(viewModel: AccountSettingsManager, context: Context) : SecondaryLoginSetting(viewModel, context, context.getString(R.string.wp_account_settings_use_biometrics_title), null) {

    override val loginMethod = SecondaryLoginMethod.BIOMETRIC

    /**
     * The method is offered only when preview mode is off, secondary login is switched on, and the
     * device reports usable biometric hardware.
     */
    override fun isMethodAvailable(context: Context) = !viewModel.isPreviewEnabled()
            && SecondaryLoginUtil.isSecondaryLoginEnabled()
            && BiometricUtils.isBiometricAvailable(context)

    override fun isSetupNeeded() = false

    /**
     * Login counts as enabled only if all three checks pass: the stored last username matches the
     * current user, a biometric token exists, and the enabled flag is set. A token saved for a
     * different user reads as disabled.
     */
    override fun isLoginEnabled(): Boolean {
        val lastUser = ThisDeviceStore.getCurrentUsername()
        val loginDataExists = ThisDeviceStore.hasBiometricToken()
        val isEnabled = ThisDeviceStore.isBiometricEnabled()
        return TextHelper.stringEquals(WPUser.currentUser?.username, lastUser) && loginDataExists && isEnabled
    }

    override fun disableLogin(fragment: AccountSettingsView) {
        val title = fragment.requireContext().getString(R.string.wp_biometric_remove_title)
        val message = fragment.requireContext().getString(R.string.wp_biometric_remove_message)

        // The dialog is built but not shown yet. It is shown only at the end, and only if the
        // fragment still has an activity with a fragment manager.
        val dialog = AlertUtil.createAlert(fragment.requireContext(), ContextProvider.getTheme(), title, message, true)

        val posButton = fragment.requireContext().getString(R.string.wp_biometric_remove_messageposbutton)
        dialog.setPositiveButton(posButton) { _, _ -> onRemoveConfirmed(fragment) }

        val negButton = fragment.requireContext().getString(R.string.wp_biometric_remove_messagenegbutton)
        // A null listener makes the negative button just dismiss the dialog, with no change to
        // settings.
        dialog.setNegativeButton(negButton, null)

        fragment.activity?.supportFragmentManager?.let {
            dialog.show(it, null)
        }
    }

    private fun onRemoveConfirmed(fragment: AccountSettingsView) {
        val context = fragment.requireContext()
        SecondaryLoginUtil.clearSecondaryLoginData(context)
        // The toggle is re-read from storage instead of being set to false, so it matches whatever
        // clearing actually left behind.
        toggleState.value = isLoginEnabled()
    }

    override fun enableLogin(fragment: AccountSettingsView) {
        val title = fragment.requireContext().getString(R.string.wp_biometric_add_title)
        val message = fragment.requireContext().getString(R.string.wp_biometric_add_message)

        val dialog = AlertUtil.createAlert(fragment.requireContext(), ContextProvider.getTheme(), title, message, true)

        val posButton = fragment.requireContext().getString(R.string.wp_biometric_new_title)
        dialog.setPositiveButton(posButton) { _, _ -> onAddConfirmed(fragment) }

        val negButton = fragment.requireContext().getString(R.string.wp_biometric_add_messagenegbutton)
        dialog.setNegativeButton(negButton, null)

        fragment.activity?.supportFragmentManager?.let {
            dialog.show(it, null)
        }
    }

    private fun onAddConfirmed(fragment: AccountSettingsView) {
        onLoginMethodChanged(fragment)
    }

    override fun onLoginMethodChanged(fragment: AccountSettingsView) {
        startBiometricEnrollment(fragment)
    }

    private fun startBiometricEnrollment(fragment: AccountSettingsView) {
        // The loading flag is set before launching. Each of the three callbacks below clears it,
        // whether by showBadSecurityError, handleBiometricResult or finishBiometricSetup.
        viewModel.loadingState.value = true
        BiometricLauncher.launch(
            fragment.requireContext(),
            onBiometricCapabilityError = { showBadSecurityError(fragment) },
            onBiometricError = { response -> handleBiometricResult(fragment, response) },
            onBiometricSuccess = { finishBiometricSetup(fragment) }
        )
    }

    private fun finishBiometricSetup(fragment: AccountSettingsView) {
        toggleState.value = isLoginEnabled()
        // Devices are reloaded after enrollment so the device list reflects the newly registered
        // biometric login.
        viewModel.loadDevices(fragment.requireContext())
        viewModel.loadingState.value = false
    }

    private fun handleBiometricResult(fragment: AccountSettingsView, response: WebServiceResult?) {
        // A null result gets the generic enrollment-failure message. A non-null result goes to the
        // activity's standard service-response handling.
        if (response == null) {
            showBiometricError(fragment, R.string.wp_add_biometric_failed)
        } else {
            (fragment.activity as? MyChartActivity)?.handleServiceResponse(response, true)
        }
        viewModel.loadingState.value = false
    }

    private fun showBadSecurityError(fragment: AccountSettingsView) {
        showBiometricError(fragment, R.string.wp_generic_badbiometricsecurityerror_report, R.string.wp_generic_badsecurityerrortitle)
        viewModel.loadingState.value = false
    }

    private fun showBiometricError(fragment: AccountSettingsView, messageRes: Int, titleRes: Int? = null) {
        // If the host is not a MyChartActivity, nothing is shown. The loading flag is still
        // cleared by the caller.
        val activity = fragment.activity as? MyChartActivity ?: return
        // With no title, a plain error resource is shown. With a title, the formatted
        // title-and-message form is used.
        if (titleRes == null) {
            activity.showErrorResource(messageRes)
        } else {
            activity.showFormattedErrorMessage(messageRes, titleRes, false)
        }
    }
}
