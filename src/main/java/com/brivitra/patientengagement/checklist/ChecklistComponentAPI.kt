/*
 * Builds the checklist web view fragment for an encounter and decides whether the checklist may be
 * opened. createChecklistFragment packs the encounter's two identifiers into lower-cased
 * parameters for the "checklist" page. It attaches a ChecklistFragmentManager built from the same
 * EncounterContext.
 */
package com.brivitra.patientengagement.checklist

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IChecklistComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import java.util.Locale

class ChecklistComponentAPI : IChecklistComponentAPI {

    override fun createChecklistFragment(encounterContext: EncounterContext, activityTitle: String, buttonStyle: MyChartWebViewFragment.ButtonStyle): Fragment? {
        // Without an encounter, no fragment is built and the caller gets null.
        val encounter = encounterContext.encounter ?: return null

        val parameters: ArrayList<Parameter?> = ArrayList<Parameter?>()
        parameters.add(Parameter("NowEncounterCSN".lowercase(Locale.ROOT), encounter.getIdentifier()))
        parameters.add(Parameter("NowEncounterUCI".lowercase(Locale.ROOT), encounter.getSecondaryIdentifier()))

        val args = MyChartWebArgs(encounterContext, encounterContext, encounterContext, "checklist", parameters)
        return MyChartWebViewFragment.newInstance(args, ChecklistFragmentManager.Companion.newInstance(encounterContext), activityTitle, buttonStyle)
    }

    override fun checkChecklistAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        // Only a missing patient or organization blocks access. The encounter is not required
        // here, so access can be allowed while createChecklistFragment still returns null.
        if (encounterContext.patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }
        return ComponentAccessResult.ACCESS_ALLOWED
    }
}
