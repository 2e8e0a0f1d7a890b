/*
 * Builds a fixed flag list once from the app version alone, with no saved overrides, so its
 * answers never change and updates and clears do nothing.
 */
package com.ixlato.lib.milton.shared.common.flags

import com.ixlato.lib.milton.shared.common.SemVer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

public class FeatureFlagsRepositoryStatic(version: String) :
    SharedFeatureFlagsRepository {

    private val appSemVer = SemVer.parse(version)
    private val featureFlags = FeatureFlag.allValues
        .filterNot { it == FeatureFlag.Test }
        .sortedBy { it.semVer }

    private val commonFeatureFlags = featureFlags.map { CommonFeatureFlag(null, it, appSemVer) }
    private val featureFlagsMap = commonFeatureFlags.associateBy { it.flag }

    /**
     * Each collection emits the same precomputed list once.
     */
    override fun getFeatureFlags(): Flow<List<CommonFeatureFlag>> = flow {
        emit(commonFeatureFlags)
    }

    override fun featureFlag(flag: FeatureFlag): Boolean {
        // Test, or any flag missing from the map, reads as false.
        return featureFlagsMap[flag]?.enabled ?: false
    }

    override fun updateFeatureFlag(key: String, enabled: Boolean) = Unit

    override fun clearFeatureFlags() = Unit
}
