// The Problem List component: the encounter's problems (the reasons MyChart Now lists for it), opened from MyChart Now.
package com.brivitra.patientengagement.problemlist

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.problemlist.fragments.ProblemListFragment

class ProblemListComponentAPI : IProblemListComponentAPI {

    /** Any signed-in patient of an organization may see the list. */
    override fun getProblemListAccess(context: PatientContext): ComponentAccessResult =
        if (context.patient == null || context.organization == null) ComponentAccessResult.NOT_AUTHENTICATED
        else ComponentAccessResult.ACCESS_ALLOWED

    override fun getEncounterProblemListAccess(context: EncounterContext): ComponentAccessResult =
        getProblemListAccess(context)

    override fun createProblemListFragment(context: EncounterContext, webHeaderTitle: String?): Fragment =
        ProblemListFragment.newInstance(context, webHeaderTitle)

    override fun createEncounterProblemFragment(context: EncounterContext, webHeaderTitle: String?): Fragment =
        ProblemListFragment.newInstance(context, webHeaderTitle)
}
