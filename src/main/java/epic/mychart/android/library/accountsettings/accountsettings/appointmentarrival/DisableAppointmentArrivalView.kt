/*
 * Shows a full-screen, captured-workflow confirmation for turning off appointment arrival, with no
 * top bar or close button, built from a header image, body text and two buttons. The primary
 * button runs disableArrival, which writes the setting as off, stops arrival monitoring,
 * broadcasts the change, sets RESULT_OK on the activity and then calls the host's setTitleResource
 * with this component's id. Cancel and the workflow's own dismissal share one close lambda that
 * makes that same host call but changes no setting.
 */
package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.compose.ComposableViewComponent
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager
import epic.mychart.android.library.utilities.LocationUtil

class DisableAppointmentArrivalView : ComposableViewComponent() {
    companion object {
        /**
         * Gets an intent that will launch this view component.
         * @param context A Context to be used to create the intent.
         * @return The intent
         */
        fun makeIntent(context: Context): Intent {
            // Each call wraps a new component instance, so no state carries over between launches.
            return ComponentActivity.makeIntent(context, DisableAppointmentArrivalView())
        }
    }

    @Composable
    override fun getTitle(): String {
        // The title is empty because the visible heading is passed to CapturedWorkflowDetails
        // instead.
        return ""
    }

    /**
     * The window chrome is hidden, so the close lambda handed to the workflow is the only built-in
     * way out.
     */
    override fun showCloseButton(): Boolean {
        return false
    }

    override fun showTopBar(): Boolean {
        return false
    }

    @Composable
    override fun ComposableContent(contentPadding: Float) {
        // Strings are resolved from the composition's context each time this content composes.
        val context = LocalContext.current
        // Cancel, like the top-bar cancel button, only asks the host to close; no setting changes.
        val close: () -> Unit = { componentHost?.setTitleResource(id) }
        Box(modifier = Modifier.fillMaxSize()) {
            // The same close lambda is passed both to the Cancel button and as the last argument
            // here, so every non-confirming exit makes the same host call without touching the
            // setting.
            CapturedWorkflowView(
                CapturedWorkflowDetails(
                    context.getString(R.string.wp_account_settings_disable_appointment_arrival_title),
                    { BasicHeaderImageView(R.drawable.appointmentarrival_onboardingimage) },
                    {
                        // The description takes the app name as a format argument.
                        BasicBodyView(
                            context.getString(R.string.wp_account_settings_disable_appointment_arrival_header),
                            context.getString(
                                R.string.wp_account_settings_disable_appointment_arrival_description,
                                MyChartManager.getApplicationName(context)
                            )
                        )
                    },
                    {
                        // The destructive action comes first, as a primary button with negative
                        // tone, and Cancel follows as a neutral secondary button.
                        BasicButtonView(
                            listOf(
                                ButtonDetail(
                                    context.getString(R.string.wp_account_settings_disable_appointment_arrival_action),
                                    { disableArrival() },
                                    priority = ButtonPriority.PRIMARY,
                                    tone = ButtonTone.NEGATIVE
                                ),
                                ButtonDetail(
                                    context.getString(R.string.wp_generic_button_title_cancel),
                                    close,
                                    priority = ButtonPriority.SECONDARY,
                                    tone = ButtonTone.NEUTRAL
                                )
                            )
                        )
                    },
                    null,
                    true,
                    close
                ),
                null,
                false
            )
        }
    }

    /**
     * Function to disable the appointment arrival feature.
     */
    private fun disableArrival() {
        // Turn off the setting.
        LocationUtil.setAppointmentArrivalEnabled(false)

        // Stop monitoring for appointments
        AppointmentArrivalMonitoringManager.stopMonitoring(requireContext())
        // The setting is written before the broadcast is sent, so a receiver that reads it at that
        // point sees false.
        val context: Context = requireContext()

        // Broadcast the change
        BroadcastManager.sendBroadcastAction(
            context,
            "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED"
        )

        // Set the result and notify the host, if present.
        val activity: Activity? = getActivity()
        // If the component is not attached to an activity, no result is set, but the steps above
        // have already run.
        activity?.setResult(Activity.RESULT_OK)
        val componentHost: IComponentHost? = getComponentHost()
        // When there is no host, the setting stays off and monitoring stays stopped, but no host
        // call is made.
        if (componentHost != null) {
            // This is the same call the close lambda makes, so confirming and cancelling reach the
            // host in the same way.
            componentHost.setTitleResource(id)
        }
    }
}
