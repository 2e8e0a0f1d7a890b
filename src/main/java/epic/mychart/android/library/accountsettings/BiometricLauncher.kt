/*
 * Enrolls this device for biometric sign-in. launch hands off to a step that sends the signed-in
 * user's username and this device's record to AccountSettingsManager.authenticateBiometric, along
 * with a callback object. That object turns the server's XML reply into one of three outcomes. An
 * empty or unsuccessful reply reports onError with null, and a web-service failure forwards its
 * result. On success, two RSA key pairs are created and the username, the fingerprint flag and the
 * auth token are stored before onSuccess runs.
 */
package epic.mychart.android.library.accountsettings

import android.content.Context
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.utilities.RsaKeyStoreHelper
import epic.mychart.android.library.utilities.ThisDeviceStore
import epic.mychart.android.library.utilities.XmlUtils

internal class BiometricLauncher {
    companion object {
        @JvmStatic
        fun launch(
            context: Context,
            onBiometricCapabilityError: () -> Unit,
            onBiometricError: (WebServiceResult?) -> Unit,
            onBiometricSuccess: () -> Unit)
        {
            // With @JvmStatic, Java callers can use BiometricLauncher.launch directly instead of
            // going through Companion.
            showBiometricPrompt(context, onBiometricCapabilityError, onBiometricError, onBiometricSuccess)
        }

        /**
         * Registers this device for biometric sign-in for the current user and reports the
         * outcome through the given callbacks.
         */
        private fun showBiometricPrompt(
            context: Context,
            onBiometricCapabilityError: () -> Unit,
            onBiometricError: (WebServiceResult?) -> Unit,
            onBiometricSuccess: () -> Unit)
        {
            val wpUser = WPUser.getMyChartUser()
            // The username is null when no MyChart user is available, and it is passed on
            // unchanged to both the request and the store.
            val username = wpUser?.username

            AccountSettingsManager.authenticateBiometric(
                username,
                "",
                ThisDeviceStore.getDevice(),
                BiometricAuthCallback(
                    onBiometricError,
                    onBiometricCapabilityError,
                    username,
                    context,
                    onBiometricSuccess
                )
            )
        }

        /**
         * The constructor takes the error callback before the capability-error callback, which is
         * the reverse of launch's parameter order; the call in showBiometricPrompt passes them in
         * this order.
         */
        private class BiometricAuthCallback(
            private val onError: (WebServiceResult?) -> Unit,
            private val onCapabilityError: () -> Unit,
            private val username: String?,
            private val context: Context,
            private val onSuccess: () -> Unit
        ): AccountSettingsManager.BiometricCallback {
            override fun onBiometricError(info: WebServiceResult) {
                onError(info)
            }

            @SuppressWarnings("NestedBlockDepth")
            override fun onBiometricResponse(data: String) {
                // An empty body counts as a failure with no result attached, and nothing is
                // parsed.
                if (data.isEmpty()) {
                    onError(null)
                }
                else {
                    val response = XmlUtils.parseObject(data, "AddDeviceResponse", AddDeviceResponse::class.java) as AddDeviceResponse
                    // Any status other than ADD_DEVICE_SUCCEEDED is reported the same way as an
                    // empty reply.
                    if (response.status != AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        onError(null)
                    } else {
                        // Both key pairs are created before anything is written to
                        // ThisDeviceStore. If either creation throws, the capability-error
                        // callback runs, the method returns, and no username, flag or token is
                        // saved.
                        try {
                            RsaKeyStoreHelper.createKeyPair("MyChart_BiometricTokenKey", true)
                            RsaKeyStoreHelper.createKeyPair("MyChart_TokenKey", false)
                        } catch (t: Throwable) {
                            onCapabilityError()
                            return
                        }
                        // These writes happen only after both keys exist, and onSuccess fires only
                        // after all three are stored.
                        ThisDeviceStore.saveUsernameForCurrentOrg(username)
                        ThisDeviceStore.enableFingerprint(context)
                        ThisDeviceStore.saveTokenForCurrentOrg(response.authToken)
                        onSuccess()
                    }
                }
            }
        }
    }
}
