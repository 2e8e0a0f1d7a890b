/*
 * Base list adapter for spinners and list views over a list of items, with the inflater the
 * subclasses use for their rows.
 */
package com.ixlato.lib.component.adapter

import android.content.Context
import android.view.LayoutInflater
import android.widget.BaseAdapter

abstract class DhBaseAdapter<T>(context: Context) : BaseAdapter() {

    protected val mInflater: LayoutInflater = LayoutInflater.from(context)

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = position.toLong()
}
