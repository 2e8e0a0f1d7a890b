@file:JvmName("SpecialtiesAppLinkKt")

package com.ixlato.lib.specialties

import android.net.Uri

/**
 * Returns true if this URI is a Specialties app link, false otherwise.
 */
fun Uri.isSpecialties(): Boolean = authority == SpecialtiesAppLink.AUTHORITY

/**
 * Returns true if this URI points to a specialty detail screen.
 */
fun Uri.isSpecialtiesDetail(): Boolean =
        pathSegments.size == 2 && pathSegments[0] == "detail"

/**
 * Takes a URI that was built by [SpecialtiesAppLink.detail] and returns the expected specialties ID
 * param, which is the last path segment.
 */
fun Uri.getSpecialtiesId(): String? = pathSegments?.lastOrNull()

/**
 * Takes a URI that was built by [SpecialtiesAppLink.detail] and returns the specialty name param,
 * if any.
 */
fun Uri.getSpecialtiesName(): String? = getQueryParameter(SpecialtiesAppLink.NAME_PARAM)
