/*
 * Holds the drawer layout read from JSON: a scrolling item list, a separate bottom list, and
 * background and divider styling, each null when absent.
 *
 * toDrawerTypeSet gathers the badge types of all its items into one set.
 */
package com.ixlato.lib.homescreen.api.responses.drawer

import com.ixlato.lib.milton.common.badge.CommonBadge
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.squareup.moshi.Json

class HomescreenDrawerResponse(
    @Json(name = "background")
    val background: CommonBackground? = null,
    @Json(name = "scrolling")
    val scrolling: List<DrawerItem>? = null,
    @Json(name = "bottom")
    val bottom: List<DrawerItem>? = null,
    @Json(name = "divider")
    val divider: CommonDivider? = null,
)

fun HomescreenDrawerResponse.toDrawerTypeSet(): Set<CommonBadge.BadgeType> {
    val drawerItems = mutableListOf<DrawerItem>()
    bottom?.let {
        drawerItems.addAll(it)
    }
    scrolling?.let {
        drawerItems.addAll(it)
    }

    return drawerItems.mapNotNull {
        it.badge?.type
    }.toSet()
}
