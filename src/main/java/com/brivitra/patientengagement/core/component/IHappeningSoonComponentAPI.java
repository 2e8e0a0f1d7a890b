/*
 * Contract for the happening-soon feature: an access check and a fragment, both keyed by an
 * encounter context.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IHappeningSoonComponentAPI extends IComponentAPI {

    ComponentAccessResult checkHappeningSoonAccess(EncounterContext encounterContext);

    Fragment getHappeningSoonFragment(EncounterContext encounterContext);
}
