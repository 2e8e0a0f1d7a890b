/*
 * Contract for supplying a base URL string to meal plans code.
 */
package com.ixlato.lib.mealplans

interface MealPlansProvider {
  fun getBaseUrl(): String
}
