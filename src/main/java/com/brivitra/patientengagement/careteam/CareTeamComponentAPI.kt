// The Care Team component: the patient's or the encounter's care team list and a care team member's bio, opened from
// MyChart Now and the inpatient schedule.
package com.brivitra.patientengagement.careteam

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment
import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext

class CareTeamComponentAPI : ICareTeamComponentAPI {

    /** Any signed-in patient of an organization may see the care team. */
    override fun checkCareTeamAccess(patientContext: PatientContext): ComponentAccessResult =
        if (patientContext.patient == null || patientContext.organization == null) ComponentAccessResult.NOT_AUTHENTICATED
        else ComponentAccessResult.ACCESS_ALLOWED

    override fun checkCareTeamEncounterAccess(encounterContext: EncounterContext): ComponentAccessResult =
        checkCareTeamAccess(encounterContext)

    override fun getCareTeamPatientFragment(patientContext: PatientContext, title: String?): Fragment =
        ProviderListFragment.newInstance(patientContext, false, title)

    override fun getCareTeamFragment(encounterContext: EncounterContext, title: String?): Fragment =
        ProviderListFragment.newInstance(encounterContext, true, title)

    /** Callers pass the provider's id and then the provider's name. */
    override fun getCareTeamMemberFragment(encounterContext: EncounterContext, providerId: String, providerName: String): Fragment =
        ProviderBioFragment.newInstanceForProviderId(encounterContext, providerId, providerName, false)
}
