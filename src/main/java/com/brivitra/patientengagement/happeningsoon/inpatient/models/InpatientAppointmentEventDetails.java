// The details of an appointment on the schedule (GetInpatientAppointmentEventDetails): its procedures (or notes on
// them), its providers, its note and the instructions to prepare for it.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson fills each field from the JSON key named in its SerializedName, and a key missing from the
 * answer leaves the field null, so the list getters can return null and callers should check the
 * matching has method first.
 */
public class InpatientAppointmentEventDetails {
    @SerializedName("Procedures")
    private ArrayList<InpatientEventDetailsAppointmentProcedure> _procedures;
    @SerializedName("ProcedureNotes")
    private ArrayList<String> _procedureNotes;
    @SerializedName("Providers")
    private ArrayList<InpatientEventDetailsProvider> _providers;
    @SerializedName("AppointmentNote")
    private String _appointmentNote;
    @SerializedName("PrepInstructionsHtml")
    private String _prepInstructionsHtml;
    @SerializedName("PrepInstructionsPlainText")
    private String _prepInstructionsPlainText;

    public ArrayList<InpatientEventDetailsAppointmentProcedure> getProcedures() {
        return _procedures;
    }

    /**
     * True only for a non-null, non-empty list; hasProcedureNotes and hasProviders use the same
     * test.
     */
    public boolean hasProcedures() {
        return _procedures != null && !_procedures.isEmpty();
    }

    public ArrayList<String> getProcedureNotes() {
        return _procedureNotes;
    }

    public boolean hasProcedureNotes() {
        return _procedureNotes != null && !_procedureNotes.isEmpty();
    }

    public ArrayList<InpatientEventDetailsProvider> getProviders() {
        return _providers;
    }

    public boolean hasProviders() {
        return _providers != null && !_providers.isEmpty();
    }

    public String getAppointmentNote() {
        return _appointmentNote;
    }

    /**
     * The note counts only when StringUtils.isBlank rejects it.
     */
    public boolean hasAppointmentNote() {
        return !StringUtils.isBlank(_appointmentNote);
    }

    public String getPrepInstructionsHtml() {
        return _prepInstructionsHtml;
    }

    public String getPrepInstructionsPlainText() {
        return _prepInstructionsPlainText;
    }

    /**
     * True when either form is not blank, so with blank HTML and plain text present this is still
     * true, and a caller must pick the form that actually holds text.
     */
    public boolean hasPrepInstructions() {
        return !StringUtils.isBlank(_prepInstructionsHtml) || !StringUtils.isBlank(_prepInstructionsPlainText);
    }
}
