/*
 * Stores one boolean flag in a Preferences DataStore and exposes it as a Flow, so readers see
 * every later write made through writeBoolean. Reading and writing both go through the same store
 * and the same boolean key.
 */
package com.ixlato.app.enterprise.debug

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class DraftStateProviderImpl(
    private val context: Context
) : DraftStateProvider {

    /**
     * The delegate opens the store file named by DATASTORE_NAME_DRAFT_STATE when it is first used,
     * and both members below use it.
     */
    private val Context.dataStore: DataStore<Preferences>
            by preferencesDataStore(name = DATASTORE_NAME_DRAFT_STATE)

    /**
     * Emits false while the key has never been written, then the stored value again after each
     * change.
     */
    override val readBoolean: Flow<Boolean> =
        context.dataStore.data.map { preferences ->
            preferences[PREF_KEY_DRAFT_STATE] ?: false
        }

    override suspend fun writeBoolean(isEnabled: Boolean) {
        // edit applies the change as one transaction and suspends until it is saved, after which
        // readBoolean emits the new value.
        context.dataStore.edit { preferences ->
            preferences[PREF_KEY_DRAFT_STATE] = isEnabled
        }
    }

    companion object {
        private const val DATASTORE_NAME_DRAFT_STATE = "datastore_name_draft_state"
        private val PREF_KEY_DRAFT_STATE = booleanPreferencesKey("pref_key_draft_state")
    }
}
