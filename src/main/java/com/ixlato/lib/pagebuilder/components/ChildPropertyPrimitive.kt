/*
 * Leaf page properties carry a background, padding and an optional action, and a null action
 * leaves clickableChildPrimitive disabled by default.
 */
package com.ixlato.lib.pagebuilder.components

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonPadding

interface ChildPropertyPrimitive : PageProperty {
	val background: CommonBackground?
	val padding: CommonPadding?
	val action: CommonAction?
}
