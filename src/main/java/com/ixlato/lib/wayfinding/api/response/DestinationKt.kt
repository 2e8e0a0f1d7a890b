/*
 * Chooses a destination's name and search keywords in the user's language: Spanish if the provider
 * reports it, otherwise English.
 */
@file:JvmName("DestinationKt")

package com.ixlato.lib.wayfinding.api.response

import com.ixlato.lib.wayfinding.WayfindingProvider

/**
 * Returns null when the chosen list is missing or empty, because firstOrNull yields null on an
 * empty list.
 */
fun Destination.getNameTranslation(provider: WayfindingProvider): String? {
    return when {
        provider.isUserLanguageSpanish -> nameTranslations?.spanish
        provider.isUserLanguageEnglish -> nameTranslations?.english
        else -> nameTranslations?.english
    }?.firstOrNull()
}

/**
 * Returns the whole list. If the chosen language is missing, the result is null and English is not
 * used in its place.
 */
fun Destination.getKeywordTranslations(provider: WayfindingProvider): List<String>? {
    return when {
        provider.isUserLanguageSpanish -> keywords?.spanish
        provider.isUserLanguageEnglish -> keywords?.english
        else -> keywords?.english
    }
}
