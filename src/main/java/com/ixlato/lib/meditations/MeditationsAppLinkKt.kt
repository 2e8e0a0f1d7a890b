/*
 * Checks a link URI's authority and path shape, and reads its category id.
 */
@file:JvmName("MeditationsAppLinkKt")

package com.ixlato.lib.meditations

import android.net.Uri

fun Uri.isMeditations(): Boolean = authority == MeditationsAppLink.AUTHORITY

fun Uri.isMeditationsCategoryDetail(): Boolean =
    // meditations/category/:categoryId
    pathSegments.size == 2 && pathSegments[0] == MeditationsAppLink.category

/**
 * Empty rather than null when the path has no segments.
 */
val Uri.categoryId: String
    get() = pathSegments.lastOrNull() ?: ""
