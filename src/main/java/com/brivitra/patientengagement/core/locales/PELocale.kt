package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import java.util.Locale

/**
 * Patient Engagement equivalent of Java Locale class. Represents a locale, composed of language, region and script.
 *
 * @property language the language of the locale
 */
class PELocale(val language: Language, val region: Region = Region.EMPTY, val script: Script = Script.EMPTY) {
    /**
     * Shared constants are built eagerly when the companion loads; only ENGLISH_US and
     * RUSSIAN_RUSSIA are exposed to Java as static fields.
     */
    companion object {
        @JvmStatic
        val ENGLISH_US = PELocale(Language.english, Region.UNITED_STATES)
        val ENGLISH_UK = PELocale(Language.english, Region.UNITED_KINGDOM)
        val ARABIC_SAUDI_ARABIA = PELocale(Language.arabic, Region.SAUDI_ARABIA)
        val ARABIC_UAE = PELocale(Language.arabic, Region.UNITED_ARAB_EMIRATES)
        val ARABIC_LEBANON = PELocale(Language.arabic, Region.LEBANON)
        val GERMAN_GERMANY = PELocale(Language.german, Region.GERMANY)
        val CHINESE_US_SIMPLIFIED = PELocale(Language.chinese, Region.UNITED_STATES, Script.SIMPLIFIED_CHINESE)
        val MONGOLIAN_US = PELocale(Language.mongolian, Region.UNITED_STATES)
        val GIBBERISH_EPIC = PELocale(Language.gibberish, Region.EPIC)
        @JvmStatic
        val RUSSIAN_RUSSIA = PELocale(Language.russian, Region.RUSSIA)
        val UNSPECIFIED = PELocale(Language("Unspecified"), Region.EMPTY, Script.EMPTY)

        /**
         * The locale used when nothing else is known: en-US.
         */
        @JvmStatic
        fun getDefault(): PELocale = ENGLISH_US

        val defaultLocale: PELocale
            get() = getDefault()

        /**
         * The locale used when neither the server nor the device gives one: en-US.
         */
        @JvmStatic
        fun fallbackLocale(): PELocale = getDefault()

        val fallbackLocale: PELocale
            get() = fallbackLocale()

        /**
         * Create a PELocale from a language tag such as "en-US" (same rules as [fromString]).
         */
        @JvmStatic
        fun fromLanguageTag(tag: String): PELocale = fromString(tag)

        /**
         * Create a PELocale from a Java locale
         */
        @JvmStatic
        fun fromLocale(locale: Locale): PELocale {
            // Java Locale returns empty strings for absent fields, so these compare equal to
            // Region.EMPTY and Script.EMPTY.
            val language = Language(locale.language)
            val region = Region(locale.country)
            val script = Script(locale.script)
            return PELocale(language, region, script)
        }

        /**
         * Create a PELocale from a string. The string can be obtained from PELocale.toString.
         * If the string is empty it'll return en-US as default.
         */
        @JvmStatic
        fun fromString(string: String): PELocale {
            // The gibberish tag is not parsed; it always resolves to Mongolian-US instead.
            if(string == GIBBERISH_EPIC.toString()) {
                return MONGOLIAN_US
            }

            val parts = string.split('-')
            // Splitting an empty string yields a single empty part, so empty input returns en-US.
            // A bare language such as "en" also has one part and keeps empty region and script.
            if(parts.count() == 1 && parts[0].isEmpty()) {
                return ENGLISH_US
            }

            val language = Language(parts[0].lowercase())
            var region = Region.EMPTY
            var script = Script.EMPTY
            if(parts.count() == 2) {
                // With two parts, four characters mean a script, title-cased ("zh-HANS" gives
                // "Hans"), and two characters mean an uppercased region ("en-us" gives "US"). Any
                // other length is dropped.
                if(parts[1].length == 4) {
                    var temp = parts[1].lowercase()
                    if(temp.isNotEmpty()) {
                        temp = temp[0].toString().uppercase() + temp.substring(1)
                    }
                    script = Script(temp)
                } else if(parts[1].length == 2) {
                    val temp = parts[1].uppercase()
                    region = Region(temp)
                }
            } else if(parts.count() >= 3) {
                // If the last part of the tag is a four letter string, that is the script.
                // This assumes the developer who created the string followed our convention
                // where the 2nd element is always the region. Otherwise this input will be treated as script
                if(parts[2].length == 4) {
                    // For example, "zh-US-hans" gives region "US" and script "Hans". Parts after
                    // the third are ignored.
                    var temp = parts[2].lowercase()
                    if(temp.isNotEmpty()) {
                        temp = temp[0].toString().uppercase() + temp.substring(1)
                    }
                    region = Region(parts[1].uppercase())
                    script = Script(temp)
                } else {
                    // For example, "zh-hans-us" gives script "Hans" and region "US", which is the
                    // order that tag produces.
                    var temp = parts[1].lowercase()
                    if(temp.isNotEmpty()) {
                        temp = temp[0].toString().uppercase() + temp.substring(1)
                    }
                    script = Script(temp)
                    region = Region(parts[2].uppercase())
                }
            }

            return PELocale(language, region, script)
        }

        /**
         * Create a list of PELocale given a list of locale strings.
         */
        @JvmStatic
        fun fromStrings(stringArr: List<String>): List<PELocale> {
            val list = stringArr.map { str -> fromString(str)}
            return list
        }

        /**
         * All supported locale
         */
        @JvmStatic
        fun allLocales(): MutableList<PELocale> {
            val returnedList = mutableListOf(
                PELocale(Language.arabic),
                PELocale(Language.danish),
                PELocale(Language.german),
                PELocale(Language.german, Region.SWITZERLAND),
                PELocale(Language.english, Region.UNITED_STATES),
                PELocale(Language.english, Region.AUSTRALIA),
                PELocale(Language.english, Region.UNITED_KINGDOM),
                PELocale(Language.english, Region.IRELAND),
                PELocale(Language.english, Region.SINGAPORE),
                PELocale(Language.spanish),
                PELocale(Language.finnish),
                PELocale(Language.french),
                PELocale(Language.french, Region.CANADA),
                PELocale(Language.french, Region.BELGIUM),
                PELocale(Language.norwegian),
                PELocale(Language.dutch),
                PELocale(Language.portuguese),
                PELocale(Language.swedish),
                PELocale(Language.chinese, Region.EMPTY, Script.SIMPLIFIED_CHINESE)
            )

            // mongolian and gibberish are in the list only for testing purposes.
            val applicationComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // With no application component, the test locales are never added.
            if (applicationComponentAPI != null && applicationComponentAPI.isTestEnvironment) {
                returnedList.add(PELocale(Language.mongolian))
                returnedList.add(PELocale(Language.gibberish))
            }
            return returnedList
        }
    }

    /**
     * The Java locale of this locale's tag.
     */
    val locale: Locale by lazy { Locale.forLanguageTag(tag) }

    val textAlignmentOfLanguage: TextAlignment
        get() = language.textAlignment

    /**
     * The locale is supported by Prelogin if it matches one of the supported locales.
     */
    val supportedMatchFlag: Boolean by lazy { matchesAnyAlternate() }

    /**
     * A flag on whether the language of the locale is Arabic.
     */
    val defaultLanguageFlag: Boolean by lazy { language == Language.arabic }

    /**
     * This is filled on first use of supportedMatchFlag, so the test-environment check is taken at
     * that moment and then kept for this instance.
     */
    private val alternates: List<PELocale> by lazy { allLocales() }

    /**
     * A representation of the locale as a tag. I.e. en-US. Will be lazily generated.
     */
    val tag: String by lazy { languageScriptRegionTag() }
    val alternateTag: String by lazy { languageRegionScriptTag() }

    /**
     * Region is never compared, so en-CA counts as supported through the en entries.
     */
    private fun matchesAnyAlternate(): Boolean {
        alternates.forEach {
            if(matches(it)) {
                return true
            }
        }
        return false
    }

    /**
     * Order is language-script-region, for example "zh-Hans-US", which fromString parses back.
     * Empty parts are left out.
     */
    private fun languageScriptRegionTag(): String {
        var temp = language.code
        temp = if(script != Script.EMPTY) {
            "$temp-${script.code}"
        } else {
            temp
        }

        return if(region != Region.EMPTY) {
            "$temp-${region.code}"
        } else {
            temp
        }
    }

    /**
     * Order is language-region-script, for example "zh-US-Hans".
     */
    private fun languageRegionScriptTag(): String {
        var temp = language.code
        temp = if(region != Region.EMPTY) {
            "$temp-${region.code}"
        } else {
            temp
        }

        return if(script != Script.EMPTY) {
            "$temp-${script.code}"
        } else {
            temp
        }
    }

    /**
     * Test if a locale matches a input one. This test considers the following:
     * 1. Language has to be the same, if they aren't, they aren't matched
     * 2. Script the same, including if both of them don't have script, they are matched. If they aren't, they aren't
     *    matched
     *
     * @param locale the locale we are comparing
     * @return a Boolean flag showing whether the two locale matches
     */
    fun matches(locale: PELocale): Boolean {
        // The first clause is already covered by the script equality. Both language and script
        // must match, and region plays no part.
        if((script == Script.EMPTY && locale.script == Script.EMPTY) || (script == locale.script)) {
            return (language == locale.language)
        }
        return false
    }

    /**
     * True for the Mongolian locale, whose server texts stay English (see LocaleUtil.commandLocale).
     */
    fun isEnglishOnly(): Boolean = language == Language.mongolian

    /**
     * Creates a Java locale version of this object.
     */
    fun toLocale(): Locale {
        // Locale.Builder validates each field and throws IllformedLocaleException on a malformed
        // code. Empty script and region are skipped rather than set.
        val builder = Locale.Builder()
        builder.setLanguage(language.code)
        if(script != Script.EMPTY) {
            builder.setScript(script.code)
        }

        if(region != Region.EMPTY) {
            builder.setRegion(region.code)
        }
        return builder.build()
    }

    override fun equals(other: Any?): Boolean {
        val locale = other as? PELocale ?: return false
        // Equality is a case-insensitive comparison of the language-script-region tag, so "EN-us"
        // equals "en-US".
        return tag.equals(locale.tag, true)
    }

    override fun hashCode(): Int {
        return tag.lowercase().hashCode()
    }

    /**
     * The tag that identifies the locale to the server, e.g. "en-US".
     */
    val localeIdentifier: String
        get() = tag

    /**
     * The locale's name for showing, in the device language.
     */
    val displayName: String
        get() = toLocale().displayName

    override fun toString(): String {
        return tag
    }
}
