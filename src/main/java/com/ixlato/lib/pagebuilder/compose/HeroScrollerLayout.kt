/*
 * Hero scroller items are parcelable page children with an action, and each one renders itself in
 * Compose from a modifier and a click callback.
 */
package com.ixlato.lib.pagebuilder.compose

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.pagebuilder.api.response.cards.ChildWithAction

/* -------------------------------------------------------------------------------------------------
 * HeroScrollerLayout
 * -------------------------------------------------------------------------------------------------
 */

interface HeroScrollerLayout : Parcelable, ChildWithAction {
	/**
	 * Clicks reach onClick as a CommonAction only, without the item itself or any analytics event.
	 */
	@Composable
	fun toCompose(modifier: Modifier, onClick: (CommonAction) -> Unit)
}
