/*
 * Holds one stored meal plan row: a required id plus an optional calorie level index and day.
 */
package com.ixlato.lib.mealplans

data class MealPlanDatabaseEntry(
  val id: String,
  val calorieLevelIndex: Long?,
  val day: Long?
)
