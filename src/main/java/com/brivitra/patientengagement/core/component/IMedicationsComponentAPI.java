/*
 * Medications contract: an access check for a patient, plus an encounter fragment taking an
 * optional medication group id and its own encounter access check.
 */
package com.brivitra.patientengagement.core.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMedicationsComponentAPI extends IComponentAPI {

    ComponentAccessResult getMedicationsAccess(@NonNull PatientContext context);

    Fragment createEncounterMedicationsFragment(@NonNull EncounterContext context, @Nullable String medicationGroupId);

    ComponentAccessResult getEncounterMedicationsAccess(@NonNull EncounterContext context);
}
