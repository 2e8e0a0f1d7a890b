package com.brivitra.patientengagement.core.component

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * Interface for the Workflow Step component API. Consumers should implement this interface to add support for
 * displaying the Workflow Step experience in Evisit page in android shell.
 */
interface IWorkflowStepComponentAPI : IComponentAPI {

    /**
     * Create a new Fragment for viewing a Workflow Step encounter. This function will only be called after a call to
     * [checkWorkflowStepAccess] returns an [ComponentAccessResult.AccessStatus.ALLOWED]
     *
     * @return The fragment to be navigated to.
     */
    fun createWorkflowStepFragment(encounterContext: EncounterContext?): Fragment?

    /**
     * Checks whether Workflow Step experience can be accessed for the given encounter context.
     *
     * @return Returns the access result of the component.
     */
    fun checkWorkflowStepAccess(encounterContext: EncounterContext?): ComponentAccessResult
}
