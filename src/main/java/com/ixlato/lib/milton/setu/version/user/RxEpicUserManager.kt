/*
 * Facade over WPAPIUserManager for the user and the authentication state. The bridged user comes
 * straight from the library. Status queries are wrapped in try/catch, and anything thrown is
 * logged at debug level before a fallback is returned.
 */
package com.ixlato.lib.milton.setu.version.user

import com.ixlato.lib.milton.setu.authenication.EpicAuthenticationStatus
import com.ixlato.lib.milton.setu.version.toBridge
import com.ixlato.lib.milton.setu.version.wrapper.toBridge
import com.ixlato.lib.milton.setu.wrapper.EpicWPUser

import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus

import timber.log.Timber

internal object RxEpicUserManager {

    fun getUser(): EpicWPUser? {
        return WPAPIUserManager.getUser()?.toBridge()
    }

    /**
     * True only for FULLY_AUTHENTICATED. Any other status, null, or a thrown error gives false.
     */
    fun isLoggedIn(): Boolean {
        @Suppress("DEPRECATION")
        return try {
            WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED
        } catch (t: Throwable) {
            Timber.d(t, "Error accessing WPAPIUserManager.getAuthenticationStatus falling back to false")
            false
        }
    }

    /**
     * A null status from the library counts as NOT_AUTHENTICATED before it is converted to the
     * bridge enum.
     */
    fun getAuthenticationStatus(): EpicAuthenticationStatus {
        return try {
            (WPAPIUserManager.getAuthenticationStatus() ?: WPAPIAuthenticationStatus.NOT_AUTHENTICATED).toBridge()
        } catch (t: Throwable) {
            Timber.d(t, "Error accessing WPAPIUserManager.getAuthenticationStatus falling back to WPAPIUserManager.isLoggedIn and returning FULLY_AUTHENTICATED or NOT_AUTHENTICATED")
            (if (isLoggedIn()) WPAPIAuthenticationStatus.FULLY_AUTHENTICATED else WPAPIAuthenticationStatus.NOT_AUTHENTICATED).toBridge()
        }
    }
}
