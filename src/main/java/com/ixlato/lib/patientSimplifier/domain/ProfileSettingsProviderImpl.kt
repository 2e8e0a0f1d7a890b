/*
 * Stores one ProfileSettings value in a DataStore file. Reading suspends for the current snapshot,
 * and writing replaces the stored value whole rather than merging fields.
 */
package com.ixlato.lib.patientSimplifier.domain

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import com.ixlato.lib.patientSimplifier.domain.model.ProfileSettings
import com.ixlato.lib.patientSimplifier.domain.model.ProfileSettingsSerializer
import kotlinx.coroutines.flow.first

internal class ProfileSettingsProviderImpl(private val context: Context) : ProfileSettingsProvider {

    companion object {
        private const val DATASTORE_NAME = "profile-settings.json"
    }

    private val Context.dataStore: DataStore<ProfileSettings> by dataStore(
        fileName = "profile-settings.json",
        serializer = ProfileSettingsSerializer
    )

    /**
     * Takes only the first emission, so callers get a one-off snapshot, not later updates.
     */
    override suspend fun getProfileSettings(): ProfileSettings =
        context.dataStore.data.first()

    override suspend fun setProfileSettings(profileSettings: ProfileSettings) {
        // Ignores the current value, because the transform just returns the given settings.
        context.dataStore.updateData { profileSettings }
    }
}
