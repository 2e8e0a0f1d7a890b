/*
 * Hosts the meal plans screen: the companion builds a launch Intent carrying a meal plan id, Flow
 * wraps that builder for navigation, and onCreate reads the id back and adds the main fragment.
 */
package com.ixlato.lib.mealplans.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mealplans.ui.main.MealPlansMainFragment
import com.ixlato.lib.mvvm.FlowActivity

class MealPlansActivity : DhBaseActivity() {

  companion object {
    private const val EXTRA_MEAL_PLAN_ID = "extra_meal_plan_id"

    /**
     * The id may be null here, but a null extra makes onCreate throw, so callers must pass an id.
     */
    fun getLaunchIntent(context: Context, mealPlanId: String?): Intent {
      return Intent(context, MealPlansActivity::class.java)
          .putExtra(EXTRA_MEAL_PLAN_ID, mealPlanId)
    }
  }

  data class Flow(private val mealPlanId: String?) : FlowActivity() {
    override fun getLaunchIntent(context: Context) =
        MealPlansActivity.getLaunchIntent(context, mealPlanId)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    showSubtitle(false)

    // Fails fast when the intent or the extra is missing, before any fragment is added.
    val mealPlanId = intent?.getStringExtra(EXTRA_MEAL_PLAN_ID) ?: throw IllegalArgumentException(
        "Need to pass in meal plan ID"
    )

    // On recreation the fragment manager restores the existing fragment, and adding it again would
    // stack a duplicate.
    if (savedInstanceState == null) {
      val flow = MealPlansMainFragment.Flow(mealPlanId = mealPlanId)
      ActivityUtils.addFragment(supportFragmentManager, flow.getFragment(), "", false, false)
    }
  }
}
