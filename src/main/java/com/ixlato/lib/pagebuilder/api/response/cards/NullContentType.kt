/*
 * A content-type function that returns null for every item, so all items share one type.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
