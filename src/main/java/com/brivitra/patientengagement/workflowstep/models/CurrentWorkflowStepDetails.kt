// The encounter's workflow step details: its current step, a self-registration and the widgets.
package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

class CurrentWorkflowStepDetails(
    @SerializedName("CurrentStep") val currentStep: CurrentStep?,
    @SerializedName("SelfRegistration") val selfRegistration: SelfRegistration?,
    @SerializedName("Widgets") val widgets: ArrayList<WorkflowStepWidget>?,
)
