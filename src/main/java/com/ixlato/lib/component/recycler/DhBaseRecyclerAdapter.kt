/*
 * Base RecyclerView adapter that holds its own item list. Replacing the list goes through the
 * optional diff listener (DiffUtil dispatches the precise changes) or, without one, a full
 * refresh.
 */
package com.ixlato.lib.component.recycler

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class DhBaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(context: Context) : RecyclerView.Adapter<VH>() {

    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Used by addItems to compare the old list with the new one; null means a full refresh.
     */
    protected var diffListener: DiffUtil.ItemCallback<T>? = null

    val items: MutableList<T> = ArrayList()

    override fun getItemCount(): Int = items.size

    open fun getItem(position: Int): T = items[position]

    /**
     * Appends the item; the insertion is only notified when asked for.
     */
    @JvmOverloads
    fun addItem(item: T, notify: Boolean = false) {
        items.add(item)
        if (notify) notifyItemInserted(items.size - 1)
    }

    open fun addItems(newItems: List<T>) {
        val listener = diffListener
        if (listener == null) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
            return
        }
        val old = items.toList()
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) = listener.areItemsTheSame(old[oldPos]!!, newItems[newPos]!!)
            override fun areContentsTheSame(oldPos: Int, newPos: Int) = listener.areContentsTheSame(old[oldPos]!!, newItems[newPos]!!)
        })
        items.clear()
        items.addAll(newItems)
        result.dispatchUpdatesTo(this)
    }

    /**
     * Removes the item at the position from the list; subclasses notify the change. False when
     * the position is out of range.
     */
    open fun removeItem(position: Int): Boolean {
        if (position !in items.indices) return false
        items.removeAt(position)
        return true
    }
}
