/*
 * Keeps at most one selected item, tracked by its recyclerId, on top of the list adapter.
 * Single-select view holders get this adapter as their listener at bind time. Tapping the selected
 * row clears the selection; tapping any other row moves the selection there. Either way, the rows
 * for the old and new ids are redrawn. setItems sets the selection first, then gives the old and
 * new id to a DhSimpleSingleSelectDiffListener before passing the list to the base class.
 */
package com.ixlato.lib.component.recycler.simple.single

import android.content.Context

import com.ixlato.lib.component.recycler.simple.DhSimpleListAdapter
import com.ixlato.lib.component.recycler.simple.DhSimpleRecyclerBaseViewHolder
import com.ixlato.lib.component.recycler.simple.IDhSimpleRecyclerItem

open class DhSimpleListAdapterSingleSelect<T : IDhSimpleRecyclerItem>(
        context: Context,
        private val singleSelectListener: SingleSelectListener
) : DhSimpleListAdapter<T>(context), DhSimpleSingleSelectListener<T> {

    interface SingleSelectListener {
        fun onSingleSelectItemToggled(pos: Int)
        fun onSingleSelectItemCleared()
    }

    //region variables
    private var selectedId: String? = null
    private var selectedItem: T? = null
    //endregion

    //region custom DhSimpleListAdapter methods
    override fun onBindViewHolderListeners(item: T, holder: DhSimpleRecyclerBaseViewHolder<*>) {
        super.onBindViewHolderListeners(item, holder)
        if (holder is DhSimpleRecyclerSingleSelectBaseViewHolder) {
            holder.setSingleSelectListener(this)
        }
    }
    //endregion custom DhSimpleListAdapter methods

    //region single select overrides
    override fun getSelectedItem(): T? = selectedItem
    override fun getSelectedId(): String? = selectedId

    override fun toggleSelection(pos: Int) {
        val item = getItem(pos)
        val id = item.recyclerId
        val oldId = selectedId

        // Toggling the row that is already selected clears the selection.
        if (oldId == id) {
            selectedId = null
            selectedItem = null
        } else {
            selectedId = id
            selectedItem = item
        }

        // Selecting "b" while "a" is selected redraws rows "a" and "b". Deselecting "a" leaves
        // selectedId null, which matches no row, so only "a" is redrawn.
        updatePositionsFor { it.recyclerId == oldId || it.recyclerId == selectedId }
        singleSelectListener.onSingleSelectItemToggled(pos)
    }

    // notifies a change for every item of the current list that matches the filter
    private fun updatePositionsFor(filterBlock: (T) -> Boolean) {
        // Each matching item is mapped to the first index of an equal element in currentList.
        val positions = currentList.filter(filterBlock).map { currentList.indexOf(it) }
        positions.forEach { notifyItemChanged(it) }
    }

    override fun clearSelection() {
        val oldId = selectedId
        selectedId = null
        selectedItem = null
        // Rows are redrawn only if something was selected, but the listener is told in every case.
        oldId?.let { updatePositionsFor { it.recyclerId == oldId } }
        singleSelectListener.onSingleSelectItemCleared()
    }

    fun setItems(newItems: List<T>, newSelectedItem: T?) {
        val oldId = selectedId
        selectedItem = newSelectedItem
        // A null newSelectedItem clears the selection.
        selectedId = newSelectedItem?.recyclerId

        diffListener = DhSimpleSingleSelectDiffListener(
                oldId,
                selectedId)

        super.addItems(newItems)
    }

    override fun addItems(newItems: List<T>) {
        // Always throws, so the list and its selection are always replaced together.
        throw IllegalAccessError("Error use setItems(list, list) to get the diff changing right")
    }
    //endregion single select overrides
}
