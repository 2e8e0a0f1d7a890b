/*
 * Builds intents that open a patient's appointment list under a title, or one appointment chosen
 * by id and department.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IAppointmentComponentAPI extends IComponentAPI {

    Intent buildAppointmentListIntent(PatientContext patientContext, Context context, String title);

    Intent buildAppointmentIntent(PatientContext patientContext, Context context, String appointmentId, String department);

    /**
     * Declares no members, so it serves only as a marker type.
     */
    interface IAppointmentProvider {

    }
}
