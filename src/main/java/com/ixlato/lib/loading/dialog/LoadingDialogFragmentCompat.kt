/*
 * Builds an alert dialog that shows a loading message. The factories store either a text message
 * or a string resource id in the fragment arguments, together with a cancelable flag.
 * onCreateDialog reads these back, so the settings survive recreation of the fragment.
 */
package com.ixlato.lib.loading.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ixlato.lib.loading.R

/**
 * DialogFragment showing a loading view with a text message or a string resource message.
 */
class LoadingDialogFragmentCompat : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the arguments are missing, the dialog defaults to not cancelable.
        val execCancelable = arguments?.getBoolean(EXTRA_IS_CANCELABLE, false) ?: false

        val message = arguments?.getString(EXTRA_MESSAGE).orEmpty()
        val messageResId = arguments?.getInt(EXTRA_MESSAGE_RES_ID, 0) ?: 0

        // A message is required in one of the two forms. A fragment built without a factory, or
        // with newInstance(""), throws here.
        if (message.isEmpty() && messageResId == 0) {
            throw IllegalArgumentException("Error to to have a message for the LoadingDialogFragmentCompat")
        }

        val builder = AlertDialog.Builder(requireActivity())
        val view = View.inflate(context, R.layout.dh_loading_view_dialog, null)
        val tvMessage = view.findViewById<TextView>(R.id.dhLoadingViewDialogTvMessage)!!
        // Text takes precedence over the resource id when both are present, although each factory
        // sets only one.
        if (message.isNotEmpty()) {
            tvMessage.text = message
        } else {
            tvMessage.setText(messageResId)
        }
        return builder
            .setView(view)
            .setCancelable(execCancelable)
            .create()
    }

    companion object {
        const val TAG = "LoadingDialogFragmentCompat"
        private const val EXTRA_MESSAGE = "extra_message"
        private const val EXTRA_MESSAGE_RES_ID = "extra_message_res_id"
        private const val EXTRA_IS_CANCELABLE = "extra_is_cancelable"

        @JvmOverloads
        @JvmStatic
        fun newInstance(
            message: String,
            isCancelable: Boolean = false
        ) = LoadingDialogFragmentCompat().apply {
            arguments = Bundle().apply {
                putString(EXTRA_MESSAGE, message)
                putBoolean(EXTRA_IS_CANCELABLE, isCancelable)
            }
        }

        @JvmOverloads
        @JvmStatic
        fun newInstance(
            @StringRes messageResId: Int,
            isCancelable: Boolean = false
        ) = LoadingDialogFragmentCompat().apply {
            arguments = Bundle().apply {
                putInt(EXTRA_MESSAGE_RES_ID, messageResId)
                putBoolean(EXTRA_IS_CANCELABLE, isCancelable)
            }
        }
    }
}
