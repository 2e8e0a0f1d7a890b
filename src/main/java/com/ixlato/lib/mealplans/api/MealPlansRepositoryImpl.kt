/*
 * Joins the remote meal plan with its local database row. Reads zip the two sources into one
 * result, and each write reads the current row, copies it with one field changed and inserts the
 * copy.
 */
package com.ixlato.lib.mealplans.api

import com.ixlato.lib.mealplans.sqldelight.mealplans.MealPlansDao
import com.ixlato.lib.mealplans.api.responses.MealPlan

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class MealPlansRepositoryImpl(
  private val mealPlansApiService: MealPlansApiService,
  private val mealPlansDao: MealPlansDao,
) : MealPlansRepository {
  override fun getMealPlan(id: String): Single<Triple<MealPlan, Int, Int>> {
    // The API side emits once, so zip yields at most one triple, which singleOrError passes on; if
    // the DAO completes without a row, the Single errors instead.
    return Observable.zip(
      mealPlansApiService.getMealPlan(id).toObservable(),
      mealPlansDao.getMealPlan(id = id),
      { mealPlan, mealPlanDatabaseEntry ->
        // Stored selection wins; otherwise fall back to the plan's default level
        Triple(
          mealPlan,
          mealPlanDatabaseEntry.calorieLevelIndex?.toInt() ?: mealPlan.levels?.indexOfFirst { it.isDefault == true }?.takeIf { it >= 0 } ?: 0,
          mealPlanDatabaseEntry.day?.toInt() ?: 0
        )
      }
    ).singleOrError()
  }

  override fun storeMealPlanCalorieLevelSelection(id: String, index: Int): Completable {
    // firstOrError uses only the current row and errors if none exists; the copy keeps the stored
    // day and changes only calorieLevelIndex.
    return mealPlansDao.getMealPlan(id).firstOrError().flatMapCompletable {
      return@flatMapCompletable mealPlansDao.insertMealPlan(
        it.copy(calorieLevelIndex = index.toLong())
      )
    }
  }

  override fun storeMealDaySelection(id: String, day: Int): Completable {
    // This is the same read, copy and insert as the calorie level, but it changes only day and
    // keeps calorieLevelIndex.
    return mealPlansDao.getMealPlan(id).firstOrError().flatMapCompletable {
      return@flatMapCompletable mealPlansDao.insertMealPlan(
        it.copy(day = day.toLong())
      )
    }
  }
}
