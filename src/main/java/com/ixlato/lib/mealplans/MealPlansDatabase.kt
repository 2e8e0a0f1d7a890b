/*
 * Entry point to the meal plans SQLite database. The companion exposes the schema used to create
 * the tables and builds an instance from a driver through the imported newInstance helper. That
 * instance hands out the queries object and, as a Transacter, can wrap calls in transactions.
 */
package com.ixlato.lib.mealplans

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.mealplans.mealplans.newInstance
import com.ixlato.lib.mealplans.mealplans.schema

interface MealPlansDatabase : Transacter {
  val mealPlansQueries: MealPlansQueries

  companion object {
    val schema: SqlSchema<QueryResult.Value<Unit>>
      get() = MealPlansDatabase::class.schema

    operator fun invoke(driver: SqlDriver): MealPlansDatabase = MealPlansDatabase::class.newInstance(driver)
  }
}
