/*
 * Decides whether the bedside workflow step may be shown for an encounter and builds its fragment
 * only when it may; fragment creation reruns the access check and passes the same context to
 * WorkflowStepFragment.
 */
package com.brivitra.patientengagement.workflowstep

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.workflowstep.fragments.WorkflowStepFragment

/**
 * The workflow step component API implementation.
 */
class WorkflowStepComponentAPI : IWorkflowStepComponentAPI {

    override fun checkWorkflowStepAccess(encounterContext: EncounterContext?): ComponentAccessResult {
        // Checks run in a fixed order and the first failure wins: a null context gives
        // UNKNOWN_ERROR, then a missing patient or organization gives NOT_AUTHENTICATED.
        encounterContext ?: return ComponentAccessResult.UNKNOWN_ERROR
        val patient: IPEPerson? = encounterContext.patient
        val org: IPEOrganization? = encounterContext.organization

        if (patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }

        if (org == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }

        // Only proxy access needs the security point, so a non-proxy encounter with both patient
        // and organization is allowed without it.
        if (encounterContext.isPatientProxy &&
            !patient.hasSecurityPoint("BEDSIDEWORKFLOWSTEP")) {
            return ComponentAccessResult.MISSING_SECURITY
        }

        return ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun createWorkflowStepFragment(encounterContext: EncounterContext?): Fragment? {
        // Every non-allowed result becomes null, so a caller that needs the reason must call
        // checkWorkflowStepAccess itself.
        if (checkWorkflowStepAccess(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null
        }

        return WorkflowStepFragment.newInstance(encounterContext)
    }
}
