/*
 * Callback that two-factor screens use to report overlay and up-navigation state.
 */
package com.brivitra.patientengagement.authentication.interfaces;

public interface TwoFactorFragmentListener {
    void onStateChanged(boolean showOverlay, boolean enableUp);
}
