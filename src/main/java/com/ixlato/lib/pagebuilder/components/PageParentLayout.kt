/*
 * A single-child layout wrapper matches an id on itself or on its wrapped property, and a null
 * property means no match.
 */
package com.ixlato.lib.pagebuilder.components

import android.os.Parcelable
import com.ixlato.lib.milton.common.page.PageProperty

interface PageParentLayout : Parcelable, PageProperty {
	val property: PageProperty?
	override fun containsId(otherId: String): Boolean {
		if (id == otherId) return true
		return property?.containsId(otherId) ?: false
	}
}
