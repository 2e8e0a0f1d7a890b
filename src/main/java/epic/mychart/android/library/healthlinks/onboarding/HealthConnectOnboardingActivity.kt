/*
 * Shows the Health Connect onboarding screen in Compose through the onboarding component API, then
 * returns a result to the caller. The positive button finishes with success when the Health
 * Connect SDK is available; otherwise it launches the install intent with request code 2000, and
 * onActivityResult rechecks the SDK on return. Dismissing, by button or back, returns a cancel and
 * sets a 30-day snooze in ThisDeviceStore unless one is already active. The snooze state is read
 * once and drives both the negative button label and whether a new snooze is written.
 */
package epic.mychart.android.library.healthlinks.onboarding

import android.content.Intent
import android.os.Bundle

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.HealthConnectClient

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.HealthConnectOnboardingStep
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingDetails
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingType
import com.brivitra.patientengagement.core.general.CoreActivity

import epic.mychart.android.library.R
import epic.mychart.android.library.healthlinks.HealthConnectUtils
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.ThisDeviceStore

import java.util.Calendar
import java.util.Date

/**
 * Activity class that displays the Health Connect onboarding screen.
 */
class HealthConnectOnboardingActivity : CoreActivity() {
    /**
     * If no onboarding component is registered this is null, and GetOnboardingView then draws
     * nothing.
     */
    private val onboardingApi =
        ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
    /**
     * Evaluated once per activity instance on first use, so a snooze written by finishWithResult
     * does not change it afterwards.
     */
    private val isSnoozed: Boolean by lazy { isSnoozeActive() }

    companion object {
        private fun isSnoozeActive(): Boolean {
            // A snooze counts only when the stored value parses to a date later than now; a value
            // that parses to null means no snooze.
            val snoozeDate = DateUtil.parseDate(ThisDeviceStore.getPreferenceValue("epic.mychart.android.library.healthlinks#SNOOZE_DATE", false), DateUtil.DateFormatType.SERVER)
            return snoozeDate != null && snoozeDate > Date()
        }
    }

    /**
     * Open HealthConnect to request permissions
     */
    private fun requestHealthConnectPermission() {
        // Checks availability with the client library's own status constant rather than the helper
        // used for the button label.
        if (HealthConnectClient.getSdkStatus(this) == HealthConnectClient.SDK_AVAILABLE) {
            // If the SDK is available, finish with a completed result
            finishWithResult(true)
        } else {
            // Redirect to open HealthConnect. ActivityResult callback will handle the result
            startActivityForResult(HealthConnectUtils.helper.getInstallIntent(), 2000)
        }
    }

    /**
     * Called when the user dismisses the onboarding screen
     */
    private fun dismiss() {
        finishWithResult(false)
    }

    /**
     * Takes the user action of the onboarding screen and back to the calling activity/fragment
     */
    private fun finishWithResult(onboardingActionCompleted: Boolean) {
        // Success saves "1" under the onboarding-complete key so completion survives restarts;
        // cancel never clears that key.
        if (onboardingActionCompleted) {
            // Save that onboarding was completed
            ThisDeviceStore.saveValue("1", "epic.mychart.android.library.healthlinks#ONBOARDING_COMPLETE", false)
            setResult(RESULT_OK)
        }
        else {
            setResult(RESULT_CANCELED)

            // If the snooze is not active already, set a snooze for 30 days
            if (!isSnoozed) {
                // Calendar.add rolls over month ends, so the 20th of a 31-day month becomes the
                // 19th of the next month.
                val date = Calendar.getInstance()
                date.time = Date()
                date.add(Calendar.DAY_OF_MONTH, 30)
                val dateString = DateUtil.formatDateWithType(this, date.time, DateUtil.DateFormatType.SERVER)
                // If formatting yields an empty string, nothing is saved and no snooze takes
                // effect.
                if (dateString.isNotEmpty()) {
                    ThisDeviceStore.saveValue(dateString, "epic.mychart.android.library.healthlinks#SNOOZE_DATE", false)
                }
            }
        }

        // The result is always set before finish so the calling screen receives it.
        finish()
    }

    /**
     * Displays the full onboarding screen
     */
    @Composable
    fun GetOnboardingView() {
        val context = LocalContext.current

        // Status comes from the helper; any status other than the three listed falls back to the
        // Track My Health label.
        val sdkStatus = HealthConnectUtils.helper.getSdkStatus(context)
        val positiveButtonText = when (sdkStatus) {
            HealthConnectUtils.HealthConnectSdkStatus.AVAILABLE -> {
                context.getString(R.string.wp_health_connect_onboarding_positive_button_text)
            }
            HealthConnectUtils.HealthConnectSdkStatus.UNINSTALLED -> {
                context.getString(R.string.wp_install_health_connect_button)
            }
            HealthConnectUtils.HealthConnectSdkStatus.UPDATE_REQUIRED -> {
                context.getString(R.string.wp_update_health_connect_button)
            }
            else -> {
                TrackMyHealthUtils.getHealthLinksButtonText(context, true)
            }
        }

        // When already snoozed the label becomes a plain dismiss, and tapping it cancels without
        // extending the snooze.
        val negativeButtonText = when (isSnoozed) {
            true -> context.getString(R.string.wp_generic_dismiss)
            else -> context.getString(R.string.wp_health_connect_onboarding_negative_button_text)
        }

        // Back and the negative button both route to dismiss, so leaving either way records a
        // cancel.
        onboardingApi?.OnboardingStepView(
            OnboardingDetails(
                onboardingStepID = HealthConnectOnboardingStep.HEALTH_CONNECT.ordinal,
                headerTitle = context.getString(R.string.wp_health_connect_onboarding_title),
                headerImage = R.drawable.wp_health_connect_app,
                bodyCaption = context.getString(R.string.wp_health_connect_onboarding_caption),
                bodyContent = context.getString(R.string.wp_health_connect_onboarding_content),
                positiveButtonText = positiveButtonText,
                negativeButtonText = negativeButtonText,
                positiveButtonAction = { requestHealthConnectPermission() },
                negativeButtonAction = { dismiss() },
                backButtonAction = { dismiss() },
                showProgressIndicator = false,
                onboardingType = OnboardingType.HEALTH_CONNECT_ONBOARDING,
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored; the SDK status is checked again, and if it is still unavailable
        // the activity stays open with no result set.
        if (requestCode == 2000 &&
            HealthConnectClient.getSdkStatus(this) == HealthConnectClient.SDK_AVAILABLE) {
            // If the SDK is available after activity return, finish with a completed result
            finishWithResult(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The Compose content is hosted in a ComposeView set as the activity's content view.
        val composeView = ComposeView(this)
        composeView.setContent {
            Box {
                GetOnboardingView()
            }
        }

        setContentView(composeView)
    }

    override fun onStart() {
        super.onStart()
        // Hidden on every start, so the action bar stays hidden when the activity comes back after
        // the install screen.
        supportActionBar?.hide()
    }
}
