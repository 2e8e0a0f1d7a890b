/*
 * Parses an API truncation string into CommonTextOverflow by case-insensitive apiKey match,
 * returning the default when none matches.
 */
package com.ixlato.lib.milton.common.theme

import timber.log.Timber

internal fun String?.apiToTextOverflow(default: CommonTextOverflow = CommonTextOverflow.DEFAULT): CommonTextOverflow {
    // A null receiver compares null to each key, so it never matches.
    val found = CommonTextOverflow.values().find { it.apiKey == this?.lowercase() }
    if (found == null) {
        Timber.d("Unknown value for text overflow $this")
        return default
    }
    return found
}
