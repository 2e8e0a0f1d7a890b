/*
 * Backs the text-entry preferences for the custom server address and the custom locale, saving a
 * new value and reading back what was stored. Saving the server address always stores it first,
 * then compares the old and new server types to decide whether listeners hear of a phonebook
 * change, a custom server status change or nothing. Saving the locale stores the tag, applies it
 * as the locale override and runs the locale switch. Both save paths return the value read back
 * after storing, and any other key gives an empty string.
 */
package epic.mychart.android.library.preferences

import android.content.Context
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.locales.PELocale
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.LocaleUtil
import epic.mychart.android.library.utilities.SystemPreferences

class EditTextItem(
    key: MyChartPreference,
    @StringRes titleResId: Int,
    @StringRes summary: Int? = null,
    defaultEnabled: Boolean = true,
    epicEnabled: Boolean = true,
    selfSubmitEnabled: Boolean = true
) : MyChartPreferenceBase(
    key, titleResId, summary, defaultEnabled, epicEnabled, selfSubmitEnabled
) {
    fun saveCustomServerValue(context: Context, updateValue: String): String {
        when (key) {
            MyChartPreference.CustomServerAddress -> {
                val myChartManager = MyChartManager.getMyChartManager()
                val previousValue = myChartManager.getCustomServerUrlValue()
                myChartManager.setCustomServerUrlValue(updateValue)
                // When the custom server is off, the new value is kept but no broadcast is sent.
                if (!myChartManager.isCustomServerEnabled()) {
                    return myChartManager.getCustomServerUrlValue()
                }
                // A case-insensitive match with the old value sends nothing; for example,
                // re-entering the same URL in upper case only stores it.
                if (updateValue.equals(previousValue, ignoreCase = true)) {
                    return myChartManager.getCustomServerUrlValue()
                }
                val previousServerType = WebServer.customServerTypeForUrl(previousValue)
                val currentServerType = WebServer.customServerTypeForUrl(updateValue)
                // With the same type on both sides, only a phonebook-to-phonebook change is
                // broadcast, and it goes out as a phonebook change.
                if (previousServerType == currentServerType) {
                    if (previousServerType === WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                        myChartManager.broadcastInternalPhonebookChanged(context)
                    }
                    return myChartManager.getCustomServerUrlValue()
                }
                // Any switch to or from the phonebook type broadcasts a phonebook change; other
                // type changes report the custom server status, true only when the new type is
                // CUSTOM_SERVER_WEBSERVER.
                if (previousServerType === WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK
                    || currentServerType === WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK
                ) {
                    myChartManager.broadcastInternalPhonebookChanged(context)
                } else {
                    myChartManager.broadcastCustomServerStatusChanged(
                        context,
                        (currentServerType === WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER)
                    )
                }
                return myChartManager.getCustomServerUrlValue()!!
            }

            MyChartPreference.CustomLocale -> {
                SystemPreferences.putDefaultString("wp_key_preferences_custom_locale", updateValue)
                // The tag zz-epic, in any letter case, is replaced with mn-MN before parsing;
                // every other value is parsed exactly as entered.
                val locale = PELocale.fromLanguageTag(if (updateValue.equals("zz-epic", ignoreCase = true)) "mn-MN" else updateValue)
                LocaleUtil.currentLocaleOverride = locale
                LocaleUtil.handleLocaleSwitch(context)
                // Returns the stored string rather than the parsed locale, and throws if the
                // stored preference reads back as null.
                return SystemPreferences.getDefaultString("wp_key_preferences_custom_locale")!!
            }

            else -> return ""
        }
    }

    /**
     * Reads the same stores the save path writes; both branches throw if the stored value is null.
     */
    fun getCustomServerValue(): String = when (key) {
        MyChartPreference.CustomServerAddress -> MyChartManager.getMyChartManager()
            .getCustomServerUrlValue()!!
        MyChartPreference.CustomLocale -> SystemPreferences.getDefaultString("wp_key_preferences_custom_locale")!!
        else -> ""
    }
}
