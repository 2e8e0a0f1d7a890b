/*
 * Maps a list index to a key by applying key to items[index].
 */
package com.ixlato.lib.pagebuilder.api.response.cards

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
