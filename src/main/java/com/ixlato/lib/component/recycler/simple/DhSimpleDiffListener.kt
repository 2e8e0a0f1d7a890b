/*
 * Diff callback of the simple adapters: the same recyclerId means the same item, and equals
 * decides whether its content changed.
 */
package com.ixlato.lib.component.recycler.simple

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

open class DhSimpleDiffListener<T : IDhSimpleRecyclerItem> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem.recyclerId == newItem.recyclerId

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
