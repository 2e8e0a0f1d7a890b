/*
 * Shows a full-screen workflow for setting up, changing or turning off a four-digit app passcode,
 * chosen by a type passed in the launch intent's arguments. New setup registers this device with
 * the server through AccountSettingsManager.addDevice, and on success creates a key pair and
 * stores the username, passcode and returned token. Changing an existing passcode stores only the
 * new passcode locally. Compose state drives the screens: newPasscode switches the manage screen
 * to the entry form, and isSubmitting shows a progress overlay while the server call runs.
 */
package epic.mychart.android.library.accountsettings.accountsettings.passcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.ComposableViewComponent
import com.brivitra.patientengagement.core.compose.Validator
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.ToastUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AddDeviceResponse
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.utilities.XmlUtils
import epic.mychart.android.library.utilities.RsaKeyStoreHelper
import epic.mychart.android.library.utilities.SecondaryLoginUtil
import epic.mychart.android.library.utilities.TextHelper
import epic.mychart.android.library.utilities.ThisDeviceStore
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Hosted by ComponentActivity; its arguments must hold the setting type before the screen is
 * shown, which createIntent handles.
 */
internal class PasscodeCapturedWorkflowView : ComposableViewComponent() {
    /**
     * The Int value is what travels in the argument Bundle, so each entry's number must stay
     * unique.
     */
    enum class PasscodeSettingType(val value: Int) {
        New(0),
        Update(1);

        companion object {
            fun fromValue(value: Int): PasscodeSettingType {
                // Unknown numbers fall back to New; for example 7 matches no entry and yields New.
                return entries.find { it.value == value } ?: New
            }
        }
    }
    companion object {
        @JvmStatic
        fun createIntent(context: Context, passcodeSetting: PasscodeSettingType): Intent {
            // A new instance gets its own arguments, and ComponentActivity.makeIntent wraps that
            // instance in the launch intent.
            val fragment = PasscodeCapturedWorkflowView()
            val args = Bundle()
            // This key must match the one read in getPasscodeSettingType, or every launch would
            // default to New.
            args.putInt("PASSCODE_SETTING_TYPE", passcodeSetting.value)
            fragment.arguments = args
            return ComponentActivity.makeIntent(context, fragment)
        }
    }

    private fun getPasscodeSettingType(): PasscodeSettingType {
        // Missing arguments and a missing key both resolve to New, so the setup form is the
        // default screen.
        val value = arguments?.getInt(
            "PASSCODE_SETTING_TYPE", PasscodeSettingType.New.value
        ) ?: PasscodeSettingType.New.value
        return PasscodeSettingType.fromValue(value)
    }

    @Composable
    override fun getTitle(): String {
        // The title is empty because the top bar is hidden; the workflow view shows its own title.
        return ""
    }

    /**
     * No host close button; leaving goes through the workflow's own callbacks, which call
     * componentHost?.setTitleResource(id).
     */
    override fun showCloseButton(): Boolean {
        return false
    }

    override fun showTopBar(): Boolean {
        return false
    }

    @Composable
    override fun ComposableContent(contentPadding: Float) {
        val coroutineScope = rememberCoroutineScope()
        // True only while the server registration coroutine runs; it shows the overlay below.
        var isSubmitting by remember { mutableStateOf(false) }
        val type = getPasscodeSettingType()
        // Set true when the user taps the change button on the Update screen. It switches to the
        // entry form and makes submit take the local-only path.
        var newPasscode by remember { mutableStateOf(false) }
        // Kept as a MutableState object because ButtonDetail takes the state itself. It starts
        // true, so Finish stays disabled until a passcode is typed.
        val isFinishDisabled = remember { mutableStateOf(true) }
        var newPasscodeText by remember { mutableStateOf("") }

        // Shared by the Finish button and the keyboard action, so both run the same logic.
        val submitDeviceForPasscode = {
            if (newPasscode) {
                // Changing an existing passcode only stores the new one locally
                ThisDeviceStore.setPasscodeForCurrentOrg(requireContext(), newPasscodeText)
                // The success toast appears only on this local path; the server path shows toasts
                // only on failure.
                Toast.makeText(requireContext(), R.string.wp_account_settings_updated_passcode_success, Toast.LENGTH_SHORT).show()
                // RESULT_OK tells the launching activity that the passcode changed, before the
                // same host call used by the close and back callbacks.
                activity?.setResult(Activity.RESULT_OK)
                componentHost?.setTitleResource(id)
            } else {
                // Launched in the composition's scope, so the coroutine is cancelled if this
                // content leaves composition.
                coroutineScope.launch {
                    isSubmitting = true
                    val result = addDeviceForPasscode(newPasscodeText)
                    // On failure the screen stays open; addDeviceForPasscode has already shown the
                    // failure toast, so the user can retry.
                    if (result) {
                        activity?.setResult(Activity.RESULT_OK)
                        componentHost?.setTitleResource(id)
                    }
                    // Cleared on both success and failure, which removes the overlay either way.
                    isSubmitting = false
                }
            }
        }

        // Turning off makes no server call; it resets all secondary login settings through
        // SecondaryLoginUtil and then leaves the screen.
        val turnOffPasscode = {
            SecondaryLoginUtil.resetAllSecondaryLogin(requireContext())
            componentHost?.setTitleResource(id)
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // A New launch and an Update launch after the user taps change both show the entry
            // form.
            if (type == PasscodeSettingType.New || newPasscode) {
                val title = LocalContext.current.getString(R.string.wp_account_settings_change_passcode)
                // Dots appear only in the change flow: the manage screen is step 0 of 2 and this
                // form is step 1. First-time setup has no dots.
                val progressIndicatorDetails = if (newPasscode) ProgressDotDetails(1, 2) else null
                val details = CapturedWorkflowDetails(
                    title,
                    { BasicHeaderImageView(R.drawable.wp_passcode_captured_workflow) },
                    {
                        // The heading differs between changing an existing passcode and setting
                        // one up for the first time.
                        val bodyTitle = if (newPasscode) {
                            LocalContext.current.getString(R.string.wp_account_settings_new_passcode_title)
                        } else {
                            LocalContext.current.getString(R.string.wp_account_settings_setup_passcode)
                        }
                        val description = LocalContext.current.getString(R.string.wp_account_settings_setup_passcode_description)
                        BasicBodyView(bodyTitle, description) {
                            Box(modifier = Modifier.padding(top = 16.dp)) {
                                // Each keystroke updates the text and enables Finish only at
                                // exactly four characters; for example "123" keeps it disabled and
                                // "1234" enables it. The field's validator can still reject the
                                // text's content.
                                MyChartSecureTextField(
                                    R.string.wp_account_settings_setup_passcode_hint,
                                    onTextChangedCallback = {
                                        newPasscodeText = it
                                        isFinishDisabled.value = newPasscodeText.length != 4
                                    },
                                    startingValue = newPasscodeText,
                                    validator = Validator.Passcode,
                                    onEditorAction = {
                                        if (Validator.Passcode.validator?.validate(newPasscodeText) == true) {
                                            // The keyboard action submits only when the Passcode
                                            // validator accepts the text. If that validator is
                                            // null the comparison is false and nothing is
                                            // submitted, unlike the Finish button, which checks
                                            // only the length.
                                            submitDeviceForPasscode()
                                        }
                                    }
                                )
                            }
                        }
                    },
                    {
                        val finishText = LocalContext.current.getString(R.string.wp_account_settings_finish_button)
                        BasicButtonView(
                            listOf(
                                ButtonDetail(finishText, { submitDeviceForPasscode() }, isDisabled = isFinishDisabled)
                            )
                        )
                    },
                    progressIndicatorDetails,
                    true,
                    { componentHost?.setTitleResource(id) },
                    newPasscode,
                    { newPasscode = false },
                    {
                        // In the change flow, back returns to the manage screen instead of
                        // leaving.
                        if (newPasscode) {
                            newPasscode = false
                        } else {
                            componentHost?.setTitleResource(id)
                        }
                    }
                )
                CapturedWorkflowView(details, insetsState.value, false)
            } else if (type == PasscodeSettingType.Update) {
                val title = LocalContext.current.getString(R.string.wp_account_settings_change_passcode)
                val details = CapturedWorkflowDetails(
                    title,
                    { BasicHeaderImageView(R.drawable.wp_passcode_captured_workflow) },
                    {
                        BasicBodyView(
                            LocalContext.current.getString(R.string.wp_account_settings_manage_passcode),
                            LocalContext.current.getString(R.string.wp_account_settings_manage_passcode_description)
                        )
                    },
                    {
                        val changeText = LocalContext.current.getString(R.string.wp_account_settings_change_passcode_button)
                        // Setting newPasscode recomposes this Box into the entry form.
                        val changeButton = ButtonDetail(
                            changeText,
                            { newPasscode = true },
                            tone = ButtonTone.NEUTRAL,
                            isDisabled = null
                        )
                        val turnOffText = LocalContext.current.getString(R.string.wp_account_settings_turn_off_passcode_button)
                        // Change is neutral and primary; turn off is secondary and negative, and
                        // neither is ever disabled.
                        BasicButtonView(
                            listOf(
                                changeButton,
                                ButtonDetail(
                                    turnOffText,
                                    { turnOffPasscode() },
                                    priority = ButtonPriority.SECONDARY,
                                    tone = ButtonTone.NEGATIVE,
                                    isDisabled = null
                                )
                            )
                        )
                    },
                    ProgressDotDetails(0, 2),
                    true,
                    { componentHost?.setTitleResource(id) },
                    onSystemBackButtonPressed = { componentHost?.setTitleResource(id) }
                )
                CapturedWorkflowView(details, insetsState.value, false)
            }

            // Dimmed overlay with a spinner while the device is being registered
            if (isSubmitting) {
                // Drawn after the workflow inside the same Box, so it sits on top with 30 percent
                // black.
                Box(
                    modifier = Modifier.fillMaxSize().background(Color(0f, 0f, 0f, 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner takes the current theme's branded tint colour.
                    CircularProgressIndicator(
                        color = Color(PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR))
                    )
                }
            }
        }
    }

    /**
     * Used by every failure branch of addDeviceForPasscode.
     */
    private fun showAddDeviceFailed() {
        ToastUtil.makeText(requireContext(), R.string.wp_addpasscode_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * Wraps the callback-based addDevice in a suspend call. Each callback branch resumes the
     * continuation exactly once, with true only after every local store step succeeds.
     */
    private suspend fun addDeviceForPasscode(passcode: String): Boolean {
        return suspendCoroutine { continuation ->
            var username = WPUser.getMyChartUser()?.username
            // With no signed-in user, the request is sent with an empty username.
            if (username == null) {
                username = ""
            }
            AccountSettingsManager.addDevice(
                username,
                "",
                ThisDeviceStore.getDeviceId(),
                object : AccountSettingsManager.BiometricCallback {
                    override fun onBiometricResponse(data: String) {
                        // An empty response body counts as a failure.
                        if (!TextHelper.isEmpty(data)) {
                            val addDeviceResponse =
                                XmlUtils.parseObject(data, "AddDeviceResponse", AddDeviceResponse::class.java) as AddDeviceResponse
                            if (addDeviceResponse.status == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                                // If key creation or any store step throws, the failure toast is
                                // shown and false is returned.
                                try {
                                    // A key pair is created under this alias before the token is
                                    // saved.
                                    RsaKeyStoreHelper.createKeyPair("MyChart_TokenKey", false)
                                    val currentUser = WPUser.getMyChartUser()
                                    // The username is read again from the current user rather than
                                    // reusing the one sent with the request.
                                    ThisDeviceStore.saveUsernameForCurrentOrg(currentUser?.username)
                                    ThisDeviceStore.setPasscodeForCurrentOrg(requireContext(), passcode)
                                    ThisDeviceStore.saveTokenForCurrentOrg(addDeviceResponse.authToken)
                                    val result = true
                                    continuation.resume(result)
                                } catch (e: Exception) {
                                    showAddDeviceFailed()
                                    val result = false
                                    continuation.resume(result)
                                }
                            } else {
                                showAddDeviceFailed()
                                val result = false
                                continuation.resume(result)
                            }
                        } else {
                            showAddDeviceFailed()
                            continuation.resume(false)
                        }
                    }

                    // Web service errors report failure the same way as a failed status.
                    override fun onBiometricError(info: WebServiceResult) {
                        showAddDeviceFailed()
                        val result = false
                        continuation.resume(result)
                    }
                },
            )
        }
    }
}
