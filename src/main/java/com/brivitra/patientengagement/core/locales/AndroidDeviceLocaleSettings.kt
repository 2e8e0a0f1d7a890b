/*
 * Caches the device's preferred locales as one comma-separated tag string and turns it into
 * PELocale values, keeping the device's order.
 */
package com.brivitra.patientengagement.core.locales

import android.os.LocaleList

class AndroidDeviceLocaleSettings : DeviceLocaleSourceReader {

    companion object {
        /**
         * Shared by all instances and kept until loadLocaleTags runs again, so later device locale
         * changes go unseen until then.
         */
        private var cachedLocaleTags: String? = null

        fun getLocaleTags(): String {
            if (cachedLocaleTags == null) {
                loadLocaleTags()
            }
            return cachedLocaleTags ?: ""
        }

        fun loadLocaleTags() {
            cachedLocaleTags = LocaleList.getDefault().toLanguageTags()
        }
    }

    override fun getDeviceLocales(): List<PELocale> {
        val locales = mutableListOf<PELocale>()

        val localeTags = getLocaleTags()

        val tags = localeTags.split(",")

        // Tags for which fromLanguageTag gives null are skipped rather than failing the list.
        tags.forEach { localeString ->
            parseLocale(localeString)?.let { locales.add(it) }
        }

        return locales
    }

    private fun parseLocale(localeString: String): PELocale? {
        // Splitting an empty tag string yields one empty element, which this drops.
        if (localeString.isEmpty()) return null

        return PELocale.fromLanguageTag(localeString)
    }
}
