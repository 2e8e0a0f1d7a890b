/*
 * Supplies a server's allowed and default locales. When the app is branded and a branded server
 * exists, both come from that server. Otherwise they are built from the phonebook entry: languages
 * from its comma-delimited language field, and region from the second dash-separated part of its
 * entry id. Chinese is pinned to simplified script.
 */
package epic.mychart.android.library.locales

import android.content.Context
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.Region
import com.brivitra.patientengagement.core.locales.Script
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

class PhonebookLocaleSourceReader(
    private val phonebookEntry: IPEPhonebookEntry
) : ServerLocaleSourceReader {

    /**
     * Splits a comma-delimited string of language codes and returns a list of Languages.
     */
    private fun parseLanguages(languages: String): List<Language> {
        val list: MutableList<Language> = ArrayList()
        // Codes are not trimmed, so "en, es" keeps a leading space on " es".
        val languageArray = languages.split(",")
        for (language in languageArray) {
            if (language.isNotEmpty()) {
                list.add(Language(language))
            }
        }
        // Input with no non-empty codes, such as "" or ",,", still yields the default language, so
        // the phonebook path never returns an empty allowed list.
        if (list.isEmpty()) {
            list.add(Language.getDefaultLanguage())
        }
        return list
    }

    private fun toPELocales(
        languages: List<Language>,
        region: Region,
    ): List<PELocale> {
        // One locale per parsed language, all sharing the same region, in the same order as the
        // list.
        return languages.map { language ->
            if (language == Language.chinese) {
                PELocale(language, region, Script.SIMPLIFIED_CHINESE)
            } else {
                // Uses the default script for the Language
                PELocale(language, region)
            }
        }
    }

    /**
     * @return The Region taken from the part after the first "-" of a locale string.
     */
    private fun parseRegion(serverId: String): Region {
        val codePatternParts =
            serverId.split("-")
        // Example: "xx-YY" gives Region("YY"). An id with no dash falls back to the default
        // region. Parts after the second are ignored.
        return if (codePatternParts.size < 2) {
            Region.defaultRegion()
        } else {
            Region(codePatternParts[1])
        }
    }

    override fun getAllowedLocales(context: Context): List<PELocale> {
        // Branded server values take precedence. In that case the phonebook entry is not read at
        // all.
        if (MyChartManager.isBrandedApp() && WebServer.getBrandedServer() != null) {
            return PELocale.fromStrings(WebServer.getBrandedServer().getAllowedLocales(context))
        }

        val languages = phonebookEntry.language
        val language: List<Language> = parseLanguages(languages)
        val formatterLocale = phonebookEntry.entryId
        val region = parseRegion(formatterLocale)

        return toPELocales(language, region)
    }

    override fun getDefaultLocale(context: Context): PELocale {
        if (MyChartManager.isBrandedApp() && WebServer.getBrandedServer() != null) {
            return PELocale.fromLanguageTag(WebServer.getBrandedServer().getDefaultLocale(context))
        }

        val language = phonebookEntry.locale
        val formatterLocale = phonebookEntry.entryId
        val region = parseRegion(formatterLocale)

        // An empty locale field falls back to PELocale.getDefault(), and the parsed region is then
        // unused. Otherwise the entry-id region is attached.
        return if (language.isEmpty()) PELocale.getDefault() else PELocale(Language(language), region)
    }
}
