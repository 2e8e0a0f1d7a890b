package com.brivitra.patientengagement.core.component;

/**
 * Outcome of a component's access check for a patient, user or encounter.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    UNKNOWN_ERROR
}
