package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * A static manager to localization within prelogin. This class makes sure that the localization throughout the prelogin experience is consistent
 * by store the user's current locale.
 */
internal class PreloginLocaleManager {
    companion object {
        private var current: PELocale? = null

        /**
         * If the current locale is set, return it. Otherwise, it calculates a locale for the user.
         */
        fun currentOrDefault(): PELocale {
            // The locale is loaded once, on first request, and reused until loadCurrent runs
            // again.
            if(current == null) {
                loadCurrent()
            }
            return current ?: PELocale.ENGLISH_US
        }

        /**
         * The prelogin locale that stands in when no server locale is known.
         */
        val fallbackLocale: PELocale
            get() = currentOrDefault()

        fun firstSupportedDeviceLocale(): PELocale {
            val locales = AndroidDeviceLocaleSettings().getDeviceLocales()
            // Device locales are checked in device order. The first one whose language and script
            // are in allLocales wins, otherwise en-US.
            return locales.firstOrNull { locale -> locale.supportedMatchFlag } ?: PELocale.ENGLISH_US
        }

        /**
         * Initialize current locale. The locale is taken from the application component if it has one, otherwise the
         * first supported device locale is used.
         */
        fun loadCurrent()  {
            val appComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            val preloginLocale = appComponentAPI?.getCurrentLocale()
            // A locale from the application component takes priority over device settings.
            if (appComponentAPI != null && preloginLocale != null) {
                current = preloginLocale
            }
            else {
                current = firstSupportedDeviceLocale()
            }
        }
    }
}
