/*
 * Groups a slot toggle's plan id, calorie level, day, slot and expanded state.
 */
package com.ixlato.lib.mealplans.analytics

class  MealPlansExpandSlotAnalyticParams(
    internal val mealPlanId: String?,
    internal val calorieLevel: Int?,
    internal val day: Int,
    internal val slot: String?,
    internal val isExpanded: Boolean,
)
