/*
 * Picks a category's display name in the user's language: Spanish when the provider reports
 * Spanish, otherwise English, including for any other language.
 */
@file:JvmName("CategoryKt")

package com.ixlato.lib.wayfinding.api.response

import com.ixlato.lib.wayfinding.WayfindingProvider

fun Category.getNameTranslation(provider: WayfindingProvider): String? {
    return when {
        provider.isUserLanguageSpanish -> nameTranslations?.spanish
        provider.isUserLanguageEnglish -> nameTranslations?.english
        else -> nameTranslations?.english
    }
}
