// The details of a surgery on the schedule (GetInpatientSurgeryEventDetails): its procedures, its providers and
// the instructions to prepare for it.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Each list is null when the JSON leaves it out. Callers check the has methods before using a
 * getter's result.
 */
public class InpatientSurgeryEventDetails {
    @SerializedName("Procedures")
    private ArrayList<InpatientEventDetailsSurgicalProcedure> _procedures;
    @SerializedName("Providers")
    private ArrayList<InpatientEventDetailsProvider> _providers;
    @SerializedName("PrepInstructionsHtml")
    private String _prepInstructionsHtml;
    @SerializedName("PrepInstructionsPlainText")
    private String _prepInstructionsPlainText;

    public ArrayList<InpatientEventDetailsSurgicalProcedure> getProcedures() {
        return _procedures;
    }

    public boolean hasProcedures() {
        // A null list and an empty list both count as having no procedures.
        return _procedures != null && !_procedures.isEmpty();
    }

    public ArrayList<InpatientEventDetailsProvider> getProviders() {
        return _providers;
    }

    public boolean hasProviders() {
        // Same null-or-empty rule as for procedures.
        return _providers != null && !_providers.isEmpty();
    }

    public String getPrepInstructionsHtml() {
        return _prepInstructionsHtml;
    }

    public String getPrepInstructionsPlainText() {
        return _prepInstructionsPlainText;
    }

    /**
     * True when either form has text. For example, a blank HTML form with plain text "Fast after
     * midnight" gives true.
     */
    public boolean hasPrepInstructions() {
        return !StringUtils.isBlank(_prepInstructionsHtml) || !StringUtils.isBlank(_prepInstructionsPlainText);
    }
}
