/*
 * Parent properties hold a list of child layouts and find an id by checking the parent first, then
 * each child depth-first, stopping at the first match.
 */
package com.ixlato.lib.pagebuilder.components

import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonPadding

interface ChildPropertyParent : PageProperty {
	val contentPadding: CommonPadding?
	val contentBackground: CommonBackground?
	val children: List<PageParentLayout>
	override fun containsId(otherId: String): Boolean {
		if (id == otherId) return true
		if (children.isEmpty()) return false
		return children.any { it.containsId(otherId) }
	}

}
