/*
 * Upcoming orders contract: an access check on a patient context, and a web view fragment that
 * needs a non-null order id along with both contexts.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Component API for Upcoming Orders integrations.
 */
public interface IUpcomingOrdersComponentAPI extends IComponentAPI {

    ComponentAccessResult getUpcomingOrdersAccess(@NonNull PatientContext context);

    MyChartWebViewFragment createUpcomingOrdersWebFragment(@NonNull PatientContext context, @NonNull Context componentContext, @NonNull String orderId);
}
