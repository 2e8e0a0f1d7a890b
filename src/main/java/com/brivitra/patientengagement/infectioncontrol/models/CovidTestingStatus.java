// The state of a patient's COVID test as the status answer gives it.
package com.brivitra.patientengagement.infectioncontrol.models;

public enum CovidTestingStatus {
    Unknown,
    Pending,
    Detected,
    NotDetected;

    /** Whether the test has a result (detected or not). */
    public boolean isResulted() {
        return this == Detected || this == NotDetected;
    }
}
