/*
 * Stored state of the push registration: the FCM token, whether the server has it, and whether the
 * "Play services missing" error may still be shown (the user can turn it off from the notification).
 */
package com.ixlato.lib.push.fcm

import android.content.Context
import android.content.SharedPreferences

object DhFcmPrefs {
    private const val PREFS_NAME = "dh_fcm_prefs"
    private const val KEY_TOKEN = "registration_token"
    private const val KEY_SYNCED = "token_synced_with_server"
    private const val KEY_SHOW_ERROR = "should_show_error"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getRegistrationTokenFromPrefs(context: Context): String? = prefs(context).getString(KEY_TOKEN, null)

    @JvmStatic
    fun setRegistrationTokenInPrefs(context: Context, token: String?) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply()
    }

    @JvmStatic
    fun isTokenSyncedWithServer(context: Context): Boolean = prefs(context).getBoolean(KEY_SYNCED, false)

    @JvmStatic
    fun setTokenSyncedWithServer(context: Context, synced: Boolean) {
        prefs(context).edit().putBoolean(KEY_SYNCED, synced).apply()
    }

    @JvmStatic
    fun shouldShowError(context: Context): Boolean = prefs(context).getBoolean(KEY_SHOW_ERROR, true)

    @JvmStatic
    fun setShouldShowError(context: Context, show: Boolean) {
        prefs(context).edit().putBoolean(KEY_SHOW_ERROR, show).apply()
    }

    /**
     * Forgets the token and its sync, so the next check registers again.
     */
    @JvmStatic
    fun clear(context: Context) {
        prefs(context).edit().remove(KEY_TOKEN).remove(KEY_SYNCED).apply()
    }
}
