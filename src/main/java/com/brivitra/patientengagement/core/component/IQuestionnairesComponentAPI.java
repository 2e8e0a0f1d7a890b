/*
 * Questionnaires contract with access checks for the list, a single questionnaire and encounter
 * questionnaires. Its fragment factories cover the list, one questionnaire and an encounter
 * questionnaire, each taking an optional Android context. Two builders turn a patient context and
 * optional allowed FHIR URLs into MyChartWebArgs.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

/**
 * Component API for Questionnaires integrations.
 */
public interface IQuestionnairesComponentAPI extends IComponentAPI {

    ComponentAccessResult getQuestionnairesAccess(@NonNull PatientContext context);

    Fragment createQuestionnairesFragment(@NonNull PatientContext context, @Nullable Context componentContext);

    Fragment createQuestionnaireFragment(@NonNull PatientContext context, @Nullable Context componentContext, @Nullable String allowedFHIRURL);

    MyChartWebArgs buildQuestionnaireArgs(@NonNull PatientContext context, @Nullable ArrayList<String> allowedFHIRURLs);

    Fragment createEncounterQuestionnaireFragment(@NonNull EncounterContext context, @Nullable Context componentContext, @Nullable String allowedFHIRURL);

    /**
     * A separate check from getQuestionnairesAccess; getQuestionnaireAccess below can be scoped to
     * a single allowed FHIR URL.
     */
    ComponentAccessResult getQuestionnaireListAccess(@NonNull PatientContext context);

    ComponentAccessResult getQuestionnaireAccess(@NonNull PatientContext context, @Nullable String allowedFHIRURL);

    ComponentAccessResult getEncounterQuestionnaireAccess(@NonNull EncounterContext context);

    MyChartWebArgs buildQuestionnaireWebArgs(@NonNull PatientContext context, @Nullable ArrayList<String> allowedFHIRURLS);
}
