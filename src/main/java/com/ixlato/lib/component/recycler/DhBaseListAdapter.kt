/*
 * Base ListAdapter that changes its list by copying the latest submitted list (currentList when
 * none is pending), editing the copy and submitting it through internalSubmitList. Every add,
 * remove and clear takes that one path. Once the differ commits, that path runs the caller's
 * callback and then a full notifyDataSetChanged.
 */
package com.ixlato.lib.component.recycler

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

abstract class DhBaseListAdapter<T, VH : RecyclerView.ViewHolder> : ListAdapter<T, VH> {

    protected val inflater: LayoutInflater

    private var pendingList: List<T>? = null

    private fun latestList(): List<T> = pendingList ?: currentList

    constructor(context: Context, diffUtilCallback: DiffUtil.ItemCallback<T>) : super(diffUtilCallback) {
        inflater = LayoutInflater.from(context)
    }

    open fun getItemAtPos(position: Int) = getItem(position)

    /**
     * Matches by equals through indexOf, so only the first equal item is removed. An absent item
     * only writes a debug log and leaves the list unchanged.
     */
    fun removeItemAtPos(item: T) {
        val position = latestList().indexOf(item)
        if (position < 0) {
            Timber.d("Error removing item $item from list")
        } else {
            removeItemAtPos(position)
        }
    }

    /**
     * Position must lie in 0 until the latest list's size, otherwise removeAt throws IndexOutOfBoundsException
     * before anything is submitted.
     */
    fun removeItemAtPos(position: Int) {
        var items = latestList().toMutableList() // copy of list so its original state isn't modified
        items.removeAt(position)
        internalSubmitList(items, {
            notifyItemRemoved(position)
        })
    }

    fun clear() {
        addItems(emptyList())
    }

    fun addItem(item: T) {
        addItem(latestList().size, item)
    }

    /**
     * Out-of-range positions are clamped, not rejected: with 3 items, position 7 becomes 3
     * (append) and -2 becomes 0 (prepend).
     */
    fun addItem(position: Int, item: T) {
        var pos = position
        val items = latestList().toMutableList() // copy of list so its original state isn't modified
        if (pos > items.size) {
            pos = items.size
        } else if (pos < 0) {
            pos = 0
        }
        items.add(pos, item)
        addItems(items)
    }

    open fun addItems(newItems: List<T>) {
        addItems(newItems, null)
    }

    open fun addItems(newItems: List<T>, commitCallback: (() -> Unit)?) {
        internalSubmitList(newItems, commitCallback)
    }

    /**
     * The callback runs only after the differ has committed newList, so currentList already holds
     * the new items inside it.
     */
    protected fun internalSubmitList(newList: List<T>, commitCallback: (() -> Unit)? = null) {
        pendingList = newList
        submitList(newList, {
            if (pendingList === newList) pendingList = null
            commitCallback?.invoke()
            notifyDataSetChanged()
        })
    }

}
