/*
 * Turns an index into a lazy-list key by passing the index and items[index] to key; an
 * out-of-range index throws.
 */
package com.ixlato.lib.mealplans.ui.detail

internal class DayContentItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
