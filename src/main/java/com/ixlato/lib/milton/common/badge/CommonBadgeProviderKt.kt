@file:JvmName("CommonBadgeProviderKt")

package com.ixlato.lib.milton.common.badge

/**
 * Given a map of badge counts, gives the sum of badge counts for a
 * collection of types, or all types of [CommonBadge.BadgeType.values].
 */
fun Map<CommonBadge.BadgeType, Int>.toBadgeCount(
    badges: Set<CommonBadge.BadgeType> = CommonBadge.BadgeType.values().toSet()
): Int = badges.sumBy { this[it] ?: 0 }
