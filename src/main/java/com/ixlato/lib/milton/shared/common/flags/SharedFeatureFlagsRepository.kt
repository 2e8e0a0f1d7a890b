/*
 * Declares the contract for reading, updating, listing and clearing shared feature flags, plus the
 * database file name used for their storage.
 */
package com.ixlato.lib.milton.shared.common.flags

import kotlinx.coroutines.flow.Flow

/**
 * The Flow from getFeatureFlags emits a fresh list after updateFeatureFlag or clearFeatureFlags
 * changes the stored flags.
 */
interface SharedFeatureFlagsRepository {

    /**
     * Retrieves the current status (enabled/disabled) of a specific feature flag.
     *
     * @param flag The feature flag to retrieve the status for.
     * @return `true` if the feature flag is enabled, `false` otherwise.
     */
    fun featureFlag(flag: FeatureFlag): Boolean

    /**
     * Updates the status (enabled/disabled) of a specific feature flag.
     *
     * @param key The key of the feature flag to update.
     * @param enabled The new status (enabled/disabled) of the feature flag.
     */
    fun updateFeatureFlag(key: String, enabled: Boolean)

    /**
     * Provides a flow of all feature flags stored in the repository.
     *
     * @return A flow emitting a list of all feature flags.
     */
    fun getFeatureFlags(): Flow<List<CommonFeatureFlag>>

    /**
     * Clears all feature flags from the repository.
     */
    fun clearFeatureFlags()
}

/**
 * Declared internal, so only code in the same module can refer to this file name.
 */
internal const val FEATURE_FLAG_DATABASE_NAME = "savedfeature-flags-database.db"
