package com.brivitra.patientengagement.core.alerts;

/**
 * An alert that belongs to one of the patient's encounters.
 */
public interface IPEEncounterAlert extends IPEAlert {
}
