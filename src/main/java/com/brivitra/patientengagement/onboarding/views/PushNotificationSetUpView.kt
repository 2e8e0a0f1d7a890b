/*
 * An onboarding screen that asks for notification permission. onCreate reads the mid-login step
 * list from the intent, turns it into ordinals for the progress dots, and shows a Compose step
 * view. On Android 13 or later, tapping continue requests the notification permission group
 * through the registered launcher. When the result arrives, analytics and the MyChartRef component
 * are told, a setup-complete broadcast goes out, result code 10000 is set and the activity
 * finishes.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingAnalyticsHelpers

internal class PushNotificationSetUpView : CoreActivity() {

    /**
     * Null when no component is registered under this key; the safe call in onPermissionResult
     * then skips it.
     */
    private val myChartRefComponent: IMyChartRefComponentAPI? =
        ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )

    private val organization: IPEOrganization? = ContextProvider.get().getOrganizationContext()?.organization

    /**
     * Stays null until onCreate runs, and stays null if the launching intent has no progress
     * extra.
     */
    private var progressDots: List<Int>? = null

    /**
     * The launcher is registered as a field initializer, so registration happens before the
     * activity starts, as the result API requires. The callback ignores the grant map, so a
     * granted and a denied permission lead to the same completion path.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionResult()
        }

    @Composable
    private fun PushNotificationSetUpComposeView() {
        val context = LocalContext.current
        OnboardingWorkflowStepView(
            IOnboardingComponentAPI.OnboardingDetails(
                onboardingStepID = IOnboardingComponentAPI.MidLoginOnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP.ordinal,
                headerTitle = context.getString(R.string.wp_onboarding_notifications),
                headerImage = R.drawable.phone_with_bell,
                bodyCaption = context.getString(R.string.wp_onboarding_notifications_title),
                bodyContent = context.getString(R.string.wp_onboarding_notifications_content),
                positiveButtonText = context.getString(R.string.wp_core_generic_continue),
                positiveButtonAction = { requestPermissionIfNeeded(context) },
                showProgressIndicator = true,
                onboardingType = IOnboardingComponentAPI.OnboardingType.MIDLOGIN_ONBOARDING,
                onboardingSteps = progressDots
            )
        )
    }

    private fun requestPermissionIfNeeded(context: Context) {
        // The runtime notification permission exists only from API 33. On older devices the
        // continue button does nothing, so no result, broadcast or finish follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestNotificationPermission(context)
    }

    private fun onPermissionResult() {

        OnboardingAnalyticsHelpers.onNotificationPermissionResult(this)
        myChartRefComponent?.onPushNotificationPermissionResult()

        // broadcast that push notification setup is complete
        BroadcastManager.sendBroadcast(
            this,
            Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE")
        )

        // The launching intent is returned unchanged as the result data, alongside the fixed code
        // 10000.
        setResult(10000, intent)
        finish()
    }

    private fun requestNotificationPermission(context: Context){

        // show the alert
        OnboardingAnalyticsHelpers.onNotificationPermissionRequest(context)
        PermissionUtil.requestPermissions(
            this,
            PermissionGroup.NOTIFICATION,
            permissionLauncher
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get intent parameters
        val intent = getIntent()
        // The extra is read untyped and cast without a check, then mapped to ordinals. For
        // example, steps whose ordinals are 0 and 2 become [0, 2]. A missing extra yields null
        // rather than an empty list.
        progressDots = (intent.getSerializableExtraCompat(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            Any::class.java
        ) as List<IOnboardingComponentAPI.MidLoginOnboardingStep>?)?.map { it.ordinal }

        setContent {
            Surface(
                modifier = Modifier.fillMaxSize()
            ) {
                PushNotificationSetUpComposeView()
            }
        }
    }
}
