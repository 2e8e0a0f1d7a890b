/*
 * Runs the SQL for the meal plan table: reading every row, reading one row by id, and inserting or
 * replacing a row. Each read takes a mapper that turns cursor columns 0 to 2 into a type the
 * caller chooses, and overloads default to MealPlanDatabaseEntry. Reads return Query objects that
 * listen on the table name, and insertItem announces that name after writing so observers re-run.
 */
package com.ixlato.lib.mealplans

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class MealPlansQueries(driver: SqlDriver) : TransacterImpl(driver) {
  /**
   * The column order in the SELECT fixes the cursor indices below. id is read with !! because it
   * is treated as never null, while the other two columns may be null.
   */
  fun <T : Any> selectAll(mapper: (
    id: String,
    calorieLevelIndex: Long?,
    day: Long?,
  ) -> T): Query<T> = Query(2_026_667_697, arrayOf("MealPlanDatabaseEntry"), driver, "MealPlans.sq", "selectAll", "SELECT MealPlanDatabaseEntry.id, MealPlanDatabaseEntry.calorieLevelIndex, MealPlanDatabaseEntry.day FROM MealPlanDatabaseEntry") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1),
      cursor.getLong(2)
    )
  }

  fun selectAll(): Query<MealPlanDatabaseEntry> = selectAll { id, calorieLevelIndex, day ->
    MealPlanDatabaseEntry(
      id, calorieLevelIndex,
      day
    )
  }

  fun <T : Any> selectByKey(id: String, mapper: (
    id: String,
    calorieLevelIndex: Long?,
    day: Long?,
  ) -> T): Query<T> = SelectByKeyQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1),
      cursor.getLong(2)
    )
  }

  fun selectByKey(id: String): Query<MealPlanDatabaseEntry> = selectByKey(id) { id_, calorieLevelIndex, day ->
    MealPlanDatabaseEntry(
      id_, calorieLevelIndex,
      day
    )
  }

  fun insertItem(
    id: String,
    calorieLevelIndex: Long?,
    day: Long?,
  ) {
    // Because of INSERT OR REPLACE, a row that clashes with an existing key is overwritten rather
    // than raising a conflict error.
    driver.execute(1_024_556_864, """
        |INSERT OR REPLACE INTO MealPlanDatabaseEntry(id, calorieLevelIndex, day)VALUES(?,?,?)
        """.trimMargin(), 3) {
      bindString(0, id)
      bindLong(1, calorieLevelIndex)
      bindLong(2, day)
    }
    notifyQueries(1_024_556_864) { emit ->
      emit("MealPlanDatabaseEntry")
    }
  }

  /**
   * Listeners are registered for the whole table, so every insert notifies this query whatever id
   * it holds.
   */
  private inner class SelectByKeyQuery<out T : Any>(
    val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("MealPlanDatabaseEntry", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("MealPlanDatabaseEntry", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(2_008_754_072, """
        |SELECT MealPlanDatabaseEntry.id, MealPlanDatabaseEntry.calorieLevelIndex, MealPlanDatabaseEntry.day FROM MealPlanDatabaseEntry WHERE id=?
        """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "MealPlans.sq:selectByKey"
  }
}
