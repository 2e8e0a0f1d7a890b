/*
 * InputFilter that strips every character that is not a letter or digit from each edit, with
 * static helpers that attach it to an EditText at most once.
 */
package com.ixlato.lib.component.utils

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import kotlin.jvm.JvmStatic

/**
 * Input filter that drops every character that is not a letter or digit
 */
class DhAlphaNumericInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val keepOriginal = StringBuilder()
        (start until end).forEach { index ->
            val char = source[index]
            if (Character.isLetterOrDigit(char)) {
                keepOriginal.append(char)
            }
        }

        // Returning null tells Android to keep the source unchanged; otherwise the filtered text
        // replaces it, so typing "a-b" yields "ab" because the kept length 2 differs from 3.
        return if (keepOriginal.length == end - start) null else keepOriginal.toString()
    }

    companion object {

        @JvmStatic
        fun addAlphanumericFilter(editText: EditText) {
            // Removing first keeps repeated calls from stacking duplicate filters.
            removeFromEditText(editText)
            val arrayList = arrayOf<InputFilter>(DhAlphaNumericInputFilter())
            editText.addInputFilters(*arrayList)
        }

        @JvmStatic
        fun removeFromEditText(editText: EditText) {
            editText.filters = editText
                .filters
                .filter { it !is DhAlphaNumericInputFilter }
                .toTypedArray()
        }
    }
}
