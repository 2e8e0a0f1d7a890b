/*
 * Keeps the remembered username in a private SharedPreferences file. setUsername writes it,
 * username reads it back, and clear wipes the file.
 */
package com.ixlato.lib.milton.setu.authenication

import android.content.Context
import android.content.SharedPreferences

/**
 * A [SharedPreferences] backed implementation of [EpicLoginStorage].
 */
class EpicLoginStoragePreferences(context: Context) : EpicLoginStorage {

    companion object {
        private const val PREFERENCE_NAME = "milton_login_prefs"
        private const val REMEMBERED_USERNAME = "remembered_username"
    }

    private val prefs = context.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    override fun setUsername(username: String) {
        prefs.edit().putString(REMEMBERED_USERNAME, username).apply()
    }

    /**
     * Yields an empty string, never null, when nothing is stored or after clear.
     */
    override val username: String
        get() = prefs.getString(REMEMBERED_USERNAME, "") ?: ""

    override fun clear() {
        // Uses commit, so the wipe is written synchronously, unlike setUsername's apply.
        prefs.edit().clear().commit()
    }
}
