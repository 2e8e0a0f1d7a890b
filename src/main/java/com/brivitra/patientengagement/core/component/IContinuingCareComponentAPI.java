/*
 * Contract for the continuing-care component: separate access checks for a patient and for an
 * encounter, and a factory for the feature's fragment that takes an end-button label.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IContinuingCareComponentAPI extends IComponentAPI {

    ComponentAccessResult checkPatientAccess(PatientContext patientContext);

    ComponentAccessResult checkEncounterAccess(EncounterContext encounterContext);

    Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String endButtonLabel);
}
