/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package com.ixlato.lib.pagebuilder.api.response.cards

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
