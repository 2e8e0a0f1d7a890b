/*
 * Contract for patient education: a topic fragment and argument bundle for a patient, a
 * configurable web fragment, an encounter-level fragment, and three access checks.
 */
package com.brivitra.patientengagement.core.component;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IEducationComponentAPI extends IComponentAPI {

    Fragment getEducationTopicFragment(PatientContext patientContext, String topicId);

    Bundle buildEducationArgs(PatientContext patientContext, @Nullable String topicId);

    /**
     * Only buttonLabel is marked non-null; topicId, url and title may be null, and the toolbar
     * flag and button style are passed alongside them.
     */
    MyChartWebViewFragment getEducationWebFragment(PatientContext patientContext, @Nullable String topicId, @Nullable String url, @Nullable String title, @NonNull String buttonLabel, boolean shouldShowToolbar, MyChartWebViewFragment.ButtonStyle buttonStyle, String androidZipUrl);

    Fragment getEducationEncounterFragment(EncounterContext encounterContext, String educationElementId, Boolean activate);

    ComponentAccessResult checkEducationAccess(PatientContext patientContext);

    /**
     * Two patient-level checks sit beside the encounter check, and both take a PatientContext.
     */
    ComponentAccessResult checkEducationPatientAccess(PatientContext patientContext);

    ComponentAccessResult checkEducationEncounterAccess(EncounterContext encounterContext);
}
