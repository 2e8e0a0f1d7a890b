/*
 * Contract for the billing feature: an access check and an access status for a patient, argument
 * bundles, and web fragments for billing, payment, statement and account views. The payment and
 * account fragments take a patient context, while the billing and statement fragments take only an
 * Android context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

public interface IBillingComponentAPI extends IComponentAPI {

    MyChartWebViewFragment getBillingFragment(Context context);

    ComponentAccessResult checkBillingAccess(PatientContext patientContext);

    /**
     * The validForScopes list goes into the bundle; buildBillingArgs takes the same inputs plus a
     * patient context.
     */
    Bundle buildBillingBundle(android.content.Context context, String title, java.util.List<String> validForScopes);

    Bundle buildBillingArgs(android.content.Context context, String title, PatientContext patientContext, java.util.List<String> validForScopes);

    MyChartWebViewFragment getPaymentFragment(Context context, PatientContext patientContext);

    MyChartWebViewFragment getStatementFragment(Context context);

    MyChartWebViewFragment getAccountFragment(Context context, PatientContext patientContext);

    ComponentAccessResult getBillingAccessStatus(PatientContext patientContext);
}
