/*
 * Uri extensions that recognise Page Builder links by authority and path, and pull out the page id
 * and name that PageBuilderAppLink.toFlow uses.
 */
@file:JvmName("PageBuilderAppLinkKt")

package com.ixlato.lib.pagebuilder

import android.net.Uri

/**
 * Returns true if the [Uri] is a Page Builder in-App Link. Does not check if the given
 * Page Builder in-App Link is valid.
 */
fun Uri.isPageBuilder() = authority == PageBuilderAppLink.AUTHORITY

/** Returns true if the [Uri] is intended to inform Page Builder that it should be rearranged. */
fun Uri.isPageBuilderRearrange() =
    pathSegments.size == 2 && pathSegments[0] == PageBuilderAppLink.REARRANGE

/** Composed of the last segment of this [Uri]'s path */
val Uri.pageBuilderId get() = pathSegments.lastOrNull().orEmpty()
/**
 * Null when the name query parameter is absent, which is the case when page() was given a null
 * pageName.
 */
val Uri.pageBuilderName get() = getQueryParameter(PageBuilderAppLink.NAME_PARAM)
