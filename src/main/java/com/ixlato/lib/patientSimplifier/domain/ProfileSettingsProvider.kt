/*
 * Contract for loading and fully replacing the profile settings through suspending calls.
 */
package com.ixlato.lib.patientSimplifier.domain

import com.ixlato.lib.patientSimplifier.domain.model.ProfileSettings

interface ProfileSettingsProvider {

    suspend fun getProfileSettings(): ProfileSettings

    suspend fun setProfileSettings(profileSettings: ProfileSettings)
}
