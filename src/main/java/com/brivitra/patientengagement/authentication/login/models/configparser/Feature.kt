package com.brivitra.patientengagement.authentication.login.models.configparser

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * A &lt;Feature> of the login configuration file: a link shown on the login screen, with its
 * localized name, its URI and an optional icon name.
 */
class Feature {
    var name: TextInfo? = null
    var uri: String? = null
    var icon: String? = null

    @Throws(IOException::class, XmlPullParserException::class)
    fun parseXML(parser: XmlPullParser) {
        parser.require(XmlPullParser.START_TAG, null, "Feature")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when {
                parser.name.equals("Name", ignoreCase = true) -> TextInfo(parser.name).also { name = it }.parseXML(parser)
                parser.name.equals("Uri", ignoreCase = true) -> uri = LoginConfigurationFile.getNextText(parser, parser.name)
                parser.name.equals("Icon", ignoreCase = true) -> icon = LoginConfigurationFile.getNextText(parser, parser.name)
                else -> skip(parser)
            }
        }
    }

    companion object {
        /** Consumes the element the parser is on, with everything inside it. */
        @Throws(IOException::class, XmlPullParserException::class)
        fun skip(parser: XmlPullParser) {
            var depth = 1
            while (depth != 0) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> depth--
                    XmlPullParser.START_TAG -> depth++
                }
            }
        }
    }
}
