/*
 * Callback that receives a selected task's inpatient details together with the encounter context
 * they belong to.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

public interface TaskDetailsListener {
    void onTaskDetailsSelected(InpatientTaskEventDetails taskEventDetails, EncounterContext encounterContext);
}
