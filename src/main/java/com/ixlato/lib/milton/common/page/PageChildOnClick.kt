/*
 * Click-callback type for page children, with a no-op default that ignores all three arguments.
 */
package com.ixlato.lib.milton.common.page

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction

typealias PageChildOnClick = (CommonAction, PageProperty, DhTracker.Event?) -> Unit

val emptyChildOnClick: PageChildOnClick = { _, _, _ -> }
