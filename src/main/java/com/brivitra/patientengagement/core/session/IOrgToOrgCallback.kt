package com.brivitra.patientengagement.core.session

/**
 * Callback for an org to org jump attempt. See onJumpHandled for more information.
 */
interface IOrgToOrgCallback {

    /**
     * Called to indicate whether or not the jump was handled or is in process of being handled.
     * Called with false if the jump is not valid or another error occurred.
     */
    fun onJumpHandled(didHandleJump: Boolean)
}
