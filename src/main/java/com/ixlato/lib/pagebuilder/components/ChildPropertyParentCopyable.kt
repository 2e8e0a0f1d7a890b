/*
 * Lets a parent property be rebuilt with a replaced list of children.
 */
package com.ixlato.lib.pagebuilder.components

import com.ixlato.lib.milton.common.page.PageProperty

interface ChildPropertyParentCopyable<T: PageProperty> {
	fun copy(children: List<PageProperty>?): T
}
