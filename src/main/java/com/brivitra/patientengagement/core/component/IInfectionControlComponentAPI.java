/*
 * Infection control contract whose status and access checks both take a patient context. A
 * fragment opens with an optional infection id. The view is built either under a parent fragment
 * or inflated for an activity, in both cases from a phonebook entry, theme and live model.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Component API for Infection Control integrations.
 */
public interface IInfectionControlComponentAPI extends IComponentAPI {

    ComponentAccessResult getInfectionControlStatus(@NonNull PatientContext context);

    Fragment createInfectionControlFragment(@NonNull PatientContext context, @Nullable String infectionId);

    ComponentAccessResult getInfectionControlAccess(@NonNull PatientContext context);

    /**
     * Hosted under a parent fragment; inflateInfectionControlView takes the same inputs but an
     * activity as parent.
     */
    View createInfectionControlView(@NonNull Context componentContext, @NonNull Fragment parentFragment, @NonNull IPEPhonebookEntry phonebookEntry, @NonNull IPETheme theme, @NonNull LiveModel liveModel);

    View inflateInfectionControlView(@NonNull Context componentContext, @NonNull FragmentActivity parentActivity, @NonNull IPEPhonebookEntry phonebookEntry, @NonNull IPETheme theme, @NonNull LiveModel liveModel);
}
