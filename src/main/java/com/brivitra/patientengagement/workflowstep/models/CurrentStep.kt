// The step of the encounter's workflow the patient is at now, with the icon of its kind.
package com.brivitra.patientengagement.workflowstep.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName

class CurrentStep(
    @SerializedName("Title") val title: String?,
    @SerializedName("Details") val details: String?,
    @SerializedName("StepType") val stepType: StepType?,
) {
    /** The kind of step, with the icon and icon background shown for it. */
    enum class StepType(@DrawableRes val workflowStepIcon: Int, @ColorRes val iconBackgroundColor: Int) {
        @SerializedName("1") CheckIn(R.drawable.wp_workflow_step_icon, R.color.wp_workflow_step_checkin),
        @SerializedName("2") Waiting(R.drawable.wp_workflow_step_icon, R.color.wp_workflow_step_waiting),
        @SerializedName("3") InCare(R.drawable.wp_workflow_step_icon, R.color.wp_workflow_step_incare),
        @SerializedName("4") Discharge(R.drawable.wp_workflow_step_icon, R.color.wp_workflow_step_discharge),
    }
}
