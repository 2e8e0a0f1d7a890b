/*
 * Converts raw drawer items into the UI models that the drawer list renders, attaching live badge
 * counts. A null list gives an empty list. Null entries, items without a type and Unknown items
 * are dropped.
 */
@file:JvmName("DrawerItemKt")

package com.ixlato.lib.homescreen.api.responses.drawer

import com.ixlato.lib.homescreen.ui.drawer.model.DrawerCellItem
import com.ixlato.lib.homescreen.ui.drawer.model.DrawerHeaderItem
import com.ixlato.lib.homescreen.ui.drawer.model.DrawerIconHolderItem
import com.ixlato.lib.milton.common.badge.CommonBadge
import com.ixlato.lib.milton.compose.CommonLazyItem

/**
 * Mapping DrawerItem
 *
 * @param badgeMap Map of badge count data
 */
fun List<DrawerItem>?.toDisplayList(badgeMap: Map<CommonBadge.BadgeType, Int>): List<CommonLazyItem> =
    this?.mapNotNull { item ->
        when (item?.type) {
            // The badge count is looked up by the item's badge type. With no badge, no badge type,
            // or no entry for it in badgeMap, the count falls back to -1.
            DrawerItem.DrawerType.Cell -> DrawerCellItem(
                title = item.title,
                background = item.background,
                action = item.action,
                badgeStyle = item.badge?.badgeStyle,
                badgeCount = item.badge?.type?.let { badgeMap[it] } ?: -1,
            )
            DrawerItem.DrawerType.Header -> DrawerHeaderItem(
                title = item.title,
                backgroundColor = item.background,
            )
            DrawerItem.DrawerType.Icons -> DrawerIconHolderItem(
                title = item.title,
                items = item.items ?: listOf(),
            )
            else -> null
        }
    } ?: listOf()
