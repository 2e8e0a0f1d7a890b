/*
 * Formats a search result's phone, falling back to its location's phone when its own is null or
 * empty, and returns null if neither has one.
 */
package com.ixlato.lib.providers.ui.shared

import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.providers.api.responses.ProvidersSearchDataItem

fun ProvidersSearchDataItem.phoneNumberFormatted(): DhPhoneFormatter? {
    return (if (!phone.isNullOrEmpty()) phone else location?.phone)?.takeIf { it.isNotEmpty() }?.let {
        DhPhoneFormatter(it)
    }
}
