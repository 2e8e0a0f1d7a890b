package com.brivitra.patientengagement.authentication.login.models.configparser

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * A list of &lt;Feature> elements in the login configuration file, under the element named [tag]
 * (Features or LoginMethods).
 */
class LoginFeatures(private val tag: String) {
    val features = ArrayList<Feature>()

    @Throws(IOException::class, XmlPullParserException::class)
    fun parseXML(parser: XmlPullParser) {
        parser.require(XmlPullParser.START_TAG, null, tag)
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            if (parser.name.equals("Feature", ignoreCase = true)) {
                features.add(Feature().also { it.parseXML(parser) })
            } else {
                Feature.skip(parser)
            }
        }
    }
}
