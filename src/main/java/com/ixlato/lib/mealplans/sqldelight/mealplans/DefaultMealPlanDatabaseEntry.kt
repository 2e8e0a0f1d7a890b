/*
 * Builds the entry used when no stored row exists for an id.
 */
package com.ixlato.lib.mealplans.sqldelight.mealplans

import com.ixlato.lib.mealplans.MealPlanDatabaseEntry

fun defaultMealPlanDatabaseEntry(id: String) = MealPlanDatabaseEntry(
    id = id,
    calorieLevelIndex = null,
    day = null
)
