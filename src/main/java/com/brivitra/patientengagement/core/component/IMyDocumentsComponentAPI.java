/*
 * My Documents contract: an access check on a patient context and a patient-level fragment. An
 * encounter-level fragment also takes an optional web header title and a shared-documents flag.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Component API for My Documents integrations.
 */
public interface IMyDocumentsComponentAPI extends IComponentAPI {

    ComponentAccessResult getMyDocumentsAccess(@NonNull PatientContext context);

    Fragment createMyDocumentsFragment(@NonNull PatientContext context, @Nullable Context componentContext);

    Fragment createEncounterMyDocumentsFragment(@NonNull EncounterContext context, @Nullable Context componentContext, @Nullable String webHeaderTitle, boolean isSharedDocumentsEnabled);
}
