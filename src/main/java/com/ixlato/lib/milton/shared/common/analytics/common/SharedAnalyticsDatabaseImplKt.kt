/*
 * Gives the SharedAnalyticsDatabase class reference its entry points. schema returns the
 * implementation's Schema for driver setup, and newInstance wraps a driver in
 * SharedAnalyticsDatabaseImpl.
 */
package com.ixlato.lib.milton.shared.common.analytics.common

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.ixlato.lib.milton.shared.common.analytics.SharedAnalyticsDatabase

import kotlin.Unit
import kotlin.reflect.KClass

public val KClass<SharedAnalyticsDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = SharedAnalyticsDatabaseImpl.Schema

public fun KClass<SharedAnalyticsDatabase>.newInstance(driver: SqlDriver): SharedAnalyticsDatabase
    = SharedAnalyticsDatabaseImpl(driver)
