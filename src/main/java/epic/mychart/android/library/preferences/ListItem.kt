/*
 * Backs the internal phonebook preference, which is chosen from a fixed list of named URLs
 * supplied by PreferenceItems. Saving stores the chosen URL under the phonebook preference key,
 * broadcasts a phonebook change and returns the stored value. Reading falls back to the first
 * entry's URL when nothing is stored.
 */
package epic.mychart.android.library.preferences

import android.content.Context
import androidx.annotation.StringRes
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.SystemPreferences

/**
 * The last constructor argument feeds the base class's selfSubmitEnabled flag.
 */
class ListItem(
    key: MyChartPreference,
    @StringRes titleResId: Int,
    @StringRes summary: Int? = null,
    defaultEnabled: Boolean = true,
    epicEnabled: Boolean = true,
    isSelfSubmittedApp: Boolean = true
) : MyChartPreferenceBase(
    key, titleResId, summary, defaultEnabled, epicEnabled, isSelfSubmittedApp
) {
    fun savePhonebookValue(context: Context, updateValue: String): String {
        when (key) {
            MyChartPreference.InternalPhonebook -> {
                SystemPreferences.putDefaultString(MyChartManager.sPrefKeyPhoneBook, updateValue)
                MyChartManager.getMyChartManager().broadcastInternalPhonebookChanged(context)
                return SystemPreferences.getDefaultString(MyChartManager.sPrefKeyPhoneBook)!!
            }

            else -> return ""
        }
    }

    fun getPhonebookValue(): String = when (key) {
        // A blank stored value yields the first phonebook entry's URL, and an empty entry list
        // would make first() throw.
        MyChartPreference.InternalPhonebook -> SystemPreferences.getDefaultString(MyChartManager.sPrefKeyPhoneBook)!!
            .ifBlank { PreferenceItems.getPhonebookEntries().first().url }

        else -> ""
    }

    /**
     * Each option pairs an entry's display name with its URL; keys other than InternalPhonebook
     * get an empty list.
     */
    fun getPhonebookOptions(): List<Pair<String, String>> = when (key) {
        MyChartPreference.InternalPhonebook -> PreferenceItems.getPhonebookEntries().map {
            Pair(it.name, it.url)
        }

        else -> listOf()
    }
}
