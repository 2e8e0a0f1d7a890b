/*
 * Recognises meal plans uris by authority and reads the plan name from them.
 */
@file:JvmName("MealPlansAppLinkKt")

package com.ixlato.lib.mealplans

import android.net.Uri

/** Extension functions for the meal plans uris */
fun Uri.isMealPlans(): Boolean {
  return authority == MealPlansAppLink.AUTHORITY
}

fun Uri.getMealPlansName(): String {
  // A uri with no path segments makes this get throw IndexOutOfBoundsException.
  return pathSegments[PATH_MEAL_PLAN_NAME]
}

private const val PATH_MEAL_PLAN_NAME = 0
