// The Happening Soon component: the hospital stay's schedule, shown on MyChart Now (the WB_SCHEDULE activity).
package com.brivitra.patientengagement.happeningsoon;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.HappeningSoonFragment;

public class HappeningSoonComponentAPI implements IHappeningSoonComponentAPI {

    /** Any signed-in patient of an organization may see the stay's schedule. */
    @Override
    public ComponentAccessResult checkHappeningSoonAccess(EncounterContext encounterContext) {
        if (encounterContext.getPatient() == null || encounterContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getHappeningSoonFragment(EncounterContext encounterContext) {
        return HappeningSoonFragment.newInstance(encounterContext);
    }
}
