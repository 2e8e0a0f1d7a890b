package com.brivitra.patientengagement.authentication.enums;

/**
 * Which two-factor flow a screen is part of: the step at login (with or without choosing a
 * delivery method), enrollment, or opting in or out from account settings.
 */
public enum TwoFactorWorkflow {
    UNKNOWN,
    LOGIN,
    LOGIN_WITHOUT_DELIVERY_SELECTION,
    ENROLLMENT,
    OPT_IN,
    OPT_OUT;

    /** Workflows run from account settings after login (opt-in / opt-out), not during it. */
    public boolean isPostLoginWorkflow() {
        return this == OPT_IN || this == OPT_OUT;
    }
}
