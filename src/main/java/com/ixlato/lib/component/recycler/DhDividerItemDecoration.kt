/*
 * Draws a divider after each visible RecyclerView child: below it in vertical mode, to its right
 * in horizontal mode. getItemOffsets reserves matching space so items don't cover the divider.
 * Drawing and offsets both ask getDivider per child. getDivider returns the shared divider, or
 * whatever the optional DividerProvider picks for that adapter position. A null result draws
 * nothing and reserves zero space. The secondary constructor passes android.R.attr.listDivider to
 * DhUtils.getDrawableFromAttrs to get the default drawable.
 */
package com.ixlato.lib.component.recycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixlato.lib.component.utils.DhUtils

/**
 *
 * This implementation uses the listDivider attribute if available
 *
 * You can optionally provide a [DividerProvider] that allows you to.
 *  * Change the per item divider.
 *  * Hide the divider.
 *
 * To use your own divider simply use the alternative constructor and
 * pass the divider drable.
 */
class DhDividerItemDecoration(
    private val orientation: Int = VERTICAL_LIST,
    private val divider: Drawable,
    private val dividerProvider: DividerProvider? = null
) : RecyclerView.ItemDecoration() {

    /**
     * @param context <p> A Context used to retrieve a theme attribute "android.R.attr.listDivider".
     * The theme attribute MUST be set in your to have a divider.</p>
     * @param orientation <p> A int referring orientation.Pre defined values are HORIZONTAL_LIST and VERTICAL_LIST.
     * Vertical is default </p>
     * @param dividerOverrider <p> optional.Provider of divider.To provide per item divider and if  user want to hide the divider for a particular  position.</p>
     */
    @JvmOverloads
    constructor(
        context: Context,
        orientation: Int = VERTICAL_LIST,
        dividerOverrider: DividerProvider? = null
    ) : this(
        orientation, DhUtils.getDrawableFromAttrs(
            context,
            android.R.attr.listDivider
        ), dividerOverrider
    )

    /**
     * These alias RecyclerView's own orientation values, so callers may pass either set of
     * constants.
     */
    companion object {
        const val HORIZONTAL_LIST = RecyclerView.HORIZONTAL //value 0
        const val VERTICAL_LIST = RecyclerView.VERTICAL //value 1
    }

    /**
     * Any other value throws IllegalArgumentException here, so onDraw's else branch only ever sees
     * HORIZONTAL_LIST.
     */
    init {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw IllegalArgumentException("invalid orientation")
        }
    }

    /**
     * The provider gets the child's adapter position, which is RecyclerView.NO_POSITION (-1) for
     * views that no longer have one, such as items being removed.
     */
    private fun getDivider(parent: RecyclerView, child: View): Drawable? {
        return if (dividerProvider == null) {
            divider
        } else {
            dividerProvider.drawDivider(
                parent.getChildAdapterPosition(
                    child
                ), child, divider
            )
        }
    }

    /**
     * ItemDecoration.onDraw paints before the item views, so dividers lie beneath the children.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }

    }

    /**
     * The divider spans the list width inside its horizontal padding. Example: child.bottom 200,
     * bottomMargin 8 and intrinsicHeight 2 give top 208 and bottom 210.
     */
    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        val dividerLeft = parent.paddingLeft
        val dividerRight = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            getDivider(parent, child)?.let {
                // Children of a RecyclerView always carry RecyclerView.LayoutParams, which is why
                // this cast holds.
                val params = child.layoutParams as RecyclerView.LayoutParams

                val dividerTop = child.bottom + params.bottomMargin
                val dividerBottom = dividerTop + it.intrinsicHeight

                it.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                it.draw(c)
            }
        }
    }

    /**
     * Mirrors drawVertical on the other axis: full height inside vertical padding, starting after
     * the child's right margin and intrinsicWidth wide.
     */
    private fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val dividerTop = parent.paddingTop
        val dividerBottom = parent.height - parent.paddingBottom

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            getDivider(parent, child)?.let {
                val params = child.layoutParams as RecyclerView.LayoutParams

                val dividerLeft = child.right + params.rightMargin
                val dividerRight = dividerLeft + it.intrinsicWidth

                it.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                it.draw(c)
            }
        }
    }

    /**
     * Uses the same getDivider result as drawing, so reserved space always matches what is
     * painted.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val divider = getDivider(parent, view)
        if (orientation == VERTICAL_LIST) {
            // Kotlin's indexed assignment calls Rect.set(left, top, right, bottom), so this sets
            // only the bottom inset to the divider height.
            outRect[0, 0, 0] = divider?.intrinsicHeight ?: 0
        } else {
            // The same call with right = divider width and bottom = 0, which reserves space only
            // to the right of the item.
            outRect[0, 0, divider?.intrinsicWidth ?: 0] = 0
        }
    }

    /**
     * Returning null hides the divider for that item. Returning defaultDivider keeps the shared
     * one.
     */
    interface DividerProvider {
        /**
         * Provides a divider for a particular view.
         *
         * @param adapterPosition The adapter position of the view for the divider
         * @param viewForDivider  The view we are querying the divider for
         * @param defaultDivider  The divider set for this RecyclerView
         * @return The custom divider to use below the provided view
         */
        fun drawDivider(
            adapterPosition: Int,
            viewForDivider: View,
            defaultDivider: Drawable
        ): Drawable?
    }

}
