/*
 * Decides whether the continuing-care feature may open for a patient or an encounter, and builds
 * the web fragment that shows it. Both access checks read the organization and patient from the
 * given context and pass them to one private check, so the same pair gets the same answer either
 * way. The fragment factory pairs a web-view fragment with a manager that holds the encounter
 * context, which then drives the tutorial and encounter-activity steps.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Default implementation of the Continuing Care Component
 */
public class ContinuingCareComponentAPI implements IContinuingCareComponentAPI {

    /**************************
     *  Private Helpers
     **************************/

    private ComponentAccessResult checkAccess(IPEPatient patient, IPEOrganization org) {
        // A missing organization or patient counts as not signed in, and this test comes before
        // the security point is read, so hasSecurityPoint is never called on a null patient.
        if (org == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (patient.hasSecurityPoint("DENYCONTINUINGCARE")) {
            // A signed-in patient who holds the DENYCONTINUINGCARE security point is refused;
            // anyone else who passed the null test is allowed.
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }


    /**************************
     *  IContinuingCareComponentAPI
     **************************/

    @Override
    public ComponentAccessResult checkPatientAccess(PatientContext patientContext) {
        // A null patientContext throws here when its getter is called, rather than giving
        // NOT_AUTHENTICATED.
        IPEOrganization org = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();
        return checkAccess(patient, org);
    }

    @Override
    public ComponentAccessResult checkEncounterAccess(EncounterContext encounterContext) {
        IPEOrganization org = encounterContext.getOrganization();
        IPEPatient patient = encounterContext.getPatient();
        return checkAccess(patient, org);
    }

    @Override
    public Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context,
                                              String endButtonLabel) {
        // The manager keeps the encounter context in its own arguments bundle, so its lifecycle
        // callbacks can read it back later.
        ContinuingCareWebViewFragmentManager webViewFragmentManager = ContinuingCareWebViewFragmentManager.newInstance(encounterContext);
        // The same encounter context fills all three context slots of the arguments, next to the
        // fixed "continuingcare" key and a null last argument.
        MyChartWebArgs args = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "continuingcare", null);
        // endButtonLabel is passed through to the fragment together with the FINISH_LATER button
        // style.
        return MyChartWebViewFragment.newInstance(args, webViewFragmentManager, endButtonLabel, MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }
}
