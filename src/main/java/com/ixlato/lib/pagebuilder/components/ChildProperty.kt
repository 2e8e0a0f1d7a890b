/*
 * Compose helpers for child primitives: one draws content inside the primitive's background, and
 * the other makes a modifier clickable when the primitive has an action.
 */
package com.ixlato.lib.pagebuilder.components

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.toComposable

@Composable
fun <T : ChildPropertyPrimitive> T.withPropertyBackground(
	modifier: Modifier = Modifier,
	content: @Composable T.()-> Unit,
) = background.toComposable(modifier) {
	content(this@withPropertyBackground)
}

fun Modifier.clickableChildPrimitive(
	childPrimitive: ChildPropertyPrimitive,
	childOnClick: (action: CommonAction, property: PageProperty, event: DhTracker.Event?) -> Unit,
	enabled: Boolean = childPrimitive.action != null,
	analytic: DhTracker.Event? = null
) = clickable(enabled = enabled,) {
	// Enabled can be forced true for a primitive without an action, so this null check makes such
	// a click do nothing instead of calling childOnClick.
	childPrimitive.action?.let { childOnClick(it, childPrimitive, analytic) }
}
