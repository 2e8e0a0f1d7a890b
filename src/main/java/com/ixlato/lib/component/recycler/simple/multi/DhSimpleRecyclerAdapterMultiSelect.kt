/*
 * Gives the recycler adapter a multi-item selection, keyed by recyclerId and held in two
 * insertion-ordered sets. Multi-select view holders get this adapter as their listener at bind
 * time, and their taps call toggleSelection, which flips one id, redraws that row and reports the
 * position. clearSelection looks up the rows of the selected ids in items before emptying both
 * sets, so those rows can be redrawn. setItems replaces the selection first and gives the old and
 * new id sets to a DhSimpleMutliSelectDiffListener; the items are then handed to the base class.
 */
package com.ixlato.lib.component.recycler.simple.multi

import android.content.Context

import com.ixlato.lib.component.recycler.simple.DhSimpleRecyclerAdapter
import com.ixlato.lib.component.recycler.simple.DhSimpleRecyclerBaseViewHolder
import com.ixlato.lib.component.recycler.simple.IDhSimpleRecyclerItem

open class DhSimpleRecyclerAdapterMultiSelect<T : IDhSimpleRecyclerItem>(
        context: Context,
        private val multiSelectListener: MultiSelectListener
) : DhSimpleRecyclerAdapter<T>(context), DhSimpleMultiSelectListener<T> {

    interface MultiSelectListener {
        fun onMultiSelectItemToggled(pos: Int)
        fun onMultiSelectItemsCleared()
    }

    //region variables
    private val selectedIds: LinkedHashSet<String> = LinkedHashSet()
    /**
     * Kept alongside selectedIds so getSelectedItems can return the items, not just their ids.
     */
    private val selectedItems: LinkedHashSet<T> = LinkedHashSet()
    //endregion

    //region custom DhSimpleRecyclerAdapter methods
    override fun onBindViewHolderListeners(item: T, holder: DhSimpleRecyclerBaseViewHolder<*>) {
        super.onBindViewHolderListeners(item, holder)
        if (holder is DhSimpleRecyclerMultiSelectBaseViewHolder) {
            holder.setMultiSelectListener(this)
        }
    }
    //endregion custom DhSimpleRecyclerAdapter methods

    //region multi select overrides
    override fun toggleSelection(pos: Int) {
        val item = getItem(pos)
        val id = item.recyclerId
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
            // Filtering by recyclerId drops any stored item sharing the id, not only one equal to
            // the item at pos.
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
            items.lastOrNull { it.recyclerId == id }?.let {
                // Row positions come from the ids, so they are gathered before the ids are
                // cleared; ids absent from items are skipped.
                items.indexOf(it)
            }
        }.filter { it >= 0 }.toSet()
        selectedItems.clear()
        selectedIds.clear()
        unselectedPositions.forEach { notifyItemChanged(it) }
        multiSelectListener.onMultiSelectItemsCleared()
    }

    override fun getSelectedItemCount(): Int = selectedItems.size
    override fun getSelectedItems(): List<T> = selectedItems.toList()
    override fun getSelectedIds(): List<String> = selectedIds.toList()

    fun setItems(newItems: List<T>, newSelectedItems: List<T>) {
        selectedItems.clear()
        selectedItems.addAll(newSelectedItems)

        // Ids come from the deduplicated set, so a duplicate in newSelectedItems yields one id.
        val newIds = selectedItems.map { it.recyclerId }
        val oldIds: MutableSet<String> = LinkedHashSet()
        // Copied before selectedIds is cleared, since the diff listener needs the previous
        // selection.
        oldIds.addAll(selectedIds)
        selectedIds.clear()
        selectedIds.addAll(newIds)

        diffListener = DhSimpleMutliSelectDiffListener(
                oldIds,
                selectedIds)

        super.addItems(newItems)
    }

    override fun addItems(newItems: List<T>?) {
        // addItems is closed off, so every list change must go through setItems together with a
        // selection.
        throw IllegalAccessError("Error use setItems(list, list) to get the diff changing right")
    }
    //endregion multi select overrides
}
