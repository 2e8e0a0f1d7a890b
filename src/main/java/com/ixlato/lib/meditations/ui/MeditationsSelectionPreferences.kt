/*
 * Persists the background-track index in a private SharedPreferences file under a single key,
 * implementing the selection storage contract. Reads return -1 when nothing has been saved yet.
 */
package com.ixlato.lib.meditations.ui

import android.content.Context

class MeditationsSelectionPreferences constructor(context: Context) : MeditationSelectionStorage {

    private val prefs = context.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCE_NAME = "meditations_pref"
        private const val BG_SELECTION = "bg_selection"
    }

    override fun saveMeditationSelections(backgroundTrackIndex: Int) {
        val editor = prefs.edit()
        // Puts the value only when it differs from the stored one; apply() still runs, committing
        // asynchronously even when the edit is empty.
        if (backgroundTrackIndex != prefs.getInt(BG_SELECTION, -1)) {
            editor.putInt(BG_SELECTION, backgroundTrackIndex)
        }
        editor.apply()
    }

    override fun getBackgroundTrackSelection(): Int {
        return prefs.getInt(BG_SELECTION, -1)
    }
}
