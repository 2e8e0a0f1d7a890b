/*
 * Declares the SQLDelight database that holds saved flag overrides; its schema and new instances
 * both come from the schema and newInstance extensions on its class.
 */
package com.ixlato.lib.milton.shared.common.flags

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.milton.shared.common.flags.common.newInstance
import com.ixlato.lib.milton.shared.common.flags.common.schema

public interface SavedFeatureFlagsDatabase : Transacter {
    public val savedFeatureFlagsQueries: SavedFeatureFlagsQueries

    public companion object {
        public val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = SavedFeatureFlagsDatabase::class.schema

        /**
         * Lets callers write SavedFeatureFlagsDatabase(driver) as if calling a constructor.
         */
        public operator fun invoke(driver: SqlDriver): SavedFeatureFlagsDatabase =
            SavedFeatureFlagsDatabase::class.newInstance(driver)
    }
}
