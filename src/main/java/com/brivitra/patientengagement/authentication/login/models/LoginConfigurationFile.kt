/*
 * Reads a LoginConfiguration XML element from a pull parser into optional banner, feature and
 * login-method sections. parseXML walks the element's direct children, hands InfoBanner, Features
 * and LoginMethods to their own parsers and drops any other child with skip. The parser must
 * already sit on the LoginConfiguration start tag.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.models.configparser.InfoBanner
import com.brivitra.patientengagement.authentication.login.models.configparser.LoginFeatures
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class LoginConfigurationFile {
    var loginMethods: LoginFeatures? = null
    var features: LoginFeatures? = null
    var infoBanner: InfoBanner? = null
    var cacheString: String? = null

    @Throws(XmlPullParserException::class, IOException::class)
    fun parseXML(parser: XmlPullParser) {
        parser.require(XmlPullParser.START_TAG, null, "LoginConfiguration")
        // The loop stops at the first END_TAG it meets after a child is handled, so each branch
        // must leave the parser on that child's own end tag; names match ignoring case, and a
        // repeated section replaces the earlier one.
        while (parser.next() != XmlPullParser.END_TAG) {   // Go into LoginConfiguration tag.
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name
            if (name.equals("InfoBanner", ignoreCase = true)) {
                infoBanner = InfoBanner()
                infoBanner?.parseXML(parser)
            } else if (name.equals("Features", ignoreCase = true)) {
                features = LoginFeatures("Features")
                features?.parseXML(parser)
            } else if (name.equals("LoginMethods", ignoreCase = true)) {
                loginMethods = LoginFeatures("LoginMethods")
                loginMethods?.parseXML(parser)
            } else {
                skip(parser)
            }
        }

    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        // Depth starts at 1 because the parser is on the start tag being skipped; for <a><b/></a>
        // the events go b start to 2, b end to 1, a end to 0, leaving the parser on a's end tag.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    companion object {
        @Throws(IOException::class, XmlPullParserException::class)
        fun getNextText(parser: XmlPullParser, tag: String): String {
            var result = ""
            parser.require(XmlPullParser.START_TAG, null, tag)
            // When the element holds no text, result keeps its initial value and the parser must
            // already be on the matching end tag, or require throws.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.text
                parser.nextTag()    // moves the parser to END_TAG
            }
            parser.require(XmlPullParser.END_TAG, null, tag)
            return result
        }
    }
}
