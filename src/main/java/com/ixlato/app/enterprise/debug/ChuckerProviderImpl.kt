/*
 * Persists the Chucker on/off flag in a Preferences DataStore and exposes it as a flow. Writes go
 * through setEnabled, and collectors of isEnabledFlow receive the new value once the edit is
 * stored.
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

class ChuckerProviderImpl(private val context: Context) : ChuckerProvider {
    /**
     * The delegate creates a DataStore backed by a preferences file named DATASTORE_NAME.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = DATASTORE_NAME
    )

    override val isEnabledFlow: Flow<Boolean> = context.dataStore.data.map {
        // A missing key, as on first launch, reads as false, so the flag starts off.
        it[PREF_KEY_CHUCKER] ?: false
    }

    override suspend fun setEnabled(isEnabled: Boolean) {
        // Edit applies the change atomically and suspends until it is written.
        context.dataStore.edit {
            it[PREF_KEY_CHUCKER] = isEnabled
        }
    }

    companion object {
        private val PREF_KEY_CHUCKER: Preferences.Key<Boolean> =
            booleanPreferencesKey("pref_chucker_is_enabled")
        private const val DATASTORE_NAME = "chucker_pref_datastore"
    }
}
