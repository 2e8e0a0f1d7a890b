/*
 * Contract that reports whether the medications bridge is on and creates its fragment.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

public interface IMedicationsBridgingComponentAPI extends IComponentAPI {

    boolean isMedicationsBridgeEnabled();

    Fragment createMedicationsFragment();
}
