/*
 * Keeps at most one selected item, identified by its recyclerId, and redraws only the rows whose
 * selection changed. Single-select view holders get this adapter as their listener, so their taps
 * call toggleSelection. That call updates the selection, notifies the rows and then reports to the
 * SingleSelectListener. Replacing the list must go through setItems, which passes the old and new
 * selected ids to the diff listener.
 */
package com.ixlato.lib.component.recycler.simple.single

import android.content.Context

import com.ixlato.lib.component.recycler.simple.DhSimpleRecyclerAdapter
import com.ixlato.lib.component.recycler.simple.DhSimpleRecyclerBaseViewHolder
import com.ixlato.lib.component.recycler.simple.IDhSimpleRecyclerItem

open class DhSimpleRecyclerAdapterSingleSelect<T : IDhSimpleRecyclerItem>(
        context: Context,
        private val singleSelectListener: SingleSelectListener
) : DhSimpleRecyclerAdapter<T>(context), DhSimpleSingleSelectListener<T> {
    interface SingleSelectListener {
        fun onSingleSelectItemToggled(pos: Int)
        fun onSingleSelectItemCleared()
    }

    private var selectedId: String? = null
    private var selectedItem: T? = null

    override fun getSelectedId(): String? = selectedId
    override fun getSelectedItem(): T? = selectedItem


    override fun onBindViewHolderListeners(
            item: T,
            holder: DhSimpleRecyclerBaseViewHolder<*>
    ) {
        super.onBindViewHolderListeners(item, holder)
        (holder as? DhSimpleRecyclerSingleSelectBaseViewHolder)?.let {
            holder.setSingleSelectListener(this)
        }
    }

    /**
     * Tapping the selected row clears the selection, and tapping another row moves it there. For
     * example, if "a" is selected and "b" is tapped, then oldId is "a", selectedId becomes "b",
     * and both rows are refreshed. Tapping "b" again sets selectedId to null, so only "b" is
     * refreshed.
     */
    override fun toggleSelection(pos: Int) {
        val item = getItem(pos)
        val newId = item.recyclerId
        // oldId is read before the fields change, so the row losing its selection still matches in
        // updatePositionsFor.
        val oldId = selectedId
        if (oldId == newId) {
            selectedId = null
            selectedItem = null
        } else {
            selectedId = newId
            selectedItem = item
        }
        // refresh both the previously and the newly selected rows
        updatePositionsFor {
            it.recyclerId == oldId || it.recyclerId == selectedId
        }
        singleSelectListener.onSingleSelectItemToggled(pos)
    }

    private fun updatePositionsFor(predicate: (T) -> Boolean) {
        items.filter {
            predicate(it)
        }.map {
            items.indexOf(it)
        }.forEach {
            notifyItemChanged(it)
        }
    }

    override fun clearSelection() {
        // The old row is refreshed while its id is still known. With no selection nothing is
        // notified, but the listener is still told.
        selectedId?.run { updatePositionsFor { it.recyclerId == this@run } }
        selectedId = null
        selectedItem = null
        singleSelectListener.onSingleSelectItemCleared()
    }

    fun setItems(newItems: List<T>, newSelectedItem: T?) {
        // The previous id is read before the fields are overwritten, because the diff listener
        // needs both ids.
        val oldSelectedId = selectedId
        this.selectedItem = newSelectedItem
        this.selectedId = newSelectedItem?.recyclerId
        this.diffListener = DhSimpleSingleSelectDiffListener(oldSelectedId, selectedId)
        super.addItems(newItems)
    }

    override fun addItems(newItems: List<T>) {
        // Direct addItems always throws, so every list change carries the selection ids through
        // setItems.
        throw IllegalAccessError("Error use setItems(list, list) to get the diff changing right")
    }
}
