/*
 * Spinner adapter over label/value pairs that shows the label and can present item 0 as a disabled
 * hint. The closed view and the dropdown rows each inflate their own layout and cache a ViewHolder
 * in the view tag. Lookups by value or by label return the first matching index, or -1.
 */
package com.ixlato.lib.component.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixlato.lib.component.R

open class DhSpinnerObjectAdapter<T>(
    context: Context,
    val showFirstAsHint: Boolean = true,
    private val pickerLayoutId: Int = R.layout.dh_view_picker,
    private val pickerDropdownLayoutId: Int = R.layout.dh_view_picker_dropdown,
    private val blockHintSelection: Boolean = false
) : DhBaseAdapter<Pair<String, T>>(context) {

    /**
     * This four-argument form always sets blockHintSelection to false.
     */
    constructor(
        context: Context,
        showFirstAsHint: Boolean = true,
        pickerLayoutId: Int = R.layout.dh_view_picker,
        pickerDropdownLayoutId: Int = R.layout.dh_view_picker_dropdown
    ) : this(context, showFirstAsHint, pickerLayoutId, pickerDropdownLayoutId, false)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView reuses the ViewHolder stored in its tag, and a freshly inflated
        // view gets one stored.
        val view = convertView ?: mInflater.inflate(pickerLayoutId, parent, false).also { it.tag = ViewHolder(it) }
        (view.tag as ViewHolder).let {
            it.tv.text = getItem(position).first
            if (showFirstAsHint) {
                // Enabled state is set on every bind because recycled views may come from another
                // position. With a hint, only position 0 is disabled.
                it.tv.isEnabled = position != 0
            } else {
                it.tv.isEnabled = true
            }
            return view
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: mInflater.inflate(pickerDropdownLayoutId, parent, false).also { it.tag = ViewHolder(it) }
        val holder = view.tag as ViewHolder
        holder.tv.text = getItem(position).first
        if (showFirstAsHint) {
            holder.tv.isEnabled = position != 0
            if (position == 0 && blockHintSelection) {
                // The empty listener makes the hint row's text view consume the tap, so choosing
                // it does nothing.
                holder.tv.setOnClickListener { /** Do Nothing */ }
            } else {
                holder.tv.setOnClickListener(null)
                holder.tv.isClickable = false
            }
        } else {
            holder.tv.isEnabled = true
        }
        return view
    }

    fun getPosition(value: T): Int {
        // A linear scan using equals that returns the first match. For example, with items
        // [("Pick", a), ("B", b)], getPosition(b) returns 1.
        items.forEachIndexed { index, (_, v) ->
            if (v == value) return index
        }
        return -1
    }

    fun getPositionFromDisplay(display: String): Int {
        items.forEachIndexed { index, (s, _) ->
            if (s == display) return index
        }
        return -1
    }

    private class ViewHolder(view: View) {
        /**
         * The layout root may itself be the TextView; otherwise the TextView is looked up by
         * dh_string_picker_tv.
         */
        internal val tv: TextView = if (view is TextView) view else view.findViewById(R.id.dh_string_picker_tv)!!
    }
}
