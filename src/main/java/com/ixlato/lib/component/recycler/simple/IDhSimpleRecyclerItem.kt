/*
 * An item of the simple recycler adapters: it has a stable id for diffing and selection, tells its
 * view type and creates the view holder that shows it.
 */
package com.ixlato.lib.component.recycler.simple

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface IDhSimpleRecyclerItem {
    val recyclerId: String

    fun getViewType(): Int

    fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, attachToRoot: Boolean): RecyclerView.ViewHolder
}
