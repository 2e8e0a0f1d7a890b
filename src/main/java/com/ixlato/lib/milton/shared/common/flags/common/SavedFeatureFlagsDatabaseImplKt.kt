/*
 * Extension functions on the SavedFeatureFlagsDatabase class reference hand out its schema object
 * and build a database over a given driver, so callers never name the internal implementation.
 */
@file:JvmName("SavedFeatureFlagsDatabaseImplKt")

package com.ixlato.lib.milton.shared.common.flags.common

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.milton.shared.common.flags.SavedFeatureFlagsDatabase
import kotlin.reflect.KClass

public val KClass<SavedFeatureFlagsDatabase>.schema: SqlSchema<QueryResult.Value<Unit>> get() =
    SavedFeatureFlagsDatabaseImpl.Schema

public fun KClass<SavedFeatureFlagsDatabase>.newInstance(driver: SqlDriver):
    SavedFeatureFlagsDatabase = SavedFeatureFlagsDatabaseImpl(driver)
