package com.ixlato.lib.wayfinding.ui.path

import android.content.Context
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.wayfinding.R
import com.ixlato.lib.wayfinding.WayfindingProvider
import com.ixlato.lib.wayfinding.api.WayfindingRepository
import com.ixlato.lib.wayfinding.api.response.Path
import com.ixlato.lib.wayfinding.api.response.UiLabel
import com.ixlato.lib.wayfinding.api.response.getText
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectedResult
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber
import java.util.Locale
import kotlin.math.abs

/**
 *  Converts API data to view data
 */
class WayfindingPathViewModel constructor(
    private val repository: WayfindingRepository,
    provider: WayfindingProvider,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker = DhTrackerSingleton
) : DhBaseViewModel<WayfindingPathViewModel.State>() {

    /**
     * Holds the last loaded or paged state. getPath reuses it instead of calling the repository
     * again, and onPathPaged builds each new page from it. It stays null until the first zip
     * emits.
     */
    private var currentState: State? = null
    /**
     * The label ids are read from the provider once, at construction; toScreenStrings looks each
     * one up in the fetched label list.
     */
    private val uiLabelIds: WayfindingProvider.UiLabelIds = provider.uiLabelIds
    /**
     * Holds one length per path step, as a double, with a missing length stored as 0.0. It is
     * assigned inside the zip before the state is built, and onPathPaged uses its size as the
     * upper bound for the target page.
     */
    private lateinit var stepDuration: List<Double>

    fun getPath(
        buildingId: Int,
        start: WayfindingSelectedResult,
        end: WayfindingSelectedResult,
        avoidStairs: Boolean
    ) {
        // Only the first call fetches. Later calls re-emit the cached state with its current page,
        // and their arguments are ignored.
        if (currentState == null) {
            // The loading flag turns on before both requests start and turns off in both the
            // success and the error consumer.
            onNext(loadingSubject, true)
            // zip pairs the first label list with the first path result. If either source fails,
            // the error consumer runs and nothing is cached.
            val disposable: Disposable =
                Observable.zip(
                    repository.getUiLabels(buildingId),
                    repository.getPath(
                        buildingId,
                        start.apiId,
                        end.apiId,
                        avoidStairs
                    ),
                    BiFunction { uiLabels: List<UiLabel>, result: Path ->
                        stepDuration = result.data?.map { it.pathLength?.times(1.0) ?: 0.0 }
                            ?: emptyList()
                        // A freshly loaded state always starts on page 0. For example, steps with
                        // lengths 40, null and 25 give stepDuration [40.0, 0.0, 25.0].
                        val state = State(
                            currentPage = 0,
                            screenStrings = uiLabels.toScreenStrings(),
                            path = result
                        )
                        // The state is cached inside the zip function, so currentState is already
                        // set before the subscriber receives it.
                        currentState = state
                        state
                    })
                    .compose(scheduler.schedule())
                    .subscribe(
                        { result ->
                            stateSubject.onNext(result)
                            onNext(loadingSubject, false)
                        },
                        { t ->
                            displayError(errorHandler, t)
                            onNext(loadingSubject, false)
                        })
            // The subscription is handed to addToDisposables so it is tracked with the view
            // model's other subscriptions.
            addToDisposables(disposable)
        } else {
            currentState?.let { stateSubject.onNext(it) }
        }
    }

    fun onInstructionDialogDismissed() {
        tracker.sendEvent(WayfindingPathAnalyticEvent.WayfindingIntroDismissed)
    }

    /**
     * pageChange is the target page index, not a delta. Comparing it with the current page picks
     * the forward or back event, and a call for the same page returns early without emitting a
     * state.
     */
    fun onPathPaged(pageChange: Int) {
        // With no cached state, the Int.MAX_VALUE and Int.MIN_VALUE fallbacks make both
        // comparisons false, so the call returns without doing anything.
        when {
            (currentState?.currentPage ?: Int.MAX_VALUE) < pageChange -> {
                tracker.sendEvent(WayfindingPathAnalyticEvent.WayfindingNavForward)
            }
            (currentState?.currentPage ?: Int.MIN_VALUE) > pageChange -> {
                tracker.sendEvent(WayfindingPathAnalyticEvent.WayfindingNavBack)
            }
            else -> {
                return
            }
        }
        //Out of bounds handling
        if (pageChange > stepDuration.size) {
            // This check is reached after the forward or back event has been sent. With three
            // steps, page 4 is rejected here and the state is unchanged, while page 3 passes.
            Timber.d("Step size is too large")
            return
        }

        // The fallback is Int.MAX_VALUE - 1, because subtraction binds tighter than ?:. With a
        // cached state, this condition matches when the target equals pageCount.
        if (pageChange == currentState?.pageCount ?: Int.MAX_VALUE - 1) {
            tracker.sendEvent(WayfindingPathAnalyticEvent.WayfindingEndViewed)
        }

        // copy keeps the strings and the path and changes only the page, so pathStep, progress and
        // the other derived fields are recomputed for the new page before it is emitted.
        currentState?.let { state ->
            val newState: State = state.copy(currentPage = pageChange)
            currentState = newState
            stateSubject.onNext(newState)
            // This matches when the new page is pageCount - 1, for example page 2 of three steps.
            if (newState.isOnLastPage) {
                tracker.sendEvent(WayfindingPathAnalyticEvent.WayfindingEndViewed)
            }
        }
    }

    /**
     * Each field is the text of the label with the provider's id. nextSwipeReplaceText comes
     * straight from the provider ids rather than from the labels, and is later used as a regex
     * pattern.
     */
    private fun List<UiLabel>.toScreenStrings(): State.ScreenStrings {
        return State.ScreenStrings(
            readyToStart = this.getText(uiLabelIds.readyToStartId),
            startInstruction = this.getText(uiLabelIds.startInstructionId),
            start = this.getText(uiLabelIds.startId),
            from = this.getText(uiLabelIds.fromId),
            to = this.getText(uiLabelIds.toId),
            onLeft = this.getText(uiLabelIds.onLeftId),
            onRight = this.getText(uiLabelIds.onRightId),
            straightAhead = this.getText(uiLabelIds.straightAheadId),
            approachingDestination = this.getText(uiLabelIds.approachingDestinationId),
            firstNextSwipeFt = this.getText(uiLabelIds.firstNextSwipeFtId),
            nextSwipeFt = this.getText(uiLabelIds.nextSwipeFtId),
            nextSwipeReplaceText = uiLabelIds.nextSwipeReplaceText
        )
    }

    fun onDoneClicked() {
        tracker.sendEvent(WayfindingPathAnalyticEvent.TapWayfindingPathDone)
        onNext(navigationSubject, WayfindingPathFragment.FlowPopFragment)
    }

    fun onResetClicked() {
        // Reset goes through onPathPaged, so moving back to page 0 also sends the back event. When
        // already on page 0, paging does nothing and only the reset event is sent.
        onPathPaged(0)
        tracker.sendEvent(WayfindingPathAnalyticEvent.TapWayfindingPathReset)
    }

    /**
     * Only the constructor properties are parcelled. Every field marked IgnoredOnParcel is
     * recomputed from them whenever an instance is built, by copy or by unparcelling.
     */
    @Parcelize
    @Keep
    data class State constructor(
        val currentPage: Int = 0,
        val screenStrings: ScreenStrings,
        val path: Path
    ) : Mvvm.State {

        /**
         * This is null when the page index lies outside the steps or the path has no data.
         */
        @IgnoredOnParcel
        val pathStep = path.data?.getOrNull(currentPage)
        @IgnoredOnParcel
        val pageCount = path.data?.size ?: 0
        /**
         * Both this flag and isOnLastPage are false for an empty path, so a path with no steps is
         * neither on its first nor on its last page.
         */
        @IgnoredOnParcel
        val isOnFirstPage = currentPage == 0 && pageCount > 0
        @IgnoredOnParcel
        val isOnLastPage = currentPage == pageCount - 1 && pageCount > 0
        /**
         * This is the fraction of the total path length walked before the current page. For
         * lengths 10, 30 and 60 on page 1, completed is 10 and total is 100, giving 0.1; the first
         * page is fixed at 0 and the last at 1.
         */
        @IgnoredOnParcel
        val progress: Float = when {
            isOnLastPage -> 1f
            isOnFirstPage -> 0f
            else -> {
                val total =
                    path.data?.mapNotNull { it.pathLength }?.sum() ?: 0
                val amountCompleted =
                    path.data?.take(currentPage)?.mapNotNull { it.pathLength }?.sum() ?: 0
                if (total == 0) 0f else amountCompleted / total.toFloat()
            }
        }
        @IgnoredOnParcel
        private val isPenultimatePage: Boolean
            get() = currentPage == pageCount - 2 && pageCount > 0
        /**
         * There is one loader per step, in step order, so list indices line up with currentPage.
         */
        @IgnoredOnParcel
        val photoLoaderList: List<PhotoLoader> =
            path.data?.map { PhotoLoader(picture = it.photo, icon = it.icon) } ?: emptyList()
        /**
         * This is true when the page's distance text was replaced by the approaching-destination
         * label. It is computed once, at construction, from the pathLengthString getter.
         */
        @IgnoredOnParcel
        val isApproachingDestination: Boolean =
            pathLengthString == screenStrings.approachingDestination && pageCount > 0


        /***
         * Determines if we should display "Approaching Destination" rather than some feet of walking
         */
        private fun isFinalSteps(stepIndex: Int, stepCount: Int): Boolean {
            // The caller passes currentPage + 1 and pageCount. With pageCount 5, currentPage 2 and
            // 3 return true, while currentPage 4 gives a difference of 0 and returns false.
            return abs(stepIndex - stepCount) <= 2 && stepIndex - stepCount != 0
        }

        @IgnoredOnParcel
        private val pathLengthString: String?
            get() {
                // A missing length becomes -1, so the first branch returns null for missing and
                // non-positive lengths alike.
                val pathLength = pathStep?.pathLength ?: -1
                val isFinalSteps = isFinalSteps(currentPage + 1, pageCount)
                return when {
                    pathLength <= 0 -> {
                        Timber.d("Error getting path length string")
                        null
                    }
                    // The first page uses the first-swipe template, with the distance substituted
                    // for the pattern.
                    isOnFirstPage -> {
                        screenStrings.getFirstNextSwipeFt(pathLength)
                    }
                    // Middle pages near the end show the approaching-destination label in place of
                    // a distance, and the last page falls through to null.
                    !isOnFirstPage && !isOnLastPage -> {
                        when (isFinalSteps) {
                            true -> screenStrings.approachingDestination
                            false -> screenStrings.getNextSwipeFt(pathLength)
                        }
                    }
                    !isOnLastPage -> {
                        screenStrings.getNextSwipeFt(pathLength)
                    }
                    else -> null
                }
            }

        /**
         * If we have reaching destination, we need to provide step directions like "Turn left"
         */
        @IgnoredOnParcel
        val stepDirectionWording: String?
            get() {
                // This appends a direction word only on the second-to-last page, and only when
                // that page shows the approaching-destination label. English and Spanish keywords
                // are checked in the order straight, left, right, so "straight then left" yields
                // straightAhead; when nothing matches, an empty string is appended after the
                // space.
                return if (isApproachingDestination && isPenultimatePage) {
                    val instruction: String? = pathStep?.instruction
                    val direction = when {
                        instruction?.contains("straight", ignoreCase = true) == true -> {
                            screenStrings.straightAhead
                        }
                        instruction?.contains(STRAIGHT_ES, ignoreCase = true) == true -> {
                            screenStrings.straightAhead
                        }
                        instruction?.contains("left", ignoreCase = true) == true -> {
                            screenStrings.onLeft
                        }
                        instruction?.contains(LEFT_ES, ignoreCase = true) == true -> {
                            screenStrings.onLeft
                        }
                        instruction?.contains("right", ignoreCase = true) == true -> {
                            screenStrings.onRight
                        }
                        instruction?.contains(RIGHT_ES, ignoreCase = true) == true -> {
                            screenStrings.onRight
                        }
                        else -> ""
                    }
                    "$pathLengthString $direction"
                } else {
                    pathLengthString
                }
            }

        /**
         * This builds the from line, a newline and then the to line, tinting each label and its
         * colon with dh_color_primary. A null label is skipped, but the names are always appended.
         */
        fun getSubtitle(
            startName: String,
            endName: String,
            context: Context
        ): SpannableStringBuilder {
            val sb = SpannableStringBuilder()

            val orange = ContextCompat.getColor(context, R.color.dh_color_primary)

            screenStrings.from?.let {
                // Only the first character is upper-cased, with the root locale, so "from" becomes
                // "From". An empty label stays empty but still gets ": ".
                val s: String = if (it.isNotEmpty()) {
                    val one = it.substring(0, 1)
                    val head = one.uppercase(Locale.ROOT)
                    head + it.substring(1)
                } else {
                    it
                }
                val fcs = ForegroundColorSpan(orange)
                var start = sb.length
                sb.append("$s: ")
                // The span covers only the label and its ": ", so the name appended afterwards
                // keeps the default color.
                sb.setSpan(fcs, start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            sb.append(" $startName" + "\n")

            screenStrings.to?.let {
                val s: String = if (it.isNotEmpty()) {
                    val one = it.substring(0, 1)
                    val head = one.uppercase(Locale.ROOT)
                    head + it.substring(1)
                } else {
                    it
                }
                val fcs = ForegroundColorSpan(orange)
                val start = sb.length
                sb.append("$s: ")
                sb.setSpan(fcs, start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            sb.append(" $endName")
            return sb
        }

        @Parcelize
        @Keep
        data class ScreenStrings(
            val readyToStart: String? = null,
            val startInstruction: String? = null,
            val start: String? = null,
            val from: String? = null,
            val to: String? = null,
            val onRight: String? = null,
            val onLeft: String? = null,
            val straightAhead: String? = null,
            val approachingDestination: String? = null,
            private val firstNextSwipeFt: String? = null,
            private val nextSwipeFt: String? = null,
            private val nextSwipeReplaceText: String
        ) : Parcelable {
            /**
             * nextSwipeReplaceText is compiled as a regex, and every match is replaced by the
             * decimal distance. For example, template "Swipe X ft" with pattern "X" and distance
             * 40 gives "Swipe 40 ft"; a null template returns null.
             */
            fun getFirstNextSwipeFt(distance: Int): String? {
                val dist = "$distance"
                return firstNextSwipeFt?.replace(
                    Regex(nextSwipeReplaceText),
                    dist
                )
            }

            fun getNextSwipeFt(distance: Int): String? {
                val dist = "$distance"
                return nextSwipeFt?.replace(Regex(nextSwipeReplaceText), dist)
            }

            companion object {
                /**
                 * Every label here is null, so both template getters return null.
                 */
                @IgnoredOnParcel
                val EMPTY =
                    ScreenStrings(nextSwipeReplaceText = "")
            }
        }

        @Keep
        data class PhotoLoader(val picture: String?, val icon: String?)
    }

    /**
     * These keywords are matched case-insensitively against step instructions in
     * stepDirectionWording.
     */
    companion object {
        private const val LEFT_ES = "izquierda"
        private const val LEFT_EN = "left"
        private const val RIGHT_ES = "derecha"
        private const val RIGHT_EN = "right"
        private const val STRAIGHT_ES = "recto"
        private const val STRAIGHT_EN = "straight"
    }
}
