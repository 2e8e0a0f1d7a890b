/*
 * Shows one meal plan on a Compose screen hosted in a fragment. A Flow value holds the plan ID and
 * optional debug data and builds the fragment through newInstance; those values travel in the
 * arguments bundle until the lazy properties read them back. Each onStart starts screen tracking,
 * binds the view model to the base fragment's alert, loading and scheduling helpers, hides the
 * toolbar and requests the plan. onStop ends the tracking, so each start is paired with a stop.
 */
package com.ixlato.lib.mealplans.ui.main

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.mealplans.analytics.MealPlansAnalyticScreens
import com.ixlato.lib.mealplans.ui.components.DebugMealPlansData
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowClose
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class MealPlansMainFragment : DhBaseFragment() {

    companion object {
        private const val EXTRA_MEAL_PLAN_ID = "extra_meal_plan_id"
        private const val EXTRA_DEBUG_MEAL_PlANS_DATA = "extra_debug_meal_plans_data"

        private fun newInstance(mealPlanId: String, debugMealPlansData: DebugMealPlansData?) =
            MealPlansMainFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_MEAL_PLAN_ID, mealPlanId)
                    // putParcelable accepts null, so when no debug data is given the key holds
                    // null and debugMealPlansData later reads back null.
                    putParcelable(EXTRA_DEBUG_MEAL_PlANS_DATA, debugMealPlansData)
                }
            }
    }

    /**
     * Read on first access, which is in onStart, so a missing ID throws IllegalArgumentException
     * then rather than when the fragment is built.
     */
    private val mealPlanId: String by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_MEAL_PLAN_ID) ?: throw IllegalArgumentException("Need to pass in meal plan ID")
    }

    private val debugMealPlansData: DebugMealPlansData? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            // API 33 and later use the typed getParcelable. Older versions use the untyped call
            // with a safe cast, so a stored value of another type yields null instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_DEBUG_MEAL_PlANS_DATA, DebugMealPlansData::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(EXTRA_DEBUG_MEAL_PlANS_DATA) as? DebugMealPlansData
            }
        }
    }

    private val viewModel: MealPlansMainViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    MealPlansMainView(viewModel)
                }
            }
        }

    override fun onStart() {
        super.onStart()

        val analyticName = MealPlansAnalyticScreens.MealPlanView.analyticName
        // Always null, and the same bundle feeds both getFirebaseData and getDuetData.
        val analyticBundle: Bundle? = null
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<MealPlansMainFragment>(MealPlansMainFragment::class.java) {

                override val firebaseData: Bundle? get() = analyticBundle

                override val duetData: String? get() =
                    analyticBundle.getStringifiedMap()

                override val duetName: String get() =
                    analyticName
            }
        )

        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = {},
            onFlow = {
                handleMvvmFlow(baseActionListener, it)
            }
        )

        baseActionListener?.showToolbar(false)

        // Runs on every onStart, so coming back to the screen requests the plan again. When debug
        // data is present, its plan is passed along with the ID.
        viewModel.getMealPlan(mealPlanId, debugMealPlansData?.mealPlan)
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    object Close : FlowClose()

    /**
     * As a data class, two Flow values with equal ID and debug data compare equal.
     */
    data class Flow(
        private val mealPlanId: String,
        private val debugMealPlansData: DebugMealPlansData? = null,
    ) : FlowFragment() {

        override fun getFragment(): Fragment {
            return newInstance(mealPlanId, debugMealPlansData)
        }
    }
}
