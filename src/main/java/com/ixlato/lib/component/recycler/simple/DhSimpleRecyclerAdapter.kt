/*
 * Provides the same item-driven adapter as DhSimpleListAdapter, built on DhBaseRecyclerAdapter and
 * its items list instead of ListAdapter's currentList. Each item reports its view type and creates
 * its own holder. Binding calls the listener hook before bindView, and detaching calls unbindView
 * to clear the holder's subscriptions.
 */
package com.ixlato.lib.component.recycler.simple

import android.content.Context
import android.view.ViewGroup

import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter

/**
 * Generic Recycler View [RecyclerView.Adapter] class which can manage a list of any type that have to implement [IDhSimpleRecyclerItem].
 * Each item has to know their ViewType and their own ViewHolder.
 */
open class DhSimpleRecyclerAdapter<T : IDhSimpleRecyclerItem> constructor(context: Context) :
        DhBaseRecyclerAdapter<T, DhSimpleRecyclerBaseViewHolder<T>>(context) {

    init {
        // Assigns the base adapter's diffListener at construction, because this constructor takes
        // no callback.
        diffListener = DhSimpleDiffListener()
    }

    override fun getItemViewType(position: Int): Int = items[position].getViewType()

    /**
     * The first entry in items with the requested type creates the holder. first throws if no
     * entry has that type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DhSimpleRecyclerBaseViewHolder<T> =
            items.first { it.getViewType() == viewType }
                    .createViewHolder(inflater, parent, false) as DhSimpleRecyclerBaseViewHolder<T>

    override fun onBindViewHolder(holder: DhSimpleRecyclerBaseViewHolder<T>, position: Int) =
            getItem(position).let {
                // Subclasses can attach click or other listeners here, before the holder binds the
                // item.
                onBindViewHolderListeners(it, holder)
                holder.bindView(it)
            }

    override fun onViewAttachedToWindow(holder: DhSimpleRecyclerBaseViewHolder<T>) {
        super.onViewAttachedToWindow(holder)
        // Rebinds a reattached cached holder, whose subscriptions were cleared on detach.
        val position = holder.adapterPosition
        if (position >= 0) {
            holder.unbindView()
            holder.bindView(getItem(position))
        }
    }

    override fun onViewDetachedFromWindow(holder: DhSimpleRecyclerBaseViewHolder<T>) {
        super.onViewDetachedFromWindow(holder)
        // Uses the holder's own cleanup, which clears its disposables.
        holder.unbindView()
    }

    /**
     * OnBindViewHolder listeners.
     * Allows to add any custom listener of any viewHolder on any item.
     * @param item item of list.
     * @param holder ViewHolder of item.
     */
    open fun onBindViewHolderListeners(item: T, holder: DhSimpleRecyclerBaseViewHolder<*>) {}
}
