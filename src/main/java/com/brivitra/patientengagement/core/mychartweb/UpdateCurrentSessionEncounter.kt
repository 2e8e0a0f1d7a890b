package com.brivitra.patientengagement.core.mychartweb

/**
 * Named for updating the session encounter, but the body only asks the manager to clear its
 * current session state.
 */
private suspend fun updateCurrentSessionEncounter() {
    WebSessionManager.getInstance().delegateClearCurrentSessionState()
}
