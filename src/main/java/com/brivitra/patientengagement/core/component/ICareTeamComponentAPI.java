/*
 * Contract for the care-team feature, with access checks and fragments at two levels: a whole
 * patient, or a single encounter.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface ICareTeamComponentAPI extends IComponentAPI {

    ComponentAccessResult checkCareTeamAccess(PatientContext patientContext);

    ComponentAccessResult checkCareTeamEncounterAccess(EncounterContext encounterContext);

    Fragment getCareTeamPatientFragment(PatientContext patientContext, String title);

    Fragment getCareTeamFragment(EncounterContext encounterContext, String title);

    /**
     * A variant of the encounter fragment that also takes a type string next to the title.
     */
    Fragment getCareTeamMemberFragment(EncounterContext encounterContext, String title, String type);
}
