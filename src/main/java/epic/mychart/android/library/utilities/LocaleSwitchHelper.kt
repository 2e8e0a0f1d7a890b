package epic.mychart.android.library.utilities

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.utilities.takeIfFalse
import com.brivitra.patientengagement.core.utilities.takeIfTrue
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

class LocaleSwitchHelper {

    companion object Helper {

        /**
         * Determines if the language picker should be shown in the app.
         * For pre-Tiramisu devices, language cannot be changed and for all self submission
         * branded apps, we need to check the branding value.
         * For other MyChartManager branded apps, a language picker is required.
         */
        fun isLanguagePickerShown(context: Context) : Boolean {
            // Per-app locales through LocaleManager need API 33 (Tiramisu). Below that, the picker
            // is never shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return false
            } else if (MyChartManager.isSelfSubmittedApp()) {
                return context.resources.getBoolean(R.bool.Branding_Show_Language_Picker)
            } else {
                return true
            }
        }

        /**
         * Determines if the language picker is available. The language picker must be a shown
         * one and also must have more than 1 allowed locale.
         */
        @JvmStatic
        fun isLanguagePickerAvailable(context: Context) : Boolean {
            return isLanguagePickerShown(context) && LocaleUtil.getAllowedLocales(context).size > 1
        }

        /**
         * Clear the stored locale for the particular org ID
         */
        fun clearStoredLocale(context: Context, orgId: String) {
            SystemPreferences.remove(LocaleUtil.STORED_PREFERRED_LOCALE_KEY + orgId)

            applySystemLocale(context)
        }

        /**
         * Apply the system language to the application
         */
        fun applySystemLocale(context: Context) {
            // Without a picker the app has no locale of its own to clear.
            if (isLanguagePickerShown(context).takeIfFalse() != null) {
                return
            }
            val currentSystemLocale = LocaleListCompat.getEmptyLocaleList()
            // An empty list clears the app-specific locale so that the system locale is used.
            AppCompatDelegate.setApplicationLocales(currentSystemLocale)
        }

        /**
         * Match the app locale set in the system to an allowed locale and apply it.
         *
         * @param context The current context
         * @return True if we've performed a locale change, false otherwise
         */
        @JvmStatic
        fun syncAppLocaleFromSystem(context: Context) : Boolean {
            val applicationApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // Returns false without syncing when fingerprint login is enabled.
            if (applicationApi != null && applicationApi.isFingerprintEnabled.takeIfTrue() != null) {
                return false
            }
            // When the picker is shown, the user's choice is kept and the system setting is not
            // synced.
            if (isLanguagePickerShown(context).takeIfTrue() != null) {
                return false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only the first app locale is considered, and an empty list yields null and
                // returns false.
                val systemLocale = context.getSystemService(LocaleManager::class.java)!!.applicationLocales.get(0)
                systemLocale?.let {
                    val peLocale = PELocale.fromLocale(it)

                    // The sync stops when the system locale is not in the server's allowed list,
                    // so an unsupported locale is never applied.
                    if ((!LocaleUtil.getAllowedLocales(context).contains(peLocale)).takeIfTrue() != null) {
                        return false
                    }


                    val matchedLocale = LocaleUtil.match(context, listOf(peLocale))

                    // Setting applicationLocales can cause the system to recreate activities. The
                    // caller treats a true result as the locale switch being done.
                    context.getSystemService(LocaleManager::class.java)!!.applicationLocales = LocaleList(matchedLocale.toLocale())

                    return true
                }
            }

            return false
        }

        /**
         * Apply the stored server-specific locale for the current entry.
         */
        @JvmStatic
        fun applyStoredLocale(context: Context, phonebook: IPEPhonebookEntry) {
            // The stored per-org locale (the picker's choice) only applies when the picker is shown.
            if (isLanguagePickerShown(context).takeIfFalse() != null) {
                return
            }
            if (phonebook !is WebServer) {
                return
            }
            val allowedLocales = phonebook.getLocaleSettingsList(context)
            val storedLocale = SystemPreferences.getString(LocaleUtil.STORED_PREFERRED_LOCALE_KEY + phonebook.orgId, null)

            if (storedLocale != null) {
                // The stored locale is cleared and the toast shown when the allowed list no longer
                // contains the stored locale.
                if (allowedLocales.contains(PELocale.fromLanguageTag(storedLocale)).takeIfFalse() != null) {
                    // Remove the stored locale and notify the user.
                    clearStoredLocale(context, phonebook.orgId)

                    showLocaleNoLongerAllowedToast(context)

                    return
                }

                // The stored tag is applied as-is, not the matched allowed entry.
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(storedLocale))
            } else {
                applySystemLocale(context)
            }
        }

        fun showLocaleNoLongerAllowedToast(context: Context) {
            Toast.makeText(context, context.getString(R.string.wp_language_picker_stored_locale_no_longer_allowed_notification), Toast.LENGTH_LONG).show()
        }

        /**
         * Store a locale for the specific org ID.
         */
        fun storeLocale(orgId: String, localeCode: String) {
            SystemPreferences.putString(LocaleUtil.STORED_PREFERRED_LOCALE_KEY + orgId, localeCode)
        }
    }
}
