package com.brivitra.patientengagement.authentication.login.models.configparser

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * A localized text of the login configuration file: the element named [tag] holds one child
 * element per language, named by its language code (for example &lt;en-US>Text&lt;/en-US>).
 */
class TextInfo(private val tag: String) {
    private val texts = LinkedHashMap<String, String>()

    @Throws(IOException::class, XmlPullParserException::class)
    fun parseXML(parser: XmlPullParser) {
        parser.require(XmlPullParser.START_TAG, null, tag)
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val language = parser.name
            texts[language.lowercase()] = LoginConfigurationFile.getNextText(parser, language)
        }
    }

    /**
     * The text for [language] ("en-US"); else the text of the same base language ("en"); else the
     * first text given. Empty when the element held none.
     */
    fun getString(language: String): String {
        val key = language.lowercase()
        texts[key]?.let { return it }
        val base = key.substringBefore('-')
        texts.entries.firstOrNull { it.key.substringBefore('-') == base }?.let { return it.value }
        return texts.values.firstOrNull() ?: ""
    }
}
