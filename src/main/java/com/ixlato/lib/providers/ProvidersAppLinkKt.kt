/*
 * Uri extensions that parse provider links. They check the authority, test the two-segment type
 * paths, and read the id, name and header action that ProvidersAppLink.toFlow combines.
 */
@file:JvmName("ProvidersAppLinkKt")

package com.ixlato.lib.providers

import android.net.Uri
import com.ixlato.lib.providers.ProvidersAppLink.ACTION_PARAM
import com.ixlato.lib.providers.ProvidersAppLink.APPT
import com.ixlato.lib.providers.ProvidersAppLink.AUTHORITY
import com.ixlato.lib.providers.ProvidersAppLink.DETAIL
import com.ixlato.lib.providers.ProvidersAppLink.LOCATION
import com.ixlato.lib.providers.ProvidersAppLink.NAME_PARAM
import com.ixlato.lib.providers.ProvidersAppLink.SPECIALTY

internal fun Uri.isProvider() = AUTHORITY == authority

/**
 * The path must have exactly two segments with the type first, so "detail/7" matches and
 * "detail/7/x" does not.
 */
internal fun Uri.isProviderDetail() = pathSegments.size == 2 &&
        DETAIL == this.pathSegments[0]

internal fun Uri.isProviderSpecialty() = pathSegments.size == 2 &&
        SPECIALTY == this.pathSegments[0]

internal fun Uri.isProviderAppt() = pathSegments.size == 2 &&
        APPT == this.pathSegments[0]

internal fun Uri.isProviderLocation() = pathSegments.size == 2 &&
        LOCATION == this.pathSegments[0]

/**
 * Returns the last path segment, or "" when there is no path. toFlow treats the empty string as a
 * missing id and routes to the main screen.
 */
internal fun Uri.getProviderId(): String = pathSegments.lastOrNull() ?: ""

internal fun Uri.getProviderName() = getQueryParameter(NAME_PARAM)

internal fun Uri.getProviderAction() = getQueryParameter(ACTION_PARAM)
