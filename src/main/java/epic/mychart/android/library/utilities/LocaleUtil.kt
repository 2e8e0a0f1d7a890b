package epic.mychart.android.library.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.LocaleList
import android.telephony.PhoneNumberUtils
import android.text.Editable
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings
import com.brivitra.patientengagement.core.locales.FormatterUtil
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.LocaleSettings
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.PreloginLocaleManager
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Utility methods for assisting with locale changes.
 */
class LocaleUtil {

    /**
     * A class representing a receiver to be used to detect when the locale changes and perform
     * the correct locale switch steps.
     */
    class LocaleSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //If the branding supports it, and the system has a current locale, prefer that
            if (LocaleSwitchHelper.syncAppLocaleFromSystem(context)) {
                // A successful sync already applied a locale through LocaleManager, so the full
                // recompute and home page refresh is skipped here.
                return
            }
            // The sync declined or had nothing to apply, so recompute everything from the device
            // settings and rebuild the home page.
            handleLocaleSwitch(context)
        }
    }

    companion object {
        /**
         * Org IDs are appended to this prefix, so each org keeps its own stored preference.
         */
        const val STORED_PREFERRED_LOCALE_KEY = "STORED_PREFERRED_LOCALE#"

        /**
         * An override for the current locale. If this field is non-null, then the current locale
         * should always be set to this value.
         */
        @JvmStatic
        var currentLocaleOverride: PELocale? = null

        /**
         * An override for the formatter locale. If this field is non-null, then the formatter
         * locale should always be set to this value.
         */
        @JvmStatic
        var formatterLocaleOverride: PELocale? = null

        /**
         * Get the current locale for the app. This may differ from the system locale.
         */
        @JvmStatic
        val currentLocale: Locale
            get() = currentPELocale.toLocale()

        /**
         * Get the current PELocale for the app. This may differ from the system locale.
         */
        @JvmStatic
        val currentPELocale: PELocale
            get() {
                if (currentLocaleOverride != null) { return currentLocaleOverride!! }
                // Only a logged-in server that actually carries locale settings is consulted;
                // otherwise the branded server, then the prelogin default, is used.
                val deviceLocales = WebServer.instance?.takeIf { it.hasLocaleSettings() }?.deviceLocaleSettings

                return deviceLocales ?: WebServer.getBrandedServer()?.deviceLocaleSettings ?: PreloginLocaleManager.currentOrDefault()
            }

        /**
         * Get the default locale for the app. To be used for historical reasons when default
         * is different from the device.
         */
        @JvmStatic
        val defaultLocale: PELocale
            get() {
                // Uses the same fallback order as currentPELocale, but ends at
                // PELocale.defaultLocale rather than the prelogin default.
                val defaultPelocale = WebServer.instance?.takeIf { it.hasLocaleSettings() }?.serverDefaultLocale

                return defaultPelocale ?: WebServer.getBrandedServer()?.serverDefaultLocale ?: PELocale.defaultLocale
            }

        /**
         * Get the locale for commands. Mongolian is replaced with English.
         */
        @JvmStatic
        val commandLocale: PELocale
            get() = if (currentPELocale.language == Language.mongolian) PELocale.ENGLISH_US else currentPELocale

        /**
         * Get the current locale for the app for the formatter.
         * The server's primary locale is used as the base when it is available.
         */
        @JvmStatic
        val formatterLocale: PELocale
            get() {
                if (formatterLocaleOverride != null) { return formatterLocaleOverride!! }
                // Starts from the org or entry-based locale, which the server's primary locale
                // replaces when one is available.
                var baseFormatterLocale = baseFormatterLocale
                val serverAndLanguageLocale =
                    (WebServer.instance ?: WebServer.getBrandedServer())?.primaryLocale

                if (serverAndLanguageLocale != null) {
                    baseFormatterLocale = serverAndLanguageLocale
                }

                // When the base locale is supported, the base itself is returned. Otherwise its
                // region is kept and the app's current language and script are used.
                return if (FormatterUtil.isSupportedLocale(baseFormatterLocale)) baseFormatterLocale else formatterRegionWithCurrentLanguage(baseFormatterLocale)
            }

        /**
         * Get the current Android locale for the app for the formatter.
         */
        @JvmStatic
        val androidFormatterLocale: Locale
            get() = formatterLocale.toLocale()

        /**
         * Gets the server's locale.
         * If we do not have a server set, we return the fallback locale.
         */
        @JvmStatic
        val serverLocale: PELocale
            get() {
                val locale = WebServer.instance?.formatterLocale

                if (locale != null) {
                    return locale
                }

                // With no org locale, the server's entry ID is read as a language tag. With no
                // server at all, the fallback locale is returned.
                val serverEntryId = WebServer.instance?.entryId ?: return PELocale.defaultLocale
                return PELocale.fromLanguageTag(serverEntryId)
            }

        /**
         * Get the current locale for currency formatting purposes.
         */
        @JvmStatic
        val currencyFormatterLocale: PELocale
            get() {
                if (formatterLocaleOverride != null) { return formatterLocaleOverride!! }
                // Unlike formatterLocale, this ignores the server's primary locale and the
                // supported-locale check, so it always mixes the org region with the current
                // language.
                return formatterRegionWithCurrentLanguage(baseFormatterLocale)
            }

        /**
         * Get the settings for the current locale, or null if no relevant settings were returned
         * from the backend or we're not in a test env.
         */
        @JvmStatic
        val currentLocaleSettingsForDebug: LocaleSettings?
        get() {
            val componentApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // Returns null when no application component is registered.
            componentApi ?: return null

            if (componentApi.isTestEnvironment) {
                return (WebServer.instance?.takeIf { it.hasLocaleSettings() } ?: WebServer.getBrandedServer())?.localeSettings
            }

            return null
        }

        /**
         * Match the current locale preferences with one from [deviceLocales].
         *
         * @param deviceLocales An ordered list of locales currently set from the device
         * @return The PELocale to use
         */
        @JvmStatic
        fun match(context: Context, deviceLocales: List<PELocale>) : PELocale {
            // The logged-in server takes priority. A branded server is only used in branded apps.
            return if (WebServer.instance != null) {
                WebServer.instance!!.getLocaleForContext(context, deviceLocales) ?: PreloginLocaleManager.currentOrDefault()
            } else if (MyChartManager.isBrandedApp() && WebServer.getBrandedServer() != null) {
                WebServer.getBrandedServer()!!.getLocaleForContext(context, deviceLocales) ?: PreloginLocaleManager.currentOrDefault()
            }  else {
                PreloginLocaleManager.currentOrDefault()
            }
        }

        /**
         * Recompute all locale info required for the app.
         */
        @JvmStatic
        fun recomputeLocales(context: Context) {
            // The device settings are reset before the server refresh, and the prelogin manager is
            // reset after it, so each step reads values the previous step has already rebuilt.
            AndroidDeviceLocaleSettings.loadLocaleTags()
            WebServer.instance?.refreshLocaleSettings(context)
            PreloginLocaleManager.loadCurrent()
        }

        /**
         * Force locales to be recomputed and refresh the home page.
         */
        @JvmStatic
        fun handleLocaleSwitch(context: Context) {
            recomputeLocales(context)

            val comp = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)
            if (comp != null) {
                // The home page is shown before it is prepared. Nothing happens when no home page
                // component is registered.
                comp.showHomePage(context)
                comp.prepareHomePage(context)
            }
        }

        /**
         * Get the allowed list of locales that can be set, as returned from the server.
         */
        @JvmStatic
        fun getAllowedLocales(context: Context): List<PELocale> {
            return if (WebServer.instance != null) {
                WebServer.instance!!.getLocaleSettingsList(context)
            } else if (MyChartManager.isBrandedApp() && WebServer.getBrandedServer() != null) {
                WebServer.getBrandedServer()!!.getLocaleSettingsList(context)
            }  else {
                // Returns an empty list when no server applies, which also makes
                // isLanguagePickerAvailable false.
                arrayListOf()
            }
        }

        /**
         * Determines if enum values in this configuration are ordered (month, weekday).
         *
         * For example: "September, Monday" or "9월 월요일"
         */
        @JvmStatic
        fun isOrderMonthWeekday(): Boolean {
            // These locales are always treated as month-weekday order
            if (arrayOf(PELocale(Language.chinese), PELocale(Language("ja")), PELocale(Language("ko"))).contains(currentPELocale)) {
                return true
            }

            // Falls back to month-first (true) whenever the pattern can't be read: a
            // non-SimpleDateFormat, a blank pattern, or a first letter other than m or d.
            val format = DateUtil.getFormat(DateUtil.DateFormatStringType.MONTH_DATE_SHORT)
            if (format is SimpleDateFormat) {
                val formatPattern = format.toPattern()
                if (StringUtils.isBlank(formatPattern)) {
                    return true
                }

                // Only the first character of the pattern is checked, lowercased. For example,
                // "MMM d" gives "m" and returns true, while "d MMM" gives "d" and returns false.
                val firstLetterOfFormat = formatPattern.substring(0, 1).lowercase()
                if (firstLetterOfFormat == "m") {
                    return true
                } else if (firstLetterOfFormat == "d") {
                    return false
                }
            }

            return true
        }

        // region Helper methods
        /**
         * @return the base formatter locale (prior to checking for supported locales)
         */
        private val baseFormatterLocale: PELocale
            get() {
                return if (MyChartManager.isBrandedApp()) baseFormatterLocaleForBrandedApp else baseFormatterLocaleForStandardApp
            }

        private val baseFormatterLocaleForBrandedApp: PELocale
            get() {
                // Branded apps try the branded server's org locale before the fallback. Standard
                // apps instead try the entry ID, then the prelogin default.
                return WebServer.instance?.formatterLocale ?: WebServer.getBrandedServer()?.formatterLocale ?: PELocale.defaultLocale
            }

        /**
         * @return the base formatter locale (prior to checking for supported locales)
         */
        private val baseFormatterLocaleForStandardApp: PELocale
            get() {
                return WebServer.instance?.formatterLocale ?: WebServer.instance?.entryId?.let {
                    PELocale.fromLanguageTag(it)
                } ?: PreloginLocaleManager.currentOrDefault()
            }

        /**
         * Updates the formatter locale to match the specified locale except for the language (so we
         * always want to format based off of the language region).
         */
        private fun formatterRegionWithCurrentLanguage(locale: PELocale): PELocale {
            return PELocale(
                language = currentPELocale.language,
                region = locale.region,
                script = currentPELocale.script
            )
        }

        /**
         * Detects changes in the system locale and performs a locale switch if needed.
         */
        @JvmStatic
        private fun doLocaleSwitchIfNeeded(context: Context) {
            // Compares language tag strings, so any change in device locale order also triggers a
            // switch.
            if (LocaleList.getDefault().toLanguageTags() != AndroidDeviceLocaleSettings.getLocaleTags()) {
                handleLocaleSwitch(context)
            }
        }

        @JvmStatic
        fun getCurrentLocaleAwareContext(context: Context): Context {
            // Any pending system locale change is applied first, so currentLocale reflects it.
            doLocaleSwitchIfNeeded(context)
            return getLocaleAwareContext(context, currentLocale)
        }

        /**
         * This obtains a pseudo "locale-aware" context that's based on the specified [locale].
         *
         * Note: this also sets the default locale.
         */
        @JvmStatic
        fun getLocaleAwareContext(context: Context, locale: Locale): Context {
            val config = context.resources.configuration
            // This mutates the shared configuration from context.resources and the JVM-wide
            // default locale, not just the returned context.
            config.setLocale(locale)
            Locale.setDefault(locale)

            return context.createConfigurationContext(config)
        }

        /**
         * Format the phone number based on the formatter locale
         */
        @JvmStatic
        fun formatNumber(phoneNumber: Editable): CharSequence? {
            val strippedPhoneNumber = PhoneNumberUtils.normalizeNumber(phoneNumber.toString())
            // The number is normalized first so existing separators don't affect formatting. The
            // region comes from the formatter locale's country.
            return PhoneNumberUtils.formatNumber(strippedPhoneNumber, androidFormatterLocale.country)
        }
    }

}
