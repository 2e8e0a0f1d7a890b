/*
 * Provides the base view holder for the simple adapters, which manages a bound item and a set of
 * Rx subscriptions. bindView clears earlier subscriptions, stores the item and hands it to the
 * subclass's bindItem. Subscriptions added during binding are cleared on the next bind or on
 * unbindView, so each recycled holder only runs work for its current item. The remaining helpers
 * read strings, colors, drawables, dimensions and arrays through the itemView's context.
 */
package com.ixlato.lib.component.recycler.simple

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.ArrayRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixlato.lib.component.utils.getDrawableAttr

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.extensions.LayoutContainer

/**
 * Abstract base of any [DhSimpleRecyclerAdapter] 's [androidx.recyclerview.widget.RecyclerView.ViewHolder].
 * Implements, by default, [LayoutContainer].
 * Offers a set of useful methods for the life of [androidx.recyclerview.widget.RecyclerView.ViewHolder] 
 * Also offers of get resources quickly.
 */
abstract class DhSimpleRecyclerBaseViewHolder<T : IDhSimpleRecyclerItem> constructor(
        view: View
) : RecyclerView.ViewHolder(view), LayoutContainer {

    /**
     * Returns itemView, so LayoutContainer's synthetic view lookups stay within this holder's
     * view.
     */
    override val containerView: View
        get() = itemView

    /**
     * Calling getItem before the first bindView throws UninitializedPropertyAccessException.
     */
    private lateinit var boundItem: T

    /**
     * CompositeDisposable.clear disposes the members but leaves the container usable, so one
     * instance serves every bind cycle.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Captured once at construction from itemView and reused by all the resource helpers.
     */
    val context: Context = itemView.context

    val resources: Resources = context.resources

    /**
     * Filter and assign bind item to boundItem
     * @param item original item which call bindView.
     */
    fun bindView(item: IDhSimpleRecyclerItem) {
        // Holders are recycled, so subscriptions left from the previous item must stop before a
        // new item is bound. Otherwise they could keep updating this view.
        disposeDisposables()
        // The cast is unchecked because T is erased, so a wrong item type is not caught here.
        boundItem = item as T
        // Runs after boundItem is set, so bindItem implementations can call getItem.
        bindItem(item as T)
    }

    /**
     * Binds data into view.
     * @param item original item which call bindView.
     */
    protected abstract fun bindItem(item: T)

    /**
     * If it's override, call super.unbindView()
     * Unbinds data of a view.
     */
    open fun unbindView() {
        // The adapters call this on detach. Overrides must call super or subscriptions keep
        // running.
        disposeDisposables()
    }

    /**
     * Gets item bound.
     * @return item bound.
     */
    protected fun getItem(): T = boundItem

    /**
     * Extended fun for getString(Int) from context.
     * @param stringResId Resource id for the string
     * @return The string data associated with the resource, stripped of styled text information.
     */
    fun getString(@StringRes stringResId: Int) = context.getString(stringResId)

    /**
     * Extended fun for getString(Int, Object ) from context.
     * @param stringResId Resource id for the format string
     * @param args The format arguments that will be used for substitution.
     * @return The string data associated with the resource, formatted and stripped of styled text information.
     */
    fun getString(@StringRes stringResId: Int, vararg args: Any) = context.getString(stringResId, *args)

    /**
     * Extended fun for getColor(Int) from context.
     * @param colorResId Resource id for the color
     * @return A single color value in the form 0xAARRGGBB.
     */
    fun getColor(@ColorRes colorResId: Int) = ContextCompat.getColor(context, colorResId)

    /**
     * Extended fun for getDrawable(Int) from context.
     * @param drawableResId The desired resource identifier.
     * @return Drawable An object that can be used to draw this collection of bytes to a Canvas.
     */
    fun getDrawable(@DrawableRes drawableResId: Int) = ContextCompat.getDrawable(this.context, drawableResId)

    /**
     * Extended fun for getDimensionPixelOffset(Int) from itemView.resources.
     * @param dimenResId Resource identifier
     * @return Dimension value multiplied by the appropriate
     * metric and truncated to integer pixels
     */
    fun getDimensionPixelOffset(@DimenRes dimenResId: Int) = itemView.resources.getDimensionPixelOffset(dimenResId)

    /**
     * Extended fun for getStringArray(Int) from context.resources.
     * @param arrayRes The desired resource identifier.
     * @return The string array associated with the resource.
     */
    fun getStringArray(@ArrayRes arrayRes: Int) = resources.getStringArray(arrayRes)

    /**
     * Extended fun for getAttrDrawable(Int) from context.
     * @param attrResId The desired resource (ID of the attributes XML tag).
     * @return attrDrawable associated with the resource.
     */
    fun getAttrDrawable(@AttrRes attrResId: Int) =
            context.getDrawableAttr(attrResId)

    /**
     * Adds new disposables to disposables collection.
     * @param disposable disposable.
     */
    protected fun addToDisposables(disposable: Disposable) {
        // Anything added here is disposed on the next bindView or unbindView.
        compositeDisposable.add(disposable)
    }

    /**
     * Disposes disposables collection.
     */
    protected fun disposeDisposables() = compositeDisposable.clear()
}
