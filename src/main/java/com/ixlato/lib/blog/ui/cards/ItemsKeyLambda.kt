/*
 * Turns an index into the key of items[index]; an out-of-range index throws.
 */
package com.ixlato.lib.blog.ui.cards

class ItemsKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
