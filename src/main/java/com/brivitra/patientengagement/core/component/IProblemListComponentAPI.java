/*
 * Problem list contract with access checks for patient and encounter contexts. Both fragment
 * factories take an encounter context and an optional web header title, including
 * createProblemListFragment.
 */
package com.brivitra.patientengagement.core.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Component API for Problem Lists integrations.
 */
public interface IProblemListComponentAPI extends IComponentAPI {

    ComponentAccessResult getProblemListAccess(@NonNull PatientContext context);

    Fragment createProblemListFragment(@NonNull EncounterContext context, @Nullable String webHeaderTitle);

    Fragment createEncounterProblemFragment(@NonNull EncounterContext context, @Nullable String webHeaderTitle);

    ComponentAccessResult getEncounterProblemListAccess(@NonNull EncounterContext context);
}
