/*
 * Holds one editable parameter/payload row. It attaches the adapter's watchers and remove listener
 * once at creation, while setup refills the fields on each bind.
 */
package com.ixlato.lib.push.fcm.ui

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixlato.lib.push.fcm.R

class ViewHolder(
    itemView: View,
    val parameterTw: DhFirebaseTestPushAdapter.ParameterTextWatcher,
    val payloadTw: DhFirebaseTestPushAdapter.PayloadTextWatcher,
    val onItemRemoveListener: DhFirebaseTestPushAdapter.OnItemRemoveListener
) : RecyclerView.ViewHolder(itemView) {
    private val parameterEt: EditText = itemView.findViewById(R.id.dhFcmPayloadItemViewEtParameter)!!
    private val payloadEt: EditText = itemView.findViewById(R.id.dhFcmPayloadItemViewEtPayload)!!
    private val deleteRowIv: ImageView = itemView.findViewById(R.id.dhFcmPayloadItemViewIvDeleteRow)!!

    /**
     * An empty field gets a numbered hint instead; an empty parameter at position 3 shows
     * Parameter3. The text is still reset to clear whatever a recycled view showed.
     */
    fun setup(currentPayload: DhFcmPayload, position: Int) {
        if (TextUtils.isEmpty(currentPayload.parameters)) {
            parameterEt.setText("")
            parameterEt.hint = "Parameter" + position
        } else {
            parameterEt.setText(currentPayload.parameters)
        }
        if (TextUtils.isEmpty(currentPayload.payload)) {
            payloadEt.setText("")
            payloadEt.hint = "Payload" + position
        } else {
            payloadEt.setText(currentPayload.payload)
        }
    }

    init {
        parameterEt.parent.clearChildFocus(payloadEt)
        parameterEt.parent.clearChildFocus(parameterEt)
        parameterEt.addTextChangedListener(parameterTw)
        payloadEt.addTextChangedListener(payloadTw)
        // adapterPosition is read at click time, so removal targets the row's current index even
        // after earlier rows were deleted.
        deleteRowIv.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onItemRemoveListener.remove(adapterPosition) }
    }
}
