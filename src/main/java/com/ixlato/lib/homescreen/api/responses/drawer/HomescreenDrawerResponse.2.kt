/*
 * Gathers the badge types of the bottom and scrolling drawer items into one set; null lists and
 * items without a badge are skipped, and duplicates collapse.
 */
package com.ixlato.lib.homescreen.api.responses.drawer

import com.ixlato.lib.milton.common.badge.CommonBadge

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
