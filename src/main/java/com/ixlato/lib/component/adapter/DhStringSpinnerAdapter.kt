/*
 * Spinner adapter over plain strings: each label is both shown and handed back as the value.
 */
package com.ixlato.lib.component.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixlato.lib.component.R

open class DhStringSpinnerAdapter(context: Context) : DhBaseAdapter<String>(context) {

    /**
     * The closed spinner uses dh_view_picker, and a recycled convertView is reused without
     * checking its layout, so it must come from this same method.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(convertView ?: mInflater.inflate(R.layout.dh_view_picker, parent, false), position)

    /**
     * The open list uses its own dh_view_picker_dropdown layout, and a recycled view is reused as
     * is, as in getView.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(convertView ?: mInflater.inflate(R.layout.dh_view_picker_dropdown, parent, false), position)

    private fun bind(view: View, position: Int): View {
        // The layout root may itself be the TextView; otherwise the label is looked up by id, and
        // the !! throws if the layout lacks it.
        val tv: TextView = if (view is TextView) view else view.findViewById(R.id.dh_string_picker_tv)!!
        tv.text = getItem(position)
        return view
    }
}
