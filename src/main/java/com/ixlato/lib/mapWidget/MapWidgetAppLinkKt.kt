/*
 * Adds the Uri check that MapWidgetAppLink uses to accept only its own links.
 */
@file:JvmName("MapWidgetAppLinkKt")

package com.ixlato.lib.mapWidget

import android.net.Uri

fun Uri.isMapWidget(): Boolean =
    authority == MapWidgetAppLink.AUTHORITY
