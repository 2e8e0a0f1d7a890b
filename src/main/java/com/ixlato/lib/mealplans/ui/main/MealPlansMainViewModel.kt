/*
 * Backs the meal plan screen by loading a plan from the repository and exposing it as State. The
 * private state setter pushes each non-null State to stateSubject, while loadingSubject is set
 * true before each load and false when it ends. Calorie level and day changes are stored through
 * the repository first, and state is copied with the new value only after the store completes.
 * Selections do nothing until a load has succeeded, because they need the loaded plan's id. The
 * analytics methods only copy their params into tracker events.
 */
package com.ixlato.lib.mealplans.ui.main

import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.rx.subscribeBy
import com.ixlato.lib.mealplans.analytics.MealPlansAnalyticEvent
import com.ixlato.lib.mealplans.analytics.MealPlansExpandSlotAnalyticParams
import com.ixlato.lib.mealplans.api.MealPlansRepository
import com.ixlato.lib.mealplans.api.responses.MealPlan
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2

import kotlinx.parcelize.Parcelize

import timber.log.Timber

internal class MealPlansMainViewModel(
    private val repository: MealPlansRepository,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker = DhTrackerSingleton
) : DhBaseViewModel<MealPlansMainViewModel.State>() {

    /**
     * Stays null until the first successful load. Assigning null emits nothing, so observers only
     * ever receive a loaded State.
     */
    private var state: State? = null
        private set(value) {
            field = value
            if (value != null) stateSubject.onNext(value)
        }

    /**
     * When there is [debugMealPlan], it is put in the state in place of the loaded meal plan;
     * the selected calorie level and day still come from the API
     */
    fun getMealPlan(mealPlanId: String, debugMealPlan: MealPlan? = null) {
        if (debugMealPlan != null) {
            // Loading is set false on both success and error, so it never stays on after the
            // request ends.
            onNext(loadingSubject, true)
            val mealPlanObs = repository.getMealPlan(mealPlanId)
                .compose(scheduler.scheduleSingle())
            addDisposableKt(
                mealPlanObs.subscribeBy(
                    onSuccess = { (_, selectedCalorieLevelIndex, selectedDay) ->
                        state = State(
                            debugMealPlan,
                            selectedCalorieLevelIndex,
                            selectedDay
                        )
                        onNext(loadingSubject, false)
                    },
                    onError = {
                        onNext(loadingSubject, false)
                        errorHandler.onErrorToResult(it)
                    }
                )
            )
        } else {
            onNext(loadingSubject, true)
            val mealPlanObs = repository.getMealPlan(mealPlanId)
                .compose(scheduler.scheduleSingle())
            addDisposableKt(
                mealPlanObs.subscribeBy(
                    onSuccess = { (mealPlan, selectedCalorieLevelIndex, selectedDay) ->
                        state = State(
                            mealPlan,
                            selectedCalorieLevelIndex,
                            selectedDay
                        )
                        onNext(loadingSubject, false)
                    },
                    onError = {
                        onNext(loadingSubject, false)
                        errorHandler.onErrorToResult(it)
                    }
                )
            )
        }
    }

    // region: Navigation
    fun close() = onNext(navigationSubject, MealPlansMainFragment.Close)
    // endregion

    // region: Selections
    fun onCalorieLevelIndexSelected(calorieLevelIndex: Int) {
        // Without a loaded plan there is no id, so the selection is dropped and nothing is stored.
        // On a store error, only a log entry is written and state keeps its old index.
        state?.mealPlan?.id?.let { mealPlanId ->
            repository.storeMealPlanCalorieLevelSelection(mealPlanId, calorieLevelIndex)
                .compose(scheduler.scheduleCompletable())
                .subscribe(
                    {
                        // State is read again when the store completes rather than captured
                        // earlier. For example, if a day change of 3 landed meanwhile, choosing
                        // index 2 yields a State with index 2 and day 3.
                        state = state!!.copy(selectedCalorieLevelIndex = calorieLevelIndex)
                    },
                    { error ->
                        Timber.e(error, "Error storing calorie level index selection as $calorieLevelIndex")
                    }
                )
                .also(::addDisposableKt)
        }
    }

    fun onDaySelected(day: Int) {
        // Same flow as the calorie level: nothing happens without a loaded plan, and state changes
        // only after the store completes.
        state?.mealPlan?.id?.let { mealPlanId ->
            repository.storeMealDaySelection(mealPlanId, day)
                .compose(scheduler.scheduleCompletable())
                .subscribe(
                    {
                        state = state!!.copy(selectedDay = day)
                    },
                    { error -> Timber.e(error, "Error storing day selection as $day") }
                )
                .also(::addDisposableKt)
        }
    }
    // endregion

    // region: Analytics
    fun onExpandSlotClicked(expandSlotAnalyticParams: MealPlansExpandSlotAnalyticParams) {
        // Sends the single-slot toggle event, which is the only one that carries the slot field.
        tracker.sendEvent(
            MealPlansAnalyticEvent.MealPlanToggleSlotTap(
                expandSlotAnalyticParams.mealPlanId,
                expandSlotAnalyticParams.calorieLevel,
                expandSlotAnalyticParams.day,
                expandSlotAnalyticParams.slot,
                expandSlotAnalyticParams.isExpanded
            )
        )
    }

    /**
     * Uses the same params type as a single slot, but the slot field is left out of this event.
     */
    fun onExpandAllSlotClicked(expandSlotAnalyticParams: MealPlansExpandSlotAnalyticParams) {
        tracker.sendEvent(
            MealPlansAnalyticEvent.MealPlanToggleAllSlotsTap(
                expandSlotAnalyticParams.mealPlanId,
                expandSlotAnalyticParams.calorieLevel,
                expandSlotAnalyticParams.day,
                expandSlotAnalyticParams.isExpanded
            )
        )
    }
    // endregion

    /* Models */
    @Parcelize
    data class State(
        val mealPlan: MealPlan,
        val selectedCalorieLevelIndex: Int,
        val selectedDay: Int
    ) : Parcelable, Mvvm.State
}
