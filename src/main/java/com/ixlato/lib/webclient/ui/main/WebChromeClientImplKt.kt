/*
 * Translates permission names between WebKit resource strings and Android permissions, using the
 * WebKitAndroidPermission table.
 */
package com.ixlato.lib.webclient.ui.main

/**
 * Unknown WebKit strings are dropped, and each known one expands to all of its Android
 * permissions.
 */
internal fun List<String>.transformWebKitPermissionsToAndroid(): List<String> =
    mapNotNull { webkitRequest ->
        WebKitAndroidPermission.values().firstOrNull { it.webkit == webkitRequest }?.android
    }
        .flatten()

/**
 * A WebKit resource is included only when every Android permission it maps to is present, and
 * results follow table order.
 */
internal fun List<String>.transformAndroidPermissionsToWebkit(): List<String> =
    WebKitAndroidPermission.values().mapNotNull { mapping ->
        if (containsAll(mapping.android)) mapping else null
    }
        .map { it.webkit }
