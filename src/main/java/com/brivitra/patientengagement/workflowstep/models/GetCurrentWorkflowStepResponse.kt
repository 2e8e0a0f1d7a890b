// Answer of the current-workflow-step web service (WorkflowStepService.getCurrentWorkflowStep).
package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

class GetCurrentWorkflowStepResponse(
    @SerializedName("WorkflowStepDetails") val workflowStepDetails: CurrentWorkflowStepDetails?,
)
