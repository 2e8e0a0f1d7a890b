/*
 * Extension helpers for Android framework types. They read Parcelables from Intents and Bundles in
 * a way that works on every API level, and they animate views through height, rotation and a
 * horizontal shake. They also wire editor actions, set padding and margins one side at a time, and
 * look up resources. Each function works alone; the few links are that putEnum and getEnum share
 * an ordinal encoding, that expand and collapse use the same duration rule, and that the shorter
 * overloads pass an AccelerateInterpolator to the full versions.
 */
package com.ixlato.lib.component.utils

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.Transformation
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlato.lib.component.R
import com.ixlato.lib.component.ui.ActivityUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import timber.log.Timber

/**
 * The ArrayList constructor copies the elements, so later changes to the source collection do not
 * reach the result.
 */
fun <E> Collection<E>.toArrayList() = ArrayList(this)

/**
 * Bundle.putParcelableArrayList needs an ArrayList, so any Collection is copied into one before it
 * is stored.
 */
fun<E : Parcelable> Bundle.putParcelableList(key: String, items: Collection<E>) {
    putParcelableArrayList(key, items.toArrayList())
}

/**
 * On API 33 and above the class-typed overload is used, with the reified T supplying the class.
 * Older releases fall back to the untyped, deprecated call. A missing key gives null on both
 * paths.
 */
inline fun <reified T: Parcelable> Intent.parcelable(key: String): T? {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(key, T::class.java)
        else -> {
            @Suppress("DEPRECATION")
            getParcelableExtra(key)
        }
    }
}
inline fun <reified T: Parcelable> Bundle.parcelable(key: String): T? {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> {
            @Suppress("DEPRECATION")
            getParcelable(key)
        }
    }
}
/**
 * Unlike the single-item readers, this never returns null: an absent key gives a new empty list,
 * so callers can iterate without a null check.
 */
inline fun <reified T: Parcelable> Intent.parcelableArrayList(key: String) : ArrayList<T> {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            getParcelableArrayListExtra(key, T::class.java)?: arrayListOf()
        }
        else -> {
            @Suppress("DEPRECATION")
            return getParcelableArrayListExtra(key)?: arrayListOf()
        }
    }
}

/**
 * Same contract as the Intent version: an absent key gives an empty list, never null.
 */
inline fun <reified T: Parcelable> Bundle.parcelableArrayList(key: String) : ArrayList<T> {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            getParcelableArrayList(key, T::class.java)?: arrayListOf()
        }
        else -> {
            @Suppress("DEPRECATION")
            return getParcelableArrayList(key)?: arrayListOf()
        }
    }
}

/**
 * Below API 33 the raw Parcelable[] is narrowed with filterIsInstance, so any element that is not
 * a T is dropped rather than failing the cast. An absent key gives an empty array.
 */
inline fun <reified T: Parcelable> Intent.parcelableArrayExtra(key: String): Array<T> {
    return when{
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            getParcelableArrayExtra(key, T::class.java)?: arrayOf()
        }
        else -> {
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            getParcelableArrayExtra(key)?.filterIsInstance<T>()?.toTypedArray()?: arrayOf()
        }
    }
}

/**
 * Expands view to full height
 * @return duration of the animation
 */
fun View.expand(maxDurationMillis: Long, interpolator: Interpolator): Long {
    this.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // targetHeight is the height the content wants, taken before the layout height is forced down;
    // each animation frame scales this value.
    val targetHeight = this.measuredHeight

    // Lower the view height to 1px.
    this.layoutParams.height = 1
    // The height is set to 1px before the view is made visible, so it does not show at full height
    // for a frame before the animation starts.
    this.visibility = View.VISIBLE
    val animation = object: Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the last frame the height goes to WRAP_CONTENT rather than the measured pixels,
            // so the view can still resize if its content changes later.
            this@expand.layoutParams.height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
            this@expand.requestLayout()
        }

        override fun willChangeBounds() = true
    }

    animation.interpolator = interpolator

    // We recompute a new duration for the animation proportional to the height of
    // the view so that the speed at which the view expands or collapses is
    // roughly the same
    val duration = (targetHeight / this.context.resources.displayMetrics.density).toInt().toLong()
    // Duration is the height in dp, read as milliseconds and capped. For example, 600px at density
    // 2.0 gives 300 ms; with maxDurationMillis 200 the result is 200. A view measured at 0px gets
    // a 0 ms animation.
    animation.duration = if (duration > maxDurationMillis) maxDurationMillis else duration
    this.startAnimation(animation)

    return animation.duration
}

/**
 * Delegates with a fresh AccelerateInterpolator, so the motion starts slowly and speeds up.
 */
fun View.expand(maxDurationMillis: Long): Long = expand(maxDurationMillis, AccelerateInterpolator())

/**
 * Collapses the view
 * @param maxDurationMillis
 * @param interpolator
 * @return duration of the animation
 */
fun View.collapse(maxDurationMillis: Long, interpolator: Interpolator): Long {
    // Uses the height from the last measure pass, so the view should already have been laid out; a
    // view never measured reports 0.
    val initialHeight = this.measuredHeight
    val animation = object: Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the final frame the view becomes GONE and its layout height is set back to the
            // starting pixel value, so it keeps that size if it is shown again.
            if (interpolatedTime == 1f) {
                this@collapse.visibility = View.GONE
                this@collapse.layoutParams.height = initialHeight
            } else {
                // The height shrinks linearly with interpolated time: with initialHeight 400, time
                // 0.25 gives 400 - 100 = 300px.
                this@collapse.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                this@collapse.requestLayout()
            }
        }

        override fun willChangeBounds() = true
    }

    animation.interpolator = interpolator

    // We recompute a new duration for the animation proportional to the height of
    // the view so that the speed at which the view expands or collapses is
    // roughly the same
    val duration = (initialHeight / this.context.resources.displayMetrics.density).toInt().toLong()
    // Same dp-based duration and cap as expand, so both directions run at the same speed for the
    // same height.
    animation.duration = if (duration > maxDurationMillis) maxDurationMillis else duration
    this.startAnimation(animation)

    return animation.duration
}

fun View.collapse(maxDurationMillis: Long): Long = collapse(maxDurationMillis, AccelerateInterpolator())

/**
 * Rotates the view by the specific number of degrees
 * @param degreesToRotate - how many degrees to rotate by
 * @param rotationLock - the final value of [rotation]
 * @param durationMillis
 * @param interpolator
 */
fun View.rotate(degreesToRotate: Float, rotationLock: Float, durationMillis: Long, interpolator: Interpolator) {
    // rotationBy is relative to the current angle, so runs that overlap or are cut short could
    // leave an in-between angle. The end action sets rotation to rotationLock exactly, for example
    // rotating by 180 from 0 with a lock of 180.
    this.animate()
        .setDuration(durationMillis)
        .rotationBy(degreesToRotate)
        .setInterpolator(interpolator)
        .withEndAction { this.rotation = rotationLock }
        .start()
}

fun View.rotate(degreesToRotate: Float, rotationLock: Float, durationMillis: Long) {
    rotate(degreesToRotate, rotationLock, durationMillis, AccelerateInterpolator())
}

fun Context.getDrawableAttr(drawableAttr: Int): Drawable = DhUtils.getDrawableFromAttrs(this, drawableAttr)

/**
 * Sets the action for when the done key is hit
 * Checks the keyboard input actions Go, Search, Send, Next and Done
 */
fun EditText.onSubmit(func: () -> Unit) {
    // IME_ACTION_NEXT counts as a submit here, so on a field with a next action func runs instead
    // of focus moving on.
    this.setOnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            EditorInfo.IME_ACTION_GO,
            EditorInfo.IME_ACTION_SEARCH,
            EditorInfo.IME_ACTION_SEND,
            EditorInfo.IME_ACTION_NEXT,
            EditorInfo.IME_ACTION_DONE -> func()
        }
        // The listener returns true for every action id, including ones not listed, so the default
        // editor handling is skipped for all of them.
        true
    }
}

fun EditText.onSubmitReturn(func: (String) -> Unit) {
    // The callback gets the text with surrounding whitespace trimmed, taken when the action fires.
    this.onSubmit { func(this.text.toString().trim()) }
}

fun View?.setViewVisibility(show: Boolean){
    DhUtils.setViewVisibility(this,show)
}

fun TextView.asText(): String = this.text.toString().trim()

/**
 * The cursor goes to the length of the trimmed text, so for "ab  " it lands at index 2, before the
 * trailing spaces.
 */
fun EditText.setSelectionEnd() = this.setSelection(this.asText().length)

fun TextView.setTextAppearanceCompat(textAppearanceResId: Int) {
    // The single-argument setTextAppearance exists from API 23; older releases need the deprecated
    // overload that takes a Context.
    if (DhUtils.isMarshmallowOrGreater()) {
        setTextAppearance(textAppearanceResId)
    } else {
        setTextAppearance(context, textAppearanceResId)
    }
}

@Suppress("unused")
fun DialogFragment.showAllowingStateLoss(fragmentManager: FragmentManager, tag: String) {
    // commitAllowingStateLoss lets the dialog be added even after the host has saved its state; if
    // that state is later restored, this add is not part of it.
    val ft = fragmentManager.beginTransaction()
    ft.add(this, tag)
    ft.commitAllowingStateLoss()
}

/**
 * reified T is needed because building an Array<T> requires the element class at runtime.
 */
inline fun <reified T : Any> List<T>.toArray(): Array<T> = Array(size) { get(it) }

fun <T : InputFilter> EditText.addInputFilters(vararg newFilters: T) {
    val currentFilters = this.filters.toMutableList<InputFilter>()
    for (filter in newFilters) {
        // Each new filter is inserted at index 0, so new filters end up ahead of existing ones in
        // reverse argument order: adding (a, b) to [x] gives [b, a, x].
        currentFilters.add(0, filter)
    }
    this.filters = currentFilters.toArray()
}

inline fun <reified T : Enum<T>> Bundle.getEnum(key: String): T? {
    // putEnum stores the ordinal and uses -1 for null, so any negative value is read back as null.
    val value = this.getInt(key, -1)

    // The ordinal indexes the current constant list, so reordering the enum's constants changes
    // which value a stored Bundle maps to.
    return if (value < 0) null else enumValues<T>()[value]
}

fun <T : Enum<T>> Bundle.putEnum(key: String, value: T?) {
    // -1 marks a null enum; getEnum turns any negative value back into null.
    this.putInt(key, value?.ordinal ?: -1)
}

fun String.returnUrlMediaType(): String {
    // Returns the text after the last dot, or the whole string if there is no dot: "a/b.png" gives
    // "png" and "x.png?v=1" gives "png?v=1".
    return this.split(".").last()
}

fun Intent.launchActivityOrError(context: Context, view: View? = null): Boolean {
    return if (DhUtils.isIntentAvailable(context, this)) {
        // With a view, the launch goes through ActivityUtils.startActivity with that view; a null
        // view falls through to context.startActivity.
        view?.run {
            ActivityUtils.startActivity(context, this, this@launchActivityOrError)
        }?: context.startActivity(this)
        true
    } else {
        // When no activity can handle the intent, a short toast is shown and false is returned, so
        // the caller can react.
        Toast.makeText(context, R.string.dh_intent_not_found_error, Toast.LENGTH_SHORT).show()
        false
    }
}

/**
 * Sets the start and end padding of a View to one value and the top and bottom padding to another
 * @param horizontalPadding the dimension in pixels. If null, the field will not be set
 * @param verticalPadding the dimension in pixels. If null, the field will not be set
 */
@Suppress("unused")
@UiThread
fun View.setPaddingExplicitly(horizontalPadding: Int? = null,
                              verticalPadding: Int? = null) {
    // Start and end share one value, and top and bottom share the other; a null pair keeps the
    // view's current padding on those sides.
    setPaddingExplicitly(
        startPaddingPx = horizontalPadding,
        topPaddingPx = verticalPadding,
        endPaddingPx = horizontalPadding,
        bottomPaddingPx = verticalPadding,
    )
}

/**
 * Sets the padding of a View while preserving existing values that were not set
 * @param startPaddingPx the actual dimension in pixels. If null, the field will not be set
 * @param endPaddingPx the actual dimension in pixels. If null, the field will not be set
 */
@Suppress("unused")
@UiThread
fun View.setPaddingExplicitly(startPaddingPx: Int? = null,
                              topPaddingPx: Int? = null,
                              endPaddingPx: Int? = null,
                              bottomPaddingPx: Int? = null) {
    // Each null argument is replaced by the view's current padding on that side, so only the sides
    // given are changed.
    setPadding(
        startPaddingPx ?: this.paddingStart,
        topPaddingPx ?: this.paddingTop,
        endPaddingPx ?: this.paddingEnd,
        bottomPaddingPx ?: this.paddingBottom
    )
}

/**
 * @see setMarginsExplicitly
 *
 * Sets the start and end margins of a view to one value and the top and bottom margins to another
 */
@Suppress("unused")
@UiThread
fun View.setMarginsExplicitly(startEnd: Int? = null, topBottom: Int? = null) {
    // Start and end share one value, and top and bottom share the other; null keeps what is
    // already set.
    setMarginsExplicitly(startEnd, topBottom, startEnd, topBottom)
}

/**
 * Sets the margins of a View while preserving existing values that were not set
 * @param start the margin for the field, in pixels
 * @param end the margin for the field, in pixels
 */
@UiThread
fun View.setMarginsExplicitly(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    // Views whose layout params are not MarginLayoutParams fall back to 0 for any side not given.
    val marginParams: ViewGroup.MarginLayoutParams? = layoutParams as? ViewGroup.MarginLayoutParams
    val explicitStart = start ?: marginParams?.leftMargin ?: 0
    val explicitEnd = end ?: marginParams?.rightMargin ?: 0
    val explicitTop = top ?: marginParams?.topMargin ?: 0
    val explicitBottom = bottom ?: marginParams?.bottomMargin ?: 0
    // Every branch sets the same margins and assigns layoutParams back to the view, which makes it
    // lay out again. A params type outside this list is left unchanged and only logged.
    when (val lp = layoutParams) {
        is AppBarLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is ConstraintLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is CollapsingToolbarLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is CoordinatorLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is DrawerLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is FrameLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is GridLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is LinearLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is RadioGroup.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is RecyclerView.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is RelativeLayout.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        is Toolbar.LayoutParams -> {
            lp.setMargins(explicitStart, explicitTop, explicitEnd, explicitBottom)
            layoutParams = lp
        }
        else -> {
            Timber.d("Unable to programmatically set margins for button with LayoutParams of $lp")
        }
    }
}

fun WebView.loadHtml(htmlData: String) {
    // The MIME type and encoding are passed as fixed strings, so the data is always treated as
    // UTF-8 HTML.
    loadData(htmlData, "text/html", "UTF-8")
}

/**
 * The default delta is the small padding dimension in whole pixels. The view swings left and right
 * by delta, six times, between time fractions 0.10 and 0.90, and starts and ends at a translation
 * of 0.
 */
fun View.shake(delta: Int = this.context.resources.getDimensionPixelOffset(R.dimen.dh_padding_small)) {
    val animator = ObjectAnimator.ofPropertyValuesHolder(
        this,
        PropertyValuesHolder.ofKeyframe(
            View.TRANSLATION_X,
            Keyframe.ofFloat(0f, 0f),
            Keyframe.ofFloat(0.10f, -delta.toFloat()),
            Keyframe.ofFloat(0.26f, delta.toFloat()),
            Keyframe.ofFloat(0.42f, -delta.toFloat()),
            Keyframe.ofFloat(0.58f, delta.toFloat()),
            Keyframe.ofFloat(0.74f, -delta.toFloat()),
            Keyframe.ofFloat(0.90f, delta.toFloat()),
            Keyframe.ofFloat(1.0f, 0f)
        )
    )
    // The whole shake lasts 500 ms, so each swing takes about 80 ms.
    animator.duration = 500
    animator.start()
}

@UiThread
fun TextView.setTextSizeFromDimension(@DimenRes resId: Int, unit: Int = 0) {
    // getDimension already returns pixels, and the default unit 0 is TypedValue.COMPLEX_UNIT_PX,
    // so by default the size is applied without scaling it again.
    setTextSize(unit, this.getDimension(resId))
}

@UiThread
fun View.dpToPx(@DimenRes resId: Int) = DhUtils.dpToPx(this.getDimension(resId), this.context)

/**
 * Resources.getDimension returns a float in pixels for the current display, so fractions are kept;
 * nothing is rounded here.
 */
@UiThread
fun View.getDimension(@DimenRes resId: Int) = this.context.resources.getDimension(resId)

/**
 * Get a color value associated with a particular resource ID.
 *
 * @param colorRes the resource id
 * @return The activity's color mapped to the resource id.
 */
@Suppress("DEPRECATION")
@ColorInt fun Activity.getCompatColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * Get a color value associated with a particular resource ID.
 *
 * @param colorRes the resource id
 * @return The color mapped to the resource id.
 */
@Suppress("DEPRECATION")
@ColorInt fun Fragment.getCompatColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(context!!, colorRes)

/**
 * Gets a drawable associated with a particular resource ID.
 *
 * @param drawableRes the resource id
 * @return the activity's drawable
 */
fun Activity.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? =
    ContextCompat.getDrawable(this, drawableRes)

/**
 * Gets a drawable associated with a particular resource ID.
 *
 * @param drawableRes the resource id
 * @return the drawable
 */
fun Fragment.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? =
    ContextCompat.getDrawable(context!!, drawableRes)
