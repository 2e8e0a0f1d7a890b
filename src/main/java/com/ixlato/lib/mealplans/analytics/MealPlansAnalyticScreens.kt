/*
 * Screen names for meal plan analytics, one object per tracked screen.
 */
package com.ixlato.lib.mealplans.analytics

sealed class MealPlansAnalyticScreens(val analyticName: String) {
    object MealPlanView : MealPlansAnalyticScreens("meal_plan_view")

}
