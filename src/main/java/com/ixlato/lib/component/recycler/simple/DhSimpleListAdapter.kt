/*
 * Provides a ListAdapter in which each item supplies its own view type and builds its own view
 * holder. RecyclerView asks for a type, the adapter finds a matching item to create the holder,
 * and then onBindViewHolder runs the listener hook before the holder binds the item. When a view
 * leaves the window, the holder is unbound, which releases its Rx subscriptions.
 */
package com.ixlato.lib.component.recycler.simple

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.ixlato.lib.component.recycler.DhBaseListAdapter

/**
 * Generic Recycler View [androidx.recyclerview.widget.ListAdapter] class which can manage a list of any type that have to implement [IDhSimpleRecyclerItem].
 * Each item has to know their ViewType and their own ViewHolder.
 */
open class DhSimpleListAdapter<T : IDhSimpleRecyclerItem> constructor(
        context: Context,
        diffListener: DiffUtil.ItemCallback<T> = DhSimpleDiffListener()
) : DhBaseListAdapter<T, DhSimpleRecyclerBaseViewHolder<T>>(context, diffListener) {

    /**
     * Keeps the callback passed to the base adapter, so subclasses can reach it.
     */
    protected var diffListener: DiffUtil.ItemCallback<T> = diffListener

    override fun getItemViewType(position: Int): Int = currentList[position].getViewType()

    /**
     * The first item in currentList with this view type acts as the factory. If no item has the
     * type, first throws NoSuchElementException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DhSimpleRecyclerBaseViewHolder<T> =
            currentList.first { it.getViewType() == viewType }
                    .createViewHolder(inflater, parent, false) as DhSimpleRecyclerBaseViewHolder<T>

    override fun onBindViewHolder(holder: DhSimpleRecyclerBaseViewHolder<T>, position: Int) =
            getItem(position).let {
                // Runs before bindView, so listeners are attached before the holder receives the
                // item's data.
                onBindViewHolderListeners(it, holder)
                holder.bindView(it)
            }

    override fun onViewAttachedToWindow(holder: DhSimpleRecyclerBaseViewHolder<T>) {
        super.onViewAttachedToWindow(holder)
        // Restores subscriptions for a view that comes back on screen without being rebound.
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            holder.unbindView()
            onBindViewHolder(holder, position)
        }
    }

    override fun onViewDetachedFromWindow(holder: DhSimpleRecyclerBaseViewHolder<T>) {
        super.onViewDetachedFromWindow(holder)
        // Clears subscriptions that were made during binding, so they stop while the view is off
        // screen.
        holder.unbindView()
    }

    /**
     * OnBindViewHolder listeners.
     * Allows to add any custom listener of any viewHolder on any item.
     * @param item item of list.
     * @param holder ViewHolder of item.
     */
    open fun onBindViewHolderListeners(item: T, holder: DhSimpleRecyclerBaseViewHolder<*>) {
        // Override and add here any custom listener of any viewHolder on any item.
    }
}
