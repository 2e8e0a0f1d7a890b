/*
 * Stores whether MyChart is authorized as a single boolean in a preferences DataStore. It exposes
 * that value as a flow, a blocking read and a suspending write. All three use the same delegated
 * store, so a value written by setAuthStatus reaches authStatusFlow collectors. An absent key
 * always reads as false.
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.ixlato.lib.login.MyChartAuthStatusProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class MyChartAuthStatusProviderImpl(
    private val context: Context,
) : MyChartAuthStatusProvider {

    companion object {
        /**
         * The store name fixes the preferences file the auth flag is kept in.
         */
        private const val DATASTORE_NAME = "health_record_auth_status_datastore"
        private val PREF_KEY_MYCHART_AUTH_STATUS = booleanPreferencesKey("pref_mychart_auth_status")
    }

    /**
     * The delegate is declared as a Context extension inside the class, so reads and writes below
     * go through `context.dataStore` rather than a store held in a field.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = DATASTORE_NAME)

    override val authStatusFlow: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[PREF_KEY_MYCHART_AUTH_STATUS] ?: false
    }

    // Blocks the calling thread until the stored auth status has been read.
    override fun isAuthed(): Boolean = runBlocking {
        // `firstOrNull` yields null only if the data flow completes without emitting. Both that
        // null and a missing key end up as false on the next line.
        val isAuthedPreferences: Preferences? = context.dataStore.data.firstOrNull()

        isAuthedPreferences?.get(PREF_KEY_MYCHART_AUTH_STATUS) ?: false
    }

    override suspend fun setAuthStatus(isAuthed: Boolean) {
        // `edit` applies the change atomically and suspends until it is persisted, after which
        // authStatusFlow emits the new value.
        context.dataStore.edit { preferences ->
            preferences[PREF_KEY_MYCHART_AUTH_STATUS] = isAuthed
        }
    }
}
