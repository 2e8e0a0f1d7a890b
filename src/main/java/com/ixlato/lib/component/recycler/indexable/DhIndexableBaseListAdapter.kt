/*
 * Provides a list adapter that also serves as an Android SectionIndexer, so a fast-scroll index
 * can jump to items by their first character. The constructor splits the sections string into
 * one-character labels that getSections returns. getPositionForSection compares each item's first
 * sectionIndex character with a label, walking back to earlier sections when none match.
 * Digit-leading items are grouped under a "#" label, and comparisons are case-sensitive.
 */
package com.ixlato.lib.component.recycler.indexable

import android.content.Context
import android.widget.SectionIndexer

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.ixlato.lib.component.recycler.DhBaseListAdapter

/**
 * Base generic [RecyclerView.Adapter] class that has a list on it.
 * Use properly if you need to create an [Adapter] for a [RecyclerView]
 * and you know you will display a list on that [RecyclerView].
 */
abstract class DhIndexableBaseListAdapter<T : IDhIndex, VH : RecyclerView.ViewHolder> constructor(
        context: Context,
        sectionsString: String,
        diffListener: DiffUtil.ItemCallback<T>
) : DhBaseListAdapter<T, VH>(context, diffListener), SectionIndexer {
    private var sections: Array<String?> = emptyArray()

    init {
        // Each character becomes its own section label, so NUMBER_ALPHABETICAL yields 27 labels
        // from "#" through "Z".
        sections = arrayOfNulls(sectionsString.length)
        for (i in sectionsString.indices) {
            sections[i] = sectionsString[i].toString()
        }
    }

    /**
     * Gets the first item that matches section.
     * @param sectionIndex index of section.
     * @return position of the first item.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        // sectionIndex must be a valid index into sections, or sections[i] throws. Example with
        // NUMBER_ALPHABETICAL: index 3 is "C". If no item starts with "C", index 2 ("B") is tried
        // next, then "A", and so on.
        var i = sectionIndex
        while (i > -1) {
            for (j in 0 until itemCount) {
                if (match(getItem(j).sectionIndex[0].toString(), sections[i])) {
                    return j
                }
                // An item whose first character is a digit 0-9 counts as a match only when the
                // current section label is "#".
                for (l in 0..9) {
                    if (match(getItem(j).sectionIndex[0].toString(), l.toString())
                            && match("#", sections[i])) {
                        return j
                    }
                }
            }
            i -= 1
        }
        // Reached when no item matches the requested section or any earlier one, including when
        // the list is empty.
        return 0
    }

    /**
     * Matches two strings.
     * @param value value string.
     * @param keyword keyword string.
     * @return true if [value] CONTAINS [keyword], starting from first char of [value].
     */
    private fun match(value: String?, keyword: String?): Boolean {
        if (value == null || keyword == null) {
            return false
        }

        if (keyword.length > value.length) {
            return false
        }

        val chars: CharArray? = keyword?.toCharArray()

        // A keyword that starts with a digit always matches the value "#", whatever follows it.
        if (Character.isDigit(chars!![0])) {
            if (value == "#") {
                return true
            }
        }

        // i walks keyword and j walks value. Characters of value are skipped until keyword's first
        // character is found, and after that every character must match in sequence. For example,
        // value "xAB" matches keyword "AB", but value "AxB" does not.
        var i = 0
        var j = 0
        do {
            if (keyword[i] == value[j]) {
                i++
                j++
            } else if (i > 0) {
                break
            } else {
                j++
            }
        } while (j < value.length && i < keyword.length)

        return i == keyword.length
    }

    /**
     * Always 0, so every position reports the first section.
     */
    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

    final override fun getSections(): Array<String?> {
        return sections
    }

    companion object {
        const val NUMBER_ALPHABETICAL = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        const val ALPHABETICAL_NUMBER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
        const val ALPHABETICAL = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        const val NUMBER = "0123456789"
    }
}
