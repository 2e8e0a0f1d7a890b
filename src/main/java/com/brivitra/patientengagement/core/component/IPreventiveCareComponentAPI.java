/*
 * Preventive care contract: an access check on a patient context, and a web view fragment built
 * from that context plus an Android context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IPreventiveCareComponentAPI extends IComponentAPI {

    ComponentAccessResult getPreventiveCareAccess(@NonNull PatientContext context);

    MyChartWebViewFragment createPreventiveCareWebFragment(@NonNull PatientContext context, @NonNull Context componentContext);
}
