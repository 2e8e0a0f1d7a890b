/*
 * Contract for loading a meal plan as a Triple of plan, calorie-level index and day, and for
 * saving either selection as a Completable.
 */
package com.ixlato.lib.mealplans.api

import com.ixlato.lib.mealplans.api.responses.MealPlan

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface MealPlansRepository {
  @CheckReturnValue
  fun getMealPlan(id: String): Single<Triple<MealPlan, Int, Int>>

  @CheckReturnValue
  fun storeMealPlanCalorieLevelSelection(id: String, index: Int): Completable

  @CheckReturnValue
  fun storeMealDaySelection(id: String, day: Int): Completable
}
