/*
 * Meal plan analytics events, each naming itself through the sealed parent and building a new
 * parameter bundle on every read of firebaseData; the parent derives the Duet name and data string
 * from those same values, so both tracker outputs agree.
 */
package com.ixlato.lib.mealplans.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

sealed class MealPlansAnalyticEvent(internal val analyticName: String): DhTracker.Event() {

    override val duetName: String
        get() = analyticName
    /**
     * Recomputed on each access from a newly built firebaseData bundle, so it reflects the event's
     * current values.
     */
    override val duetData: String?
        get() = getStringifiedMap(firebaseData)

    data class MealPlanToggleSlotTap(
        val mealPlanId: String?,
        val calorieLevel: Int?,
        val day: Int,
        val slot: String?,
        val isExpanded: Boolean,
    ) : MealPlansAnalyticEvent("meal_plan_toggle_slot_tap"){

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("id", mealPlanId)
                // A null calorie level leaves the key out of the bundle, while id and meal are
                // still put when null.
                calorieLevel?.let{putInt("calorie_level", it)}
                putInt("day", day)
                putString("meal", slot)
                putBoolean("expanded", isExpanded)
            }
    }

    data class MealPlanToggleAllSlotsTap(
        val mealPlanId: String?,
        val calorieLevel: Int?,
        val day: Int,
        val isExpanded: Boolean,
    ) : MealPlansAnalyticEvent("meal_plan_toggle_all_slots_tap"){

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("id", mealPlanId)
                calorieLevel?.let{putInt("calorie_level", it)}
                putInt("day", day)
                putBoolean("expanded", isExpanded)
            }
    }





}
