/*
 * Feeds the Wayfinding library from the eyedog section of remote config: base domain, UI label
 * ids, building ids and the language codes used to pick content. The configuration is captured
 * once at construction, so the language codes and label ids are fixed for this object's life.
 * Language checks compare the device's first preferred locale against the configured English and
 * Spanish codes.
 */
package com.ixlato.app.enterprise.providers

import androidx.core.os.LocaleListCompat
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.wayfinding.WayfindingProvider

/**
 * Integration of the [WayfindingProvider] to allow consuming clients to tap into Wayfinding data
 *
 * @property eoneRemoteConfig has access to the current remote configuration
 */
class WayfindingProviderImpl(
    eoneRemoteConfig: EoneRemoteConfig
) : WayfindingProvider {

    private val remoteConfig = eoneRemoteConfig.getRemoteConfig()
    /**
     * Falls back to the default code when eyedog, languageCodes or the english entry is missing.
     */
    private val englishCode = remoteConfig.eyedog?.languageCodes?.english ?: DEFAULT_ENGLISH_CODE
    private val spanishCode = remoteConfig.eyedog?.languageCodes?.spanish ?: DEFAULT_SPANISH_CODE
    private val remoteConfigUiLabelIds = remoteConfig.eyedog?.uiLabelIds

    override val baseUrl: String
        get() = remoteConfig.eyedog?.baseDomain ?: ""
    /**
     * When the uiLabelIds section is absent, this is null and every label becomes null.
     */
    override val uiLabelIds: WayfindingProvider.UiLabelIds = with(remoteConfigUiLabelIds) {
        WayfindingProvider.UiLabelIds(
            navigation = this?.navigation,
            selectStart = this?.selectStart,
            selectEnd = this?.selectEnd,
            avoidStairs = this?.avoidStairs,
            start = this?.start,
            search = this?.search,
            frequentlyUsed = this?.frequentlyUsed,
            categories = this?.categories,
            readyToStart = this?.readyToStart,
            startInstruction = this?.startInstruction,
            from = this?.from,
            to = this?.to,
            firstNextSwipeFt = this?.firstNextSwipeFt,
            nextSwipeFt = this?.nextSwipeFt,
            approachingDestination = this?.approachingDestination,
            onRight = this?.onRight,
            onLeft = this?.onLeft,
            straightAhead = this?.straightAhead
        )
    }

    /**
     * Each configured id is converted with toInt(), and a missing eyedog section or list yields an
     * empty list.
     */
    override val buildingIds: List<Int>
        get() = remoteConfig.eyedog?.buildingIds?.map {
            it.toInt()
        } ?: listOf()

    override val isUserLanguageEnglish: Boolean
        get() {
            // Only the first preferred locale counts: a device list of fr then en gives fr, so
            // neither language check passes.
            val languageCode = LocaleListCompat.getDefault().get(0)?.language
            return languageCode == englishCode
        }

    override val isUserLanguageSpanish: Boolean
        get() {
            val languageCode = LocaleListCompat.getDefault().get(0)?.language
            return languageCode == spanishCode
        }

    /**
     * Spanish is returned only when the device prefers it and the caller offers it. Every other
     * case, including an empty list, returns englishCode even when it is not in
     * availableLanguageCodes. For example, a Spanish device with available [en] gets en.
     */
    override fun getUserLanguageCode(availableLanguageCodes: List<String>): String {
        return when {
            isUserLanguageSpanish && availableLanguageCodes.contains(spanishCode) -> {
                spanishCode
            }
            isUserLanguageEnglish && availableLanguageCodes.contains(englishCode) -> {
                englishCode
            }
            else -> {
                englishCode
            }
        }
    }

    /**
     * Companion class defining the default language codes
     */
    companion object {
        /**
         * Standard two-letter language codes, matching what Locale.getLanguage returns for English
         * and Spanish.
         */
        private const val DEFAULT_ENGLISH_CODE = "en"
        private const val DEFAULT_SPANISH_CODE = "es"
    }
}
