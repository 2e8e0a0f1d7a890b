/*
 * Defines the kinds of loading indicator and how each is inserted into, shown in and hidden from a
 * container ViewGroup. Callers run add, then show or hide. View-based types inflate their layout
 * once into a FrameLayout or RelativeLayout, find it again by id, and toggle its visibility.
 * BlockingDialog instead shows and dismisses a tagged dialog fragment through the activity's
 * fragment manager. SwipeRefresh only turns off an existing SwipeRefreshLayout.
 */
package com.ixlato.lib.loading

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlato.lib.loading.dialog.LoadingDialogFragmentCompat
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar

sealed class LoadingType {
    abstract fun isContentLevel(): Boolean
    abstract fun show(container: ViewGroup)
    abstract fun hide(container: ViewGroup)
    /**
     * For the view-based types, add must run before show or hide, because those two do nothing
     * when their view is absent.
     */
    abstract fun add(container: ViewGroup)

    /**
     * Being a plain abstract class, it can be subclassed outside this file, unlike LoadingType
     * itself; subclasses must implement all four members.
     */
    abstract class Custom : LoadingType()

    object SwipeRefresh : LoadingType() {
        // show and add do nothing, so this type only ever turns an existing refresh spinner off.
        override fun show(container: ViewGroup) {
        }

        override fun hide(container: ViewGroup) {
            getView(container)?.apply {
                this.isRefreshing = false
            }
        }

        // Looks only at direct children of the container and returns the first SwipeRefreshLayout.
        // A nested one is not found, and hide then does nothing.
        private fun getView(container: ViewGroup): SwipeRefreshLayout? {
            (0 until container.childCount).map {
                container.getChildAt(it)
            }.forEach {
                if (it is SwipeRefreshLayout) {
                    return it
                }
            }
            return null
        }

        override fun add(container: ViewGroup) {
        }

        override fun isContentLevel() = true
    }

    /**
     * All three view methods are empty, so passing it to showLoadingExt changes no view.
     */
    object ToolbarLoading : LoadingType() {
        override fun isContentLevel() = false

        override fun show(container: ViewGroup) {
        }

        override fun hide(container: ViewGroup) {
        }

        override fun add(container: ViewGroup) {
        }


    }

    /**
     * The dialog text comes from text when it is non-null, otherwise from textResId. The secondary
     * constructors set exactly one of them.
     */
    class BlockingDialog(
        private val textResId: Int,
        private val text: String?,
        private val cancelable: Boolean
    ) : LoadingType() {

        @JvmOverloads
        constructor(textResId: Int, cancelable: Boolean = false) : this(textResId, null, cancelable)

        @JvmOverloads
        constructor(text: String, cancelable: Boolean = false) : this(0, text, cancelable)

        override fun isContentLevel() = false

        /**
         * Only one dialog is shown per activity. An added fragment with the shared tag suppresses
         * a second show, even one from another BlockingDialog instance with different text.
         */
        override fun show(container: ViewGroup) {
            val fragment = getDialogFragment(container)
            if (fragment == null || !fragment.isAdded) {
                showDialog(container)
            }
        }

        override fun hide(container: ViewGroup) {
            getDialogFragment(container)?.takeIf { it.isAdded }?.apply {
                // Dismissing while allowing state loss avoids an exception when hide runs after
                // the activity has saved its state.
                dismissAllowingStateLoss()
            }
        }

        override fun add(container: ViewGroup) {
        }

        private fun getDialogFragment(viewGroup: ViewGroup): LoadingDialogFragmentCompat? {
            // Looks the dialog up by the fixed tag; the nullable cast yields null when no fragment
            // carries that tag.
            return getFragmentManager(viewGroup).findFragmentByTag(DIALOG_TAGS) as LoadingDialogFragmentCompat?
        }

        private fun showDialog(viewGroup: ViewGroup) {
            val text = this.text ?: viewGroup.context.getString(textResId)
            LoadingDialogFragmentCompat
                .newInstance(text, cancelable)
                .show(getFragmentManager(viewGroup), DIALOG_TAGS)
        }

        private fun getFragmentManager(viewGroup: ViewGroup): FragmentManager {
            // Precondition: the container's context must be an AppCompatActivity itself. Any other
            // context, including a wrapper around one, makes this cast throw ClassCastException.
            return (viewGroup.context as AppCompatActivity).supportFragmentManager
        }

        companion object {
            /**
             * Shared by every BlockingDialog, which is what lets hide find a dialog that another
             * instance showed.
             */
            private const val DIALOG_TAGS = "LoadingDialogFragmentCompat"
        }
    }

    object IndeterminateCircleFullTranslucentContent : BaseIndeterminateCircleFullTranslucent() {
        override fun isContentLevel() = true
    }

    object IndeterminateCircleFullTranslucentActivity : BaseIndeterminateCircleFullTranslucent() {
        override fun isContentLevel() = false
    }

    object IndeterminateCircleFullContent : BaseIndeterminateCircleFull() {
        override fun isContentLevel() = true
    }

    object IndeterminateCircleFullActivity : BaseIndeterminateCircleFull() {
        override fun isContentLevel() = false
    }

    /**
     * Each base fixes the layout to inflate and the id used to find it later. The four objects
     * above differ only in that choice and in isContentLevel.
     */
    abstract class BaseIndeterminateCircleFullTranslucent : BaseIndeterminateCircleBlocking(
        R.layout.dh_loading_view_indeterminate_circle_full_translucent,
        R.id.dhLoadingViewIndeterminateCircleFullTranslucentLayout
    )

    abstract class BaseIndeterminateCircleFull : BaseIndeterminateCircleBlocking(
        R.layout.dh_loading_view_indeterminate_circle_full,
        R.id.dhLoadingViewIndeterminateCircleFullLayout
    )

    abstract class BaseIndeterminateCircleBlocking(
        private val layoutResId: Int,
        private val barViewResId: Int
    ) : LoadingType() {
        override fun show(container: ViewGroup) {
            getView(container)?.apply {
                if (visibility == View.VISIBLE) return
                visibility = View.VISIBLE
            }
        }

        override fun hide(container: ViewGroup) {
            getView(container)?.apply {
                // GONE takes the overlay out of layout, whereas the bars use INVISIBLE and keep
                // their space.
                visibility = View.GONE
            }
        }

        override fun add(container: ViewGroup) {
            // The id lookup makes add idempotent: a second call finds the inflated view and
            // inserts nothing. The view carrying barViewResId must be a FrameLayout to match
            // getView's return type.
            if (getView(container) == null) {
                val loadingLayout = View.inflate(container.context, layoutResId, null)
                when (container) {
                    is FrameLayout -> {
                        // Using childCount as the index appends the overlay last, so it draws
                        // above earlier children. MATCH_PARENT in both directions covers the whole
                        // container.
                        val index = container.childCount
                        val layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        layoutParams.gravity = Gravity.CENTER
                        container.addView(loadingLayout, index, layoutParams)
                    }
                    is RelativeLayout -> {
                        val index = container.childCount
                        val layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        container.addView(loadingLayout, index, layoutParams)
                    }
                    else -> {
                        // Only FrameLayout and RelativeLayout are accepted. Any other container,
                        // such as a LinearLayout, throws here on the first add.
                        throw IllegalArgumentException("Error container: $container for the IndeterminateCircle is not valid")
                    }
                }
            }
        }

        private fun getView(container: ViewGroup): FrameLayout? {
            return container.findViewById(barViewResId)
        }
    }


    /**
     * Follows the same add, show and hide pattern as BaseIndeterminateCircleBlocking. The
     * difference is that the circle wraps its content and is centred instead of covering the
     * container.
     */
    object IndeterminateCircle : LoadingType() {
        override fun isContentLevel() = true

        override fun show(container: ViewGroup) {
            getView(container)?.apply {
                if (visibility == View.VISIBLE) return
                visibility = View.VISIBLE
            }
        }

        override fun hide(container: ViewGroup) {
            getView(container)?.apply {
                visibility = View.GONE
            }
        }

        override fun add(container: ViewGroup) {
            if (getView(container) == null) {
                val loadingLayout =
                    View.inflate(container.context, R.layout.dh_loading_view_indeterminate_circle, null)
                when (container) {
                    is FrameLayout -> {
                        val index = container.childCount
                        val layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.gravity = Gravity.CENTER
                        container.addView(loadingLayout, index, layoutParams)
                    }
                    is RelativeLayout -> {
                        val index = container.childCount
                        val layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // RelativeLayout params have no gravity, so centring needs the
                        // CENTER_IN_PARENT rule.
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        container.addView(loadingLayout, index, layoutParams)
                    }
                    else -> {
                        throw IllegalArgumentException("Error container: $container for the IndeterminateCircle is not valid")
                    }
                }
            }
        }

        private fun getView(container: ViewGroup): ProgressBar? {
            // The view with this id in the inflated layout must be a ProgressBar.
            return container.findViewById(R.id.dhLoadingViewIndeterminateCirclePb)
        }

    }

    /**
     * Pins the bar to the bottom edge; the gravity also selects the RelativeLayout alignment rule
     * in add.
     */
    object IndeterminateBarBottom : BaseIndeterminateBar(
        R.layout.dh_loading_view_indeterminate_bar_bottom,
        R.id.dhLoadingViewIndeterminateBarBottomPb,
        Gravity.BOTTOM
    ) {
        override fun isContentLevel() = true
    }

    object IndeterminateBarTop : BaseIndeterminateBar(
        R.layout.dh_loading_view_indeterminate_bar_top,
        R.id.dhLoadingViewIndeterminateBarTopPb,
        Gravity.TOP
    ) {
        override fun isContentLevel() = true
    }

    /**
     * A full-width bar pinned to the top or bottom edge; the view with barViewResId must be a
     * SmoothProgressBar.
     */
    abstract class BaseIndeterminateBar(
        @LayoutRes
        protected val layoutResId: Int,
        @IdRes
        private val barViewResId: Int,
        private val viewGravity: Int
    ) : LoadingType() {
        override fun add(container: ViewGroup) {
            if (getView(container) == null) {
                val loadingLayout = View.inflate(container.context, layoutResId, null)
                when (container) {
                    is FrameLayout -> {
                        val index = container.childCount
                        val layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // In a FrameLayout the gravity is applied as given, so any value works
                        // here. The RelativeLayout branch accepts only TOP or BOTTOM.
                        layoutParams.gravity = viewGravity
                        container.addView(loadingLayout, index, layoutParams)
                    }
                    is RelativeLayout -> {
                        val index = container.childCount
                        val layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                        // The match is exact, so a combined gravity such as TOP or
                        // CENTER_HORIZONTAL falls to the else branch and throws.
                        when (viewGravity) {
                            Gravity.TOP -> layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                            Gravity.BOTTOM -> layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                            else -> throw IllegalStateException("Error unsupported viewGravity: $viewGravity for a BaseIndeterminateBar in a RelativeLayout")
                        }
                        container.addView(loadingLayout, index, layoutParams)
                    }
                    else -> {
                        throw IllegalArgumentException("Error container: $container for the IndeterminateBarTop is not valid")
                    }
                }
            }
        }

        override fun show(container: ViewGroup) {
            getView(container)?.apply {
                // Returning while already visible avoids calling progressiveStart again on
                // repeated shows.
                if (visibility == View.VISIBLE) return
                visibility = View.VISIBLE
                progressiveStart()
            }
        }

        override fun hide(container: ViewGroup) {
            getView(container)?.apply {
                // INVISIBLE keeps the bar's height in layout, so surrounding content does not
                // shift when loading ends. progressiveStop then ends its progress animation.
                visibility = View.INVISIBLE
                progressiveStop()
            }
        }

        private fun getView(container: ViewGroup): SmoothProgressBar? {
            return container.findViewById(barViewResId)
        }

    }
}
