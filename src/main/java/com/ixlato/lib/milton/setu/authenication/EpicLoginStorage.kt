package com.ixlato.lib.milton.setu.authenication

/**
 * Used to store and read data needed for the user interactions needed for the Epic login flow
 */
interface EpicLoginStorage : EpicLoginStorageExt {

    /**
     * The username as required by the system for interactive login
     */
    fun setUsername(username: String)

    /**
     * Delete the stored data.
     */
    fun clear()
}
