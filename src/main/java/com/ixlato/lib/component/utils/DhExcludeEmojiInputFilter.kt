/*
 * Strips surrogate halves and "other symbol" characters from typed or pasted text. The companion
 * helpers make sure an EditText holds at most one instance of this filter.
 */
package com.ixlato.lib.component.utils

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText

/**
 * You have to call this after setting your custom filter since setting another filter will remove this one.
 */
class DhExcludeEmojiInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val keepOriginal = StringBuilder()
        for (i in start until end) {
            val type = Character.getType(source[i])
            // Emoji outside the Basic Multilingual Plane are two surrogate chars. For example,
            // "a😀b" is 4 chars and filters to "ab".
            if (type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()) {
                keepOriginal.append(source[i])
            }
        }

        // Returning null accepts the source unchanged. Otherwise the shorter string replaces the
        // inserted text, as in the "ab" example (2 ≠ 4).
        return if (keepOriginal.length == end - start) {
            null // keep original input
        } else {
            keepOriginal.toString()
        }
    }

    companion object {
        @JvmStatic
        fun addExcludeEmojiInputFilter(editText: EditText) {
            // Any existing instance is removed first, so repeated calls never stack duplicate
            // filters.
            removeFromEditText(editText)
            editText.addInputFilters(DhExcludeEmojiInputFilter())
        }

        @JvmStatic
        fun removeFromEditText(editText: EditText) {
            editText.filters = editText.filters.filterNot {
                it is DhExcludeEmojiInputFilter
            }.toTypedArray()
        }
    }
}
