/*
 * Serves feature flags from a SQLDelight table of saved overrides, combining each known flag with
 * its saved row, if any, and the parsed app version to decide whether it is enabled. The flow
 * re-runs the query whenever the table changes, while single lookups read one row by key.
 */
package com.ixlato.lib.milton.shared.common.flags

import app.cash.sqldelight.coroutines.asFlow
import com.ixlato.lib.milton.shared.common.SemVer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

public class FeatureFlagsRepositoryDatabase(private val db: SavedFeatureFlagsDatabase, version: String) :
    SharedFeatureFlagsRepository {

    private val appSemVer = SemVer.parse(version)
    /**
     * Test is left out and the rest are sorted by version, so every emitted list keeps that order.
     */
    private val featureFlags = FeatureFlag.allValues
        .filterNot { it == FeatureFlag.Test }
        .sortedBy { it.semVer }

    override fun getFeatureFlags(): Flow<List<CommonFeatureFlag>> =
        db.savedFeatureFlagsQueries.selectAll().asFlow()
            .map { query -> query.executeAsList() }
            .map { savedFeatureFlags ->
                featureFlags.map {
                    CommonFeatureFlag(
                        savedFeatureFlag = savedFeatureFlags.firstOrNull { saved -> saved.key == it.key },
                        flag = it,
                        appSemVer = appSemVer
                    )
                }
            }

    override fun updateFeatureFlag(key: String, enabled: Boolean) {
        db.savedFeatureFlagsQueries.insertItem(key, enabled)
    }

    override fun featureFlag(flag: FeatureFlag): Boolean {
        return CommonFeatureFlag(
            savedFeatureFlag = db.savedFeatureFlagsQueries.selectByKey(flag.key).executeAsOneOrNull(),
            flag = flag,
            appSemVer = appSemVer
        ).enabled
    }

    override fun clearFeatureFlags() {
        db.savedFeatureFlagsQueries.deleteAll()
    }
}
