// How far a patient's COVID vaccination has come, as the status answer gives it.
package com.brivitra.patientengagement.infectioncontrol.models;

public enum CovidVaccineStatus {
    Unknown,
    NotStarted,
    InProgress,
    Completed
}
