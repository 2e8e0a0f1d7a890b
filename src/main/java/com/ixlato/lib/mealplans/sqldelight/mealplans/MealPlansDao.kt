/*
 * Wraps the generated meal plan queries in RxJava types: reads become a live stream and writes
 * become a deferred Completable.
 */
package com.ixlato.lib.mealplans.sqldelight.mealplans

import app.cash.sqldelight.rx2.asObservable
import app.cash.sqldelight.rx2.mapToOneOrDefault

import com.ixlato.lib.mealplans.MealPlanDatabaseEntry
import com.ixlato.lib.mealplans.MealPlansDatabase

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

import timber.log.Timber

class MealPlansDao(private val database: MealPlansDatabase) {

  @CheckReturnValue
  fun getMealPlan(id: String): Observable<MealPlanDatabaseEntry> {
    // mapToOneOrDefault emits the default entry when no row matches, so subscribers always get an
    // entry and never an empty result, and it emits again each time the query is notified of a
    // change.
    return database.mealPlansQueries
        .selectByKey(id)
        .asObservable()
        .mapToOneOrDefault(defaultMealPlanDatabaseEntry(id))
  }

  @CheckReturnValue
  fun insertMealPlan(mealPlanDatabaseEntry: MealPlanDatabaseEntry): Completable {
    // fromAction defers the insert until subscription, so nothing is written unless the caller
    // subscribes.
    return Completable
        .fromAction {
          database.mealPlansQueries.insertItem(
              mealPlanDatabaseEntry.id,
              mealPlanDatabaseEntry.calorieLevelIndex,
              mealPlanDatabaseEntry.day
          )
        }
        .onErrorComplete { e ->
          Timber.e(e, "Error inserting meal plan into database")
          // Returning true swallows every error after logging it, so completion does not prove the
          // row was written.
          true
        }
  }
}
