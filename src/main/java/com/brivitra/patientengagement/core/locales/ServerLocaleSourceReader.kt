package com.brivitra.patientengagement.core.locales

import android.content.Context

/**
 * Reads the locales the organization's server allows and its default one.
 */
interface ServerLocaleSourceReader {
    fun getAllowedLocales(context: Context): List<PELocale>

    fun getDefaultLocale(context: Context): PELocale
}
