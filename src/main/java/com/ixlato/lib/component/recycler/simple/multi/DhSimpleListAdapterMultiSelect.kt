/*
 * Tracks a multi-item selection on top of the list adapter, keyed by each item's recyclerId.
 * Multi-select view holders get this adapter as their listener at bind time, so their taps reach
 * toggleSelection. That method updates both sets, redraws the row and tells the outside listener.
 * setItems is the only way to replace the list: it swaps in the given selection, then passes the
 * old and new id sets to a DhSimpleMutliSelectDiffListener before handing the items to the base
 * class.
 */
package com.ixlato.lib.component.recycler.simple.multi

import android.content.Context

import com.ixlato.lib.component.recycler.simple.DhSimpleListAdapter
import com.ixlato.lib.component.recycler.simple.DhSimpleRecyclerBaseViewHolder
import com.ixlato.lib.component.recycler.simple.IDhSimpleRecyclerItem

open class DhSimpleListAdapterMultiSelect<T : IDhSimpleRecyclerItem>(
        context: Context,
        private val multiSelectListener: MultiSelectListener
) : DhSimpleListAdapter<T>(context), DhSimpleMultiSelectListener<T> {

    interface MultiSelectListener {
        fun onMultiSelectItemToggled(pos: Int)
        fun onMultiSelectItemsCleared()
    }

    //region variables
    private val selectedIds: LinkedHashSet<String> = LinkedHashSet()
    /**
     * Kept in step with selectedIds so callers get the items themselves; both sets keep insertion
     * order, and the getters return that order.
     */
    private val selectedItems: LinkedHashSet<T> = LinkedHashSet()
    //endregion

    //region custom DhSimpleListAdapter methods
    override fun onBindViewHolderListeners(item: T, holder: DhSimpleRecyclerBaseViewHolder<*>) {
        super.onBindViewHolderListeners(item, holder)
        if (holder is DhSimpleRecyclerMultiSelectBaseViewHolder) {
            holder.setMultiSelectListener(this)
        }
    }
    //endregion custom DhSimpleListAdapter methods

    //region multi select overrides
    override fun toggleSelection(pos: Int) {
        val item = getItem(pos)
        val id = item.recyclerId
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
            // Removal matches on recyclerId rather than equality, so a stored item with the same
            // id is dropped even if it is a different instance.
            val remainingItems = selectedItems.filter { it.recyclerId != id }
            selectedItems.clear()
            selectedItems.addAll(remainingItems)
        } else {
            selectedIds.add(id)
            selectedItems.add(item)
        }
        notifyItemChanged(pos)
        multiSelectListener.onMultiSelectItemToggled(pos)
    }

    override fun clearSelection() {
        //get unselected items positions
        val unselectedPositions = selectedIds.mapNotNull { id ->
            currentList.lastOrNull { it.recyclerId == id }?.let {
                // Positions must be found before the sets are cleared; an id with no row in the
                // current list is skipped by mapNotNull.
                currentList.indexOf(it)
            }
        }.filter { it >= 0 }.toSet()
        selectedItems.clear()
        selectedIds.clear()
        unselectedPositions.forEach { notifyItemChanged(it) }
        // Runs even when nothing was selected.
        multiSelectListener.onMultiSelectItemsCleared()
    }

    override fun getSelectedItemCount(): Int = selectedItems.size
    override fun getSelectedItems(): List<T> = selectedItems.toList()
    override fun getSelectedIds(): List<String> = selectedIds.toList()

    fun setItems(newItems: List<T>, newSelectedItems: List<T>) {
        selectedItems.clear()
        selectedItems.addAll(newSelectedItems)

        val newIds = selectedItems.map { it.recyclerId }
        // The previous ids are copied out before selectedIds is cleared, so the diff listener can
        // compare the old selection with the new one.
        val oldIds: MutableSet<String> = LinkedHashSet()
        oldIds.addAll(selectedIds)
        selectedIds.clear()
        selectedIds.addAll(newIds)

        diffListener = DhSimpleMutliSelectDiffListener(
                oldIds,
                selectedIds)

        super.addItems(newItems)
    }

    override fun addItems(newItems: List<T>) {
        // Always throws, so the list cannot change without the selection being passed in as well.
        throw IllegalAccessError("Error use setItems(list, list) to get the diff changing right")
    }
    //endregion multi select overrides
}
