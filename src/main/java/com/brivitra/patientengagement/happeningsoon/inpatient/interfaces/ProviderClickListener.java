/*
 * Callback for a tap on a provider in the inpatient event details, passing that provider.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

public interface ProviderClickListener {
    void onProviderClicked(InpatientEventDetailsProvider provider);
}
