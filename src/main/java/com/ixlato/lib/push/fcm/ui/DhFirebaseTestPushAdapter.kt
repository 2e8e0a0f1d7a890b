/*
 * Backs the activity's list of editable DhFcmPayload rows, which are kept in the
 * DhBaseRecyclerAdapter item list. Each holder gets its own pair of text watchers that write edits
 * straight back into the item at their recorded position, plus a remove listener. Binding
 * refreshes those positions, and removal rebinds the following rows so each watcher keeps pointing
 * at the row it shows.
 */
package com.ixlato.lib.push.fcm.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter
import com.ixlato.lib.push.fcm.R

class DhFirebaseTestPushAdapter(context: Context) : DhBaseRecyclerAdapter<DhFcmPayload?, RecyclerView.ViewHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dh_fcm_payload_item_view, parent,
            false)
        val parameterTw = ParameterTextWatcher()
        val payloadTw = PayloadTextWatcher()
        val onItemRemoveListener = OnItemRemoveListener()
        return ViewHolder(view, parameterTw, payloadTw, onItemRemoveListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        // Positions must be updated before setup, because setup's setText fires the watchers; in
        // this order they write the item's own text back onto itself instead of into the item the
        // holder showed before.
        viewHolder.parameterTw.updatePosition(position)
        viewHolder.payloadTw.updatePosition(position)
        val currentPayload = getItem(position)!!
        viewHolder.setup(currentPayload, position)
    }

    override fun removeItem(position: Int): Boolean {
        super.removeItem(position)
        notifyItemRemoved(position)
        // Rebind from the removed index onward so later rows get their shifted positions; for
        // example, removing row 1 of 4 moves the old row 2 to position 1, and its watchers must
        // follow.
        notifyItemRangeChanged(position, itemCount)
        return true
    }

    // Writes the edited parameter back into the item at the bound position
    inner class ParameterTextWatcher : TextWatcher {
        private var position = 0
        fun updatePosition(position: Int) {
            this.position = position
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            getItem(position)!!.parameters = text
        }
    }

    // Writes the edited payload back into the item at the bound position
    inner class PayloadTextWatcher : TextWatcher {
        private var position = 0
        fun updatePosition(position: Int) {
            this.position = position
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            getItem(position)!!.payload = text
        }
    }

    inner class OnItemRemoveListener {
        fun remove(position: Int) {
            removeItem(position)
        }
    }
}
