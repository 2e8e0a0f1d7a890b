package com.brivitra.patientengagement.core.extensions

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.utilities.LocaleUtil

/**
 * localize a string with the provided [PELocale].
 * If [locale] is missing, the string will be localized against the device's default locale.
 *
 * @return a string localized with [locale].
 */
fun String.getLocalizedString(
    context: Context,
    @StringRes id: Int,
    locale: PELocale?,
): String {
    // A null locale falls back to the context's own resources, which follow the device locale.
    val resources =
        locale?.let { pELocale ->
            LocaleUtil.getResourcesForLocale(context, pELocale)
        }
            ?: context.resources

    // The receiver string is the single format argument, so the resource should hold one
    // placeholder.
    return resources.getString(id, this)
}

/**
 * Return [aString] prepended to the called string
 *
 * @return [aString] + the called string
 */
fun String.prependString(aString: String): String {
    aString.let {
        return aString.plus(this)
    }
}
