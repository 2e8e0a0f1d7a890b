/*
 * Builds an intent that opens one questionnaire by id for a patient, with an optional header title
 * and a source screen value.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {

    Intent createQuestionnaireIntent(@NonNull PatientContext context, @NonNull Context componentContext, String questionnaireId, @Nullable String webHeaderTitle, String sourceScreen);
}
