/*
 * Lets a layout wrapper be rebuilt around a different wrapped property.
 */
package com.ixlato.lib.pagebuilder.components

import com.ixlato.lib.milton.common.page.PageProperty

interface PageParentLayoutCopyable<T: PageProperty> {
	fun copy(property: PageProperty?): T
}
