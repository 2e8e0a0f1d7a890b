/*
 * Exposes the current username read-only, apart from EpicLoginStorage's writes.
 */
package com.ixlato.lib.milton.setu.authenication

interface EpicLoginStorageExt {
    /**
     * The current username
     */
    val username: String

}
