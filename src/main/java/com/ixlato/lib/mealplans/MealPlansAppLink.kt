/*
 * Turns an in-app link uri into a navigation flow for meal plans. The uri's authority is checked,
 * its first path segment becomes the plan name, and the navigation style picks a pushed fragment
 * flow or a modal activity flow.
 */
package com.ixlato.lib.mealplans

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mealplans.ui.MealPlansActivity
import com.ixlato.lib.mealplans.ui.main.MealPlansMainFragment
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object MealPlansAppLink {

  const val AUTHORITY = "meal_plans"

  /**
   * Assumes the uri is a MealPlans uri
   * @throws IllegalArgumentException if [uri] is not a MealPlans uri
   */
  @CheckReturnValue
  fun toFlow(
      uri: Uri,
      navigation: CommonActionInternalAppLink.Navigation,
  ): Single<Mvvm.Flow> {
    // The check runs inside map, so a wrong uri surfaces as an error on the Single once it is
    // subscribed, not as a throw when toFlow is called.
    return Single.just(uri).map {
      if (!it.isMealPlans()) {
        throw IllegalArgumentException("Error link: $it is not a $AUTHORITY in-app link")
      }

      val mealPlansName = uri.getMealPlansName()

      return@map when (navigation) {
        CommonActionInternalAppLink.Navigation.PUSH -> MealPlansMainFragment.Flow(mealPlansName)
        CommonActionInternalAppLink.Navigation.MODAL -> MealPlansActivity.Flow(mealPlansName)
      }
    }
  }
}
