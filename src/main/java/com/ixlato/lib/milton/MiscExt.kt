/*
 * Collects small extension helpers for Rx streams, relays, null-guarded calls, Compose theming,
 * screen analytics, Bundle conversion and list reordering. The helpers share no state and can be
 * called in any order. The two trackScreen functions register a screen with a DhTracker. Each
 * sends the Bundle to Firebase as it is and sends its string form from getStringifiedMap as the
 * Duet data.
 */
package com.ixlato.lib.milton

import android.os.Bundle
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.annotations.CheckReturnValue
import java.util.concurrent.TimeUnit
import timber.log.Timber

//
//      Extensions
//

private const val DividerAlpha = 0.12f

/**
 * Debounces each item by [debounceDelay] ms when [debounceCondition] holds for it,
 * otherwise by [delayOnConditionFalse] ms, timed on [scheduler].
 */
@CheckReturnValue
fun <T> Observable<T>.debounceWithCondition(
    debounceCondition: (T) -> Boolean,
    debounceDelay: Long,
    delayOnConditionFalse: Long = 0,
    scheduler: Scheduler,
): Observable<T> = debounce { t ->
    Observable.timer(
        if (debounceCondition(t)) debounceDelay else delayOnConditionFalse,
        TimeUnit.MILLISECONDS,
        scheduler,
    )
}

/**
 * Reads the relay's current value, applies the transform and pushes the result. If the relay holds
 * no value yet, nothing is emitted and a warning is logged instead.
 */
fun <T : Any> BehaviorRelay<T>.update(newValue: T.() -> T) {
    this.value?.let {
        accept(it.newValue())
    } ?: Timber.w("Unable to update value, current value is null for BehaviorRelay $this")
}

/**
 * Returns null without running block when input is null, so a null result can mean either a null
 * input or a null result from block.
 */
fun <T1 : Any, T2, R> T1.withLet(input: T2?, block: (T1, T2) -> R): R? = if (input != null) {
    block(this, input)
} else {
    null
}

@Composable
fun <T1 : Any, T2, R> T1.withLetCompose(input: T2?, block: @Composable (T1, T2) -> R): R? = if (input != null) {
    block(this, input)
} else {
    null
}

fun <T> T?.withNotNull(action: (T) -> Unit) {
    if (this != null) {
        action(this)
    }
}

val Colors.divider: Color
    /**
     * Uses onSurface from the current MaterialTheme at 12% alpha.
     */
    @Composable get() = MaterialTheme.colors.onSurface.copy(alpha = DividerAlpha)

//
//      Fragment Extensions
//
inline fun <reified Frag : DhBaseFragment> Frag.trackScreen(
    analyticName: String,
    analyticBundle: Bundle? = null,
    dhTracker: DhTracker = DhTrackerSingleton,
) {
    dhTracker.startTrackingScreen(
        requireActivity(),
        object : DhTracker.Screen<Frag>(Frag::class.java) {
            override val duetName = analyticName
            override val duetData: String? = analyticBundle.getStringifiedMap()
            override val firebaseData: Bundle? = analyticBundle
        },
    )
}

fun BottomSheetDialogFragment.trackScreen(
    analyticName: String,
    analyticBundle: Bundle? = null,
    dhTracker: DhTracker = DhTrackerSingleton,
) {
    dhTracker.startTrackingScreen(
        requireActivity(),
        object : DhTracker.Screen<BottomSheetDialogFragment>(BottomSheetDialogFragment::class.java) {
            override val duetName = analyticName
            override val duetData: String? = analyticBundle.getStringifiedMap()
            override val firebaseData: Bundle? = analyticBundle
        },
    )
}

/**
 * An empty map gives null rather than an empty Bundle.
 */
fun Map<String, String>.toBundle(): Bundle? = if (isEmpty()) {
    null
} else {
    Bundle().also {
        for ((key, value) in this) {
            it.putString(key, value)
        }
    }
}

/**
 * A null bundle gives null and an empty one gives an empty string. For example, a=1 and b="x"
 * become {"a":1,"b":"x"}, with numbers left unquoted and null values written as "".
 */
/** The same as [Bundle.getStringifiedMap], in the plain-function form many analytics classes call. */
@JvmName("stringifiedMapOf")
fun getStringifiedMap(bundle: Bundle?): String? = bundle.getStringifiedMap()

fun Bundle?.getStringifiedMap(): String? = this?.run {
    if (isEmpty) {
        ""
    } else {
        var jsonString = ""

        keySet().forEach { key ->
            val formattedValue = when (val value = get(key)) {
                null -> {
                    "\"\""
                }
                is Int, is Long, is Double, is Float -> {
                    value
                }
                else -> {
                    "\"$value\"".replace("\n", "\\n").trim()
                }
            }

            // trimIndent strips the raw string's indentation and its blank first and last lines,
            // so only the new comma-led pair is appended.
            jsonString = """
                    $jsonString,"$key":$formattedValue
                    """.trimIndent()
        }
        "{${jsonString.removePrefix(",")}}"
    }
}

/**
 * For each sortList entry, the first remaining item whose key matches is moved into the result.
 * Items keyed a,b,c sorted by [c,a] give [c,a]. Leftover b is dropped unless the handler receives
 * it along with the result list.
 */
fun <T, U> List<T>.matchSort(
    sortList: List<U>,
    transformForMatch: T.() -> U,
    handleUnmatchedItems: ((MutableList<T>, List<T>) -> Unit)? = null
): List<T> {
    val fullList = this.toMutableList()
    return buildList {
        sortList.forEach { sorter ->
            fullList.firstOrNull { transformForMatch(it) == sorter }?.let {
                add(it)
                fullList.remove(it)
            }
        }
        if (fullList.isNotEmpty() && handleUnmatchedItems != null) {
            handleUnmatchedItems(this, fullList)
        }
    }
}

fun <T> MutableList<T>.swap(fromIndex: Int, toIndex: Int) {
    // Does nothing when either index is at or past size, or when both indices are equal.
    if (fromIndex < size && toIndex < size && fromIndex != toIndex) {
        val tmp = get(fromIndex)
        set(fromIndex, get(toIndex))
        set(toIndex, tmp)
    }
}

/**
 * Keeps the first-seen order of keys and the order of items inside each group, so [1,2,3,4] split
 * by parity gives [[1,3],[2,4]].
 */
inline fun <T> List<T>.splitBy(splitOp: (T) -> Any?): List<List<T>> = groupBy {
    splitOp(it)
}.values.toList()
