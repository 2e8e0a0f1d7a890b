/*
 * Defines the SQLDelight database for meal plans: one table whose rows hold an id, a nullable
 * calorie level index and a nullable day. The Schema object creates that table at schema version
 * 1, and its migrate makes no changes. The two extensions on the MealPlansDatabase class let
 * callers get the schema and build the implementation from a driver without naming the internal
 * class.
 */
package com.ixlato.lib.mealplans.mealplans

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.QueryResult.Value
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.ixlato.lib.mealplans.MealPlansDatabase
import com.ixlato.lib.mealplans.MealPlansQueries

import kotlin.reflect.KClass

internal class MealPlansDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), MealPlansDatabase {
  /**
   * Built from the same driver handed to TransacterImpl, so these queries run on the connection
   * this database wraps.
   */
  override val mealPlansQueries: MealPlansQueries = MealPlansQueries(driver)

  public object Schema : SqlSchema<Value<Unit>> {
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): Value<Unit> {
      // A null identifier asks the driver not to cache this statement, and 0 means it binds no
      // parameters.
      driver.execute(null, """
          |CREATE TABLE MealPlanDatabaseEntry(
          |    id TEXT NOT NULL PRIMARY KEY,
          |    calorieLevelIndex INTEGER,
          |    day INTEGER
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Returns without touching the driver for any version pair, so a schema version above 1 would
    // need changes here.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion
    ): Value<Unit> = QueryResult.Unit
  }
}

internal val KClass<MealPlansDatabase>.schema: SqlSchema<Value<Unit>>
  get() = MealPlansDatabaseImpl.Schema

internal fun KClass<MealPlansDatabase>.newInstance(driver: SqlDriver): MealPlansDatabase =
    MealPlansDatabaseImpl(driver)
