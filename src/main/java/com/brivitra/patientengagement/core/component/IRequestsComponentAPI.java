/*
 * Requests contract scoped to encounters: an access check, and a fragment factory taking an
 * optional Android context and allowed FHIR URL.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Component API for Requests integrations.
 */
public interface IRequestsComponentAPI extends IComponentAPI {

    ComponentAccessResult getRequestsAccess(@NonNull EncounterContext context);

    Fragment createRequestsFragment(@NonNull EncounterContext context, @Nullable Context componentContext, @Nullable String allowedFHIRURL);
}
