/*
 * Reports every flag as off and ignores writes and clears; collecting getFeatureFlags throws, so
 * callers may only use featureFlag.
 */
package com.ixlato.lib.milton.shared.common.flags

import kotlinx.coroutines.flow.Flow

public object FeatureFlagsRepositoryDefaultOff : SharedFeatureFlagsRepository {
    override fun featureFlag(flag: FeatureFlag): Boolean = false

    override fun getFeatureFlags(): Flow<List<CommonFeatureFlag>> {
        error("Error this is not called in checking for feature flags")
    }

    override fun updateFeatureFlag(key: String, enabled: Boolean) = Unit

    override fun clearFeatureFlags() = Unit
}
